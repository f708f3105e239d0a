/*
 * Handles commands whose arguments arrive as a JSONArray: it builds request signatures, gathers
 * device identifiers into JSON, drives the EngView web page, shows alerts, toasts and a loading
 * dialog, stores key/value strings in the "AccountVists" preferences and ends the process. One
 * shared instance holds the Activity that the UI, preference and device calls use. For signing,
 * calcSign splits the JSON fields through getMapParams into data and header maps, and sign sorts
 * and joins them and appends the key before passing the text to MLFunc. The same preferences file
 * also holds the isAllowService flag that MLSplashActivity reads.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.manling.account.MLFunc;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.LoadingDialog;
import com.melredor.sdk.utils.PhoneIUtils;
import com.melredor.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLCoreV3Helper {
	/**
	 * Set once by the constructor; close and shopTips are the only methods that check it for null.
	 */
	Activity activity = null;
	private static MLCoreV3Helper instance;
	private final String prefsName = "AccountVists";
	private final String tag = "MLCoreV3Helper";

	public MLCoreV3Helper(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * The first call fixes the Activity; later calls return that same instance and ignore their
	 * argument.
	 */
	public static MLCoreV3Helper getInstance(Activity activity) {
		if (instance == null) {
			instance = new MLCoreV3Helper(activity);
		}
		return instance;
	}

	/**
	 * args[0] is the JSON object of request fields and args[1] the key; optString gives an empty
	 * string when index 1 is missing, so the signed text then ends with no key.
	 */
	public String calcSign(JSONArray args) {
		Log.d(tag, "calcSign:" + args.optJSONObject(0));
		JSONObject params = args.optJSONObject(0);
		String postKey = args.optString(1);
		Map<String, String> headers = new HashMap<String, String>();
		Map<String, String> data = new HashMap<String, String>();
		getMapParams(params, data, headers);
		String signKey = sign(data, headers, postKey);
		Log.d(tag, "sign:" + signKey);
		return signKey;
	}

	/**
	 * Non-empty params and headers go into one TreeMap, so keys come out in ascending order, with
	 * header names lowercased and header values trimmed; a lowercased header name equal to a param
	 * key replaces that param. Example: params {b=2, a=1} and header {X-App-T=" 9 "} give
	 * "a=1&b=2&x-app-t=9&" followed by K.
	 */
	public String sign(Map<String, String> params, Map<String, String> header, String K) {
		TreeMap<String, String> tree = new TreeMap<String, String>();

		for (Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null && entry.getValue().length() > 0) {
				tree.put(entry.getKey(), entry.getValue());
			}
		}
        for (Entry<String, String> entry : header.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                tree.put(entry.getKey().toLowerCase(), entry.getValue().trim());
            }
        }

		//得到 args
		StringBuilder sb = new StringBuilder();

		// This check drops header values that were only whitespace and became empty after trim.
		// Each kept pair ends with '&', the last one included, so K follows an '&' directly; with
		// no pairs the text is K alone.
		for (Entry<String, String> kv : tree.entrySet()) {
			if (kv.getValue() != null && kv.getValue().length() > 0) {
				sb.append(kv.getKey()).append("=").append(kv.getValue()).append("&");
			}
		}
		Log.i(tag, sb.toString());
		//加入 K
		sb.append(K);
		//得到 SV
		return MLFunc.getManlingSign(sb.toString());
	}

	/**
	 * Returns a JSON string of device identifiers, the build id and the version code; a
	 * JSONException is printed and gives null.
	 */
	public String getBundleId() {
		String imei = PhoneIUtils.getIMEI(activity, 0);
		String imei1 = PhoneIUtils.getIMEI(activity, 1);
		// A different second-slot value is joined as "first|second"; a null or equal value leaves
		// the first as is.
		if (imei1 != null && !imei1.equals(imei)) {
			imei = imei + "|" + imei1;
		}
		Log.d(tag, "imei:" + imei);
		Log.d(tag, "imei1:" + MLSDK.getInstance().getImei(activity));
		Log.d(tag, "imei2:" + imei1);

		String MacAddress = MLSDKTools.getMac();
		String BundleID = MLSDK.getInstance().getBid();
		String androidID = MLSDKTools.getAndroidID(activity);
		String advertisingid = MLSDK.getInstance().getAdVertisingID(activity);
		int version = MLSDKTools.getVersionCode(activity);
		JSONObject json = new JSONObject();
		try {
			json.put("IEMI", imei);
			json.put("MAC", MacAddress);
			json.put("AdId", advertisingid);
			json.put("androidId", androidID);
			json.put("packId", BundleID);
			// The version code is sent as text, for example 12 becomes "12".
			json.put("version", version + "");
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void closePage(JSONArray arg) {
		EngView.getInstance().closeUiWebView();
	}

	/**
	 * Argument 0 is either a JSON object with url and geometry, or any other string, which is
	 * loaded as a bare URL.
	 */
	public void showpage(JSONArray arg) {
		String param = arg.optString(0);
		if (StringUtils.isJsonObject(param)) {
			try {
				JSONObject obj = new JSONObject(param);
				String url = obj.optString("url");
				obj.optString("pageId");
				int width = obj.optInt("width");
				int height = obj.optInt("height");
				int x = obj.optInt("x");
				int y = obj.optInt("y");
				WebView webView = EngView.getInstance().getuiWebView();
				ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
				// Size and position change only when width or height is non-zero; if just one is
				// given, the other becomes 0. The title layout is moved only when x or y is
				// non-zero as well.
				if (width != 0 || height != 0) {
					layoutParams.width = width;
					layoutParams.height = height;
					if (EngView.getInstance().getTitleLayout() != null && (x != 0 || y != 0)) {
						EngView.getInstance().getTitleLayout().getLayoutParams().width = width;
						EngView.getInstance().getTitleLayout().setX(x);
						EngView.getInstance().getTitleLayout().setY(y);
						EngView.getInstance().getTitleLayout().setLayoutParams(EngView.getInstance().getTitleLayout().getLayoutParams());
					}
					webView.setX(x);
					webView.setY(y);
				}
				webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				webView.setVerticalFadingEdgeEnabled(false);
				webView.setHorizontalFadingEdgeEnabled(false);

				// Width and height were written into the existing params object, and setting it
				// again makes the view apply them.
				webView.setLayoutParams(layoutParams);
				EngView.getInstance().uiWebViewLoadUrl(url, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			EngView.getInstance().uiWebViewLoadUrl(param, "");
		}
	}

	/**
	 * Keys starting with "x-app-" go to headers and all others to data; values equal to
	 * "undefined" are skipped. If an exception is thrown, the entries copied so far stay in the
	 * maps.
	 */
	public void getMapParams(JSONObject objParams, Map<String, String> data, Map<String, String> headers) {
		//遍历json对象
		try {
			Iterator<String> it = objParams.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = objParams.optString(key);
				if (value == null || value.equals("undefined")) {
					continue;
				}
				Log.i(tag, "key:" + key + " value:" + value);
				if (key.startsWith("x-app-")) {
					//把app参数放到header里
					headers.put(key, value);
				} else {
					//把其他参数放到params里
					data.put(key, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Three arguments give a one-button dialog that dismisses; four give a dialog whose positive
	 * button calls EngView.pageJump with an empty string and whose negative button dismisses. Any
	 * other length shows nothing, and every path returns an empty string.
	 */
	public String showAlert(JSONArray arg) {
		try {
			if (arg.length() == 3) {
				String title = arg.optString(0, "");
				String msg = arg.optString(1, "");
				String rightBt = arg.optString(2, "确定");
				new AlertDialog.Builder(activity)
						.setTitle(title)
						.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(rightBt, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			} else if (arg.length() == 4) {
				String title = arg.optString(0, "");
				String msg = arg.optString(1, "");
				String rightBt = arg.optString(2, "YES");
				String leftBt = arg.optString(3, "NO");
				new AlertDialog.Builder(activity)
						.setTitle(title)
						.setCancelable(false)
						.setMessage(msg)
						.setPositiveButton(rightBt, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								EngView.getInstance().pageJump("");
							}
						})
						.setNegativeButton(leftBt, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create()
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * The loading dialog currently shown, or null; only showLoading and its timer change it.
	 */
	Dialog loadingDialog;

	/**
	 * Argument 0 is the text, used only when no dialog is up; argument 1 equal to 1 hides the
	 * dialog, so with no dialog up such a call creates one and dismisses it at once. new Handler()
	 * binds to the calling thread's Looper, so the calling thread must have one.
	 */
	public void showLoading(JSONArray params) {
		String txt = params.optString(0);
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createLoadingDialog(activity, txt);
			loadingDialog.show();
		}
		int isHide = params.optInt(1);
		if (isHide == 1) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
		// The timer dismisses only this same dialog after 8000 ms, so an older timer cannot close
		// a newer dialog; if this call hid the dialog, shown is null and the timer does nothing.
		final Dialog shown = loadingDialog;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog == shown) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		}, 8000);
	}

	public void log(JSONArray params) {
		Log.d(tag, "NSLog:" + params.toString());
	}

	/**
	 * Finishes the Activity and then ends the whole process with status 0.
	 */
	public void close() {
		if(activity != null){
			activity.finish();
			System.exit(0);
		}else{
			Log.e(tag,"close fail activity is null");
		}
	}

	/**
	 * Key and value become empty strings when missing; commit writes synchronously on the calling
	 * thread, and getCache returns an empty string for an unknown key.
	 */
	public void setCache(JSONArray arg) {
		String key = arg.optString(0);
		String value = arg.optString(1);
		LogUtil.e("setCache Stringkey:" + key + "               value:" + value);
		activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public String getCache(JSONArray arg) {
		String key = arg.optString(0);
		String value = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE).getString(key, "");
		LogUtil.e("String getCache value:" + value);
		return value;
	}

	public void shopTips(JSONArray args) {
		if (activity == null) return;
		final String text = args.optString(0);
		// Posting to the UI thread lets callers on any thread show the toast.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

/*
 * Holds the SDK's state in one lazily made instance: the game's activity, its listener, the
 * settings read at init and the access token from sign-in. init must come first, because
 * getContext, the settings getters and post all read what it stores. Work flows out to YSDK and
 * GDTSDK. Server replies come back through onLoginResult, onResult and onLogout to the game's
 * MLSDKListener, and background threads reach the UI thread through runOnMainThread.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.MLPropertiesUtils;
import com.melredor.sdk.utils.PhoneIUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK core. The game calls init from its first activity, then login, pay, onResume and
 * onDestroy; results reach it through its MLSDKListener.
 */
public class MLSDK {
    private static MLSDK instance;
    /**
     * Bound to the main looper, so runnables posted from YSDK's worker threads run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The activity given to init; login, EngView, setCache and getApplication all use it, and it
     * is null before init.
     */
    private Activity context;
    private MLSDKParams params;
    private MLSDKListener listener;
    private MLActivityCallbackAdapter activityCallback;
    private String accessToken;

    public static MLSDK getInstance() {
        if (instance == null) {
            instance = new MLSDK();
        }
        return instance;
    }

    public void init(Activity activity, MLSDKListener listener) {
        this.context = activity;
        this.listener = listener;
        // The settings are built before the GDTSDK calls, which take them, and before anything
        // reads ML_URL or ML_APPKEY.
        params = new MLSDKParams(MLPropertiesUtils.initProperties(activity));
        GDTSDK.getInstance().onApplicationCreate(params);
        GDTSDK.getInstance().initSDK(params);
        YSDK.getInstance().init(activity);
    }

    public void login() {
        YSDK.getInstance().login();
    }

    public void pay(MLPayParams payParams) {
        // YSDK keeps the order first, so a later paid notice can charge it; GDTSDK is given the
        // same order.
        YSDK.getInstance().pay(payParams);
        GDTSDK.getInstance().pay(payParams);
    }

    public void onResume() {
        // Without setActivityCallback the lifecycle calls do nothing.
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    /**
     * Takes the data of the SDK server's sign-in reply: keeps the access token and hands the reply
     * to GDTSDK and the game.
     */
    void onLoginResult(JSONObject data) {
        // optString gives "" when the reply has no accessToken.
        accessToken = data.optString("accessToken");
        GDTSDK.getInstance().loginResponse(data.toString());
        if (listener != null) {
            listener.onLoginResult(data.toString());
        }
    }

    public void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onLogout() {
        // Cleared before the game hears of it, so a getAccessToken during onLogout already returns
        // null.
        accessToken = null;
        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * Signs params with the app key and posts them to the SDK server; returns its reply.
     */
    String post(String path, Map<String, String> params) {
        Map<String, String> headers = MLHttpUtils.getHeaderParams();
        // The signature is computed over the params and the header map before X-App-Sign is put
        // into it, so the signing step never sees its own value.
        headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, getAppKey()));
        // The url is ML_URL plus path, for example ML_URL + "/user/login".
        return MLHttpUtils.sendPost(getMainURL() + path, params, headers);
    }

    public Application getApplication() {
        return context.getApplication();
    }

    public Activity getContext() {
        return context;
    }

    public void setActivityCallback(MLActivityCallbackAdapter callback) {
        activityCallback = callback;
    }

    public MLSDKParams getSDKParams() {
        return params;
    }

    public int getCurrChannel() {
        try {
            // " 12 " gives 12; a missing key, a non-number or a call before init lands in the
            // catch and gives 0.
            return Integer.parseInt(params.getString("ML_CHANNEL").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getAppKey() {
        return params.getString("ML_APPKEY");
    }

    public String getMainURL() {
        return params.getString("ML_URL");
    }

    public String getBid() {
        return params.getString("ML_BID");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getImei(Context context) {
        return PhoneIUtils.getIMEI(context, 0);
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public String getAdVertisingID(Context context) {
        try {
            // Any failure, including a call on the main thread, which this library rejects,
            // returns "".
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return "";
        }
    }

    public void setCache(String key, String value) {
        // commit writes at once, to the same AccountVists file the consent flag and the ball's
        // position use.
        context.getSharedPreferences("AccountVists", Activity.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}

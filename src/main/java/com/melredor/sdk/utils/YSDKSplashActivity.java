/*
 * Shows a full-screen splash and, until the user has accepted the service terms, a terms dialog
 * before opening the game activity. Acceptance is stored as isAllowService in the "AccountVists"
 * preferences, so later launches go straight on. Refusing finishes the activity and exits the
 * process. The service and privacy links open YSDKMessageActivity with a URL built from
 * MLPropertiesUtils. The no-argument startActivity loads the target activity class by name and
 * closes the splash.
 */
package com.melredor.sdk.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.YSDKMessageActivity;

public class YSDKSplashActivity extends Activity {
	
	private String TAG = "sdf01";
	private MLSDKParams sdkParams;
	private Activity mActivity;
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("AccountVists", MODE_PRIVATE);
		// requestWindowFeature must run before setContentView below, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int layoutID = getResources().getIdentifier("ysdk_splash", "layout", getPackageName());
		setContentView(layoutID);
		mActivity = this;
		if(null != preferences){
			// Defaults to false, so the dialog shows on first launch or after the app's data is
			// cleared.
			boolean isAllowService=preferences.getBoolean("isAllowService", false);
			Log.d(TAG,"isAllowService:"+isAllowService);
			if(isAllowService){
				startActivity();
			}else{
				showServiceDialog();
			}
		}else{
			startActivity();
		}
	}
	
	private void showServiceDialog(){
		// Properties are loaded first, so the link listeners can build their URLs from them.
		MLPropertiesUtils.initProperties(this);
		YSDKCustomDialog.Builder builder = new YSDKCustomDialog.Builder(YSDKSplashActivity.this);
		// Listener order is OK, cancel, service text, privacy text.
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// commit writes synchronously, so the flag is stored before the game activity is
				// started.
				preferences.edit().putBoolean("isAllowService",true).commit();
				startActivity();
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				// Ends the whole process, not just this activity, when the terms are refused.
				System.exit(0);
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				YSDKSplashActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(YSDKSplashActivity.this, YSDKMessageActivity.class);
						// Yields the base service URL followed by
						// "/v3/uc/agreement?channelId=<channel>&bar=0". The dialog stays open
						// underneath, but this link button has already disabled itself.
						String url= MLPropertiesUtils.getMainServiceUrl()+"/v3/uc/agreement?"+"channelId="+MLPropertiesUtils.getMainChannel()+"&"+"bar=0";
						intent.putExtra("url", url);
						intent.putExtra("title", "服务协议");
						YSDKSplashActivity.this.startActivity(intent);
					}
				});
			}
		},
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				YSDKSplashActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String url=MLPropertiesUtils.getMainServiceUrl()+"/v3/uc/Privacy?"+"channelId="+MLPropertiesUtils.getMainChannel()+"&"+"bar=0";
						Intent intent = new Intent(YSDKSplashActivity.this,YSDKMessageActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", "隐私政策");
						YSDKSplashActivity.this.startActivity(intent);
					}
				});
			}
		});
		YSDKCustomDialog mMLDialog=builder.createCommon();
		mMLDialog.show();
	}
	/**
	 * Both buttons dismiss the dialog and continue to the game; the two link listeners are null,
	 * and create does not read them.
	 */
	private void showPermissionDialog(){
		YSDKCustomDialog.Builder builder = new YSDKCustomDialog.Builder(YSDKSplashActivity.this);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity();
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity();
			}
		},null, null);
		YSDKCustomDialog mMLDialog=builder.create();
		mMLDialog.show();
	}
	private String getMainUrl() {
		// Returns null when no params are set or ML_URL is missing.
		if (sdkParams != null && sdkParams.contains("ML_URL")) {
			return sdkParams.getString("ML_URL");
		}
		return null;
	}
	/**
	 * A no-argument method, separate from Activity's startActivity(Intent); the call inside
	 * resolves to the framework overload.
	 */
	public void startActivity() {
		try {
			Log.e(TAG, "onSplashFinish");
			// The class is loaded by the name in this string. If loading fails, the exception is
			// printed and the splash stays open.
			Class<?> newActivity = Class.forName("{MLSDK_Game_Activity}");
			Intent intent = new Intent(this, newActivity);
			startActivity(intent);
			// Finishing after the start keeps the splash out of the back stack, and the zero
			// transition removes the switch animation.
			finish();
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

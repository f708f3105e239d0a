/*
 * Launch screen that puts a consent dialog in front of the game. If the "isAllowService" flag in
 * the "AccountVists" preferences is already true it starts the game at once; otherwise it shows a
 * YSDKCustomDialog whose listeners decide what happens next. A failure while building the layout
 * or the dialog falls through to starting the game. startGame loads the game Activity by class
 * name, launches it and finishes this screen with no transition.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melredor.sdk.utils.YSDKCustomDialog;
import com.melredor.sdk.utils.MLPropertiesUtils;

public class MLSplashActivity extends Activity {

	SharedPreferences prefs;

	
	
	/**
	 * The target class is looked up by name; if it is missing, the stack trace is printed and the
	 * splash stays open.
	 */
	final void startGame(){
		try {
			Class<?> gameActivity = Class.forName("qyhx.MainActivity");
			Intent intent = new Intent(this, gameActivity);
			this.startActivity(intent);
			Log.d("MLSplashActivity", "==========startGameActivity===========");
			this.finish();
			this.overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Shows the simple privacy dialog; starts the game directly if it cannot be created
	static void showSimplePrivacyDialog(MLSplashActivity activity) {
		// Only the agree and exit listeners are given; the two link slots are null.
		YSDKCustomDialog.Builder builder = new YSDKCustomDialog.Builder(activity);
		builder.setPositiveButton(new SimpleConsentAgreeListener(activity), new SimpleConsentExitListener(activity), null, null);
		YSDKCustomDialog mdialog = builder.create();
		if (mdialog != null) {
			mdialog.show();
		} else {
			activity.startGame();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(bundle);
		Intent localIntent = getIntent();
		// When an existing task is brought to the front, this splash finishes right away instead
		// of starting the game a second time.
		if ((localIntent != null)
				&& ((Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT & localIntent.getFlags()) != 0)) {
			finish();
			Log.d("MLSplashActivity", "isTaskRoot==================");
			return;
		}

		prefs = getSharedPreferences("AccountVists", Activity.MODE_PRIVATE);
		boolean isAllowService = prefs.getBoolean("isAllowService", false);
		try {
			// The layout is looked up by name at runtime; an id of 0 makes setContentView throw,
			// and the outer catch then starts the game.
			setContentView(this.getResources().getIdentifier("service_splash", "layout", getPackageName()));
			if(isAllowService){
				startGame();
			}else{
				MLPropertiesUtils.initProperties(this);
				YSDKCustomDialog.Builder builder = new YSDKCustomDialog.Builder(this);
				builder.setPositiveButton(new ConsentAcceptListener(this), new ConsentDeclineListener(this),new AgreementLinkListener(this), new PrivacyLinkListener(this));
				try {
					// If createCommon throws or returns null, the window calls throw and the inner
					// catch starts the game.
					YSDKCustomDialog mdialog = builder.createCommon();
					mdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					mdialog.getWindow().setGravity(Gravity.CENTER);
					mdialog.show();
				} catch (Exception e) {
					startGame();
				}
			}
		} catch (Exception e) {
			Log.d("MLSplashActivity", "Exception==================：" + e.getMessage());
			e.printStackTrace();
			startGame();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("MLSplashActivity", "onDestroy==================");
		super.onDestroy();
	}
}

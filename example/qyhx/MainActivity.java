package qyhx;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKListener;
import com.melredor.sdk.ball.FloatingView;

/**
 * The example game, the activity MLSplashActivity opens. As a game does, it starts the SDK, shows
 * the SDK's floating ball, and forwards its resume and destroy; it logs what the SDK tells it under
 * the tag "Game".
 */
public class MainActivity extends Activity implements MLSDKListener {
    static final String TAG = "Game";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLSDK.getInstance().init(this, this);
        FloatingView.get(this).show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MLSDK.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        MLSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResult(int code, String msg) {
        Log.i(TAG, "result " + code + ": " + msg);
    }

    @Override
    public void onLoginResult(String data) {
        Log.i(TAG, "signed in: " + data);
    }

    @Override
    public void onLogout() {
        Log.i(TAG, "signed out");
    }
}

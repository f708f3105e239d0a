package com.melredor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Glue between MLSDK and YSDK: registers YSDKCallback, opens the sign-in choice screen, verifies a
 * YSDK sign-in with the SDK server, and keeps the order in billing so a paid notice can charge it.
 */
public class YSDK {
    private static final String TAG = "YSDK";
    private static YSDK instance;

    /** The sign-in choice screen while it is open. */
    public static Activity mChooseActivity;
    public static boolean LoginSuc = false;
    /** Set when the user asked for the sign-in, so that a YSDK sign-in is verified with the server. */
    public static boolean activeLogin = false;

    private final YSDKCallback callback = new YSDKCallback();
    private MLPayParams payParams;

    public static YSDK getInstance() {
        if (instance == null) {
            instance = new YSDK();
        }
        return instance;
    }

    void init(Activity activity) {
        YSDKApi.onCreate(activity);
        YSDKApi.setUserListener(callback);
    }

    void login() {
        Activity activity = MLSDK.getInstance().getContext();
        activity.startActivity(new Intent(activity, YSDKChooseActivity.class));
    }

    void pay(MLPayParams params) {
        payParams = params;
        YSDKApi.recharge("1", params.getPrice() + "", callback);
    }

    public void letUserLogin(final UserLoginRet ret) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("openId", ret.open_id);
                map.put("token", ret.accessToken);
                map.put("platform", ret.platform + "");
                map.put("channelId", MLSDK.getInstance().getCurrChannel() + "");
                final JSONObject data = resultData(MLSDK.getInstance().post("/user/login", map));
                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null) {
                            logout(0);
                        } else {
                            MLSDK.getInstance().onLoginResult(data);
                        }
                    }
                });
            }
        }).start();
    }

    /** The data of a reply with result 200, or null for any other reply. */
    private static JSONObject resultData(String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            return json.optInt("result") == 200 ? json.getJSONObject("data") : null;
        } catch (Exception e) {
            Log.e(TAG, "server reply: " + reply);
            return null;
        }
    }

    public void logout(int type) {
        Log.d(TAG, "logout " + type);
        LoginSuc = false;
        YSDKApi.logout();
        MLSDK.getInstance().onLogout();
    }

    /** Charges the order kept from the last pay on the SDK server. */
    public void chargeWhenPaySuccess() {
        final MLPayParams order = payParams;
        if (order == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("orderId", order.getOrderID());
                map.put("amount", order.getPrice() + "");
                map.put("extension", order.getExtension());
                map.put("accessToken", MLSDK.getInstance().getAccessToken());
                Log.d(TAG, "charge " + order.getOrderID() + ": " + MLSDK.getInstance().post("/payment/pay/charge", map));
            }
        }).start();
    }

    public void sendResult(String msg) {
        MLSDK.getInstance().onResult(1, msg);
    }

    /** Asks whether to switch to the account the game was woken with. */
    public void showDiffLogin() {
        new AlertDialog.Builder(MLSDK.getInstance().getContext())
                .setMessage("游戏已登录其他账号，是否切换账号？")
                .setPositiveButton("切换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(0);
                        login();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}

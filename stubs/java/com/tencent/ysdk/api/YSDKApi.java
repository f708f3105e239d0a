// Stand-in for Tencent's YSDK sign-in and billing, which is not served: sign-in answers with the
// device's signed-in user of the chosen platform (one open id per platform, kept on the device, and
// a new access token each time); billing answers unpaid. Answers come on the main thread.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
    private static final String TAG = "YSDKApi";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static Activity activity;
    private static UserListener userListener;

    public static void onCreate(Activity gameActivity) {
        activity = gameActivity;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void login(ePlatform platform) {
        SharedPreferences device = activity.getSharedPreferences("ysdk_device", Activity.MODE_PRIVATE);
        String openId = device.getString(platform.name(), null);
        if (openId == null) {
            openId = platform.name() + "_" + UUID.randomUUID().toString().replace("-", "");
            device.edit().putString(platform.name(), openId).commit();
        }
        final UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.ordinal() + 1;
        ret.open_id = openId;
        ret.accessToken = UUID.randomUUID().toString();
        Log.i(TAG, "login " + platform + " " + openId);
        main.post(new Runnable() {
            @Override
            public void run() {
                userListener.OnLoginNotify(ret);
            }
        });
    }

    public static void logout() {
        Log.i(TAG, "logout");
    }

    public static void recharge(String zoneId, String saveValue, final PayListener listener) {
        Log.i(TAG, "recharge zone " + zoneId + " value " + saveValue + ": unpaid");
        final PayRet ret = new PayRet();
        ret.payState = 2;
        ret.msg = "unpaid";
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }
}

// Stand-in for Tencent's GDTAction helper, which is not served: it logs each call it gets under the tag "GDTAction".
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {
    public static void onLogin(String method, boolean success) {
        Log.i(GDTAction.TAG, "onLogin " + method + " " + success);
    }
}

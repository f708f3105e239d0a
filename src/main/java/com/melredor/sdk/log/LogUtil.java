/*
 * Writes debug and error messages to the Android log under one fixed tag.
 */
package com.melredor.sdk.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "MLSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

package com.melredor.sdk;

/**
 * The game activity's lifecycle as MLSDK forwards it. Each method does nothing unless overridden.
 */
public class MLActivityCallbackAdapter {
    public void onResume() {
    }

    public void onDestroy() {
    }
}

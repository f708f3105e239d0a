package com.melredor.sdk;

/**
 * Agree in the simple consent dialog: the same as accept in the first one.
 */
final class ax extends at {
    ax(MLSplashActivity activity) {
        super(activity);
    }
}

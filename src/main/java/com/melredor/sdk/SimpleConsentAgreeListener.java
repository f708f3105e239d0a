package com.melredor.sdk;

/**
 * Agree in the simple consent dialog: the same as accept in the first one.
 */
final class SimpleConsentAgreeListener extends ConsentAcceptListener {
    SimpleConsentAgreeListener(MLSplashActivity activity) {
        super(activity);
    }
}

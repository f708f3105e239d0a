/*
 * Ends the app from the simple consent dialog. It closes the dialog, finishes the splash and then
 * stops the process.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

/**
 * Exit in the simple consent dialog: ends the app.
 */
final class SimpleConsentExitListener implements DialogInterface.OnClickListener {
    final MLSplashActivity activity;

    SimpleConsentExitListener(MLSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
        // Stops the whole process, not just the splash activity.
        System.exit(0);
    }
}

package com.melredor.sdk;

import android.content.DialogInterface;

/**
 * Decline in the consent dialog: shows the simple consent dialog.
 */
final class ConsentDeclineListener implements DialogInterface.OnClickListener {
    final MLSplashActivity activity;

    ConsentDeclineListener(MLSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MLSplashActivity.showSimplePrivacyDialog(activity);
    }
}

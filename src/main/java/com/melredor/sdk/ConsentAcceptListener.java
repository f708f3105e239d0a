package com.melredor.sdk;

import android.content.DialogInterface;

/**
 * Accept in the consent dialog: keeps isAllowService and opens the game.
 */
class ConsentAcceptListener implements DialogInterface.OnClickListener {
    final MLSplashActivity activity;

    ConsentAcceptListener(MLSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.prefs.edit().putBoolean("isAllowService", true).commit();
        activity.startGame();
    }
}

/*
 * Builds a progress dialog entirely in code: a vertically centered row holding a spinner and a
 * padded text label, so no layout resource is needed.
 */
package com.melredor.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog {
    /**
     * A plain dialog that shows its text beside a spinner.
     */
    public static Dialog createLoadingDialog(Context context, String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText(text);
        message.setPadding(30, 0, 0, 0);
        layout.addView(message);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        // Back presses do not close the dialog, so the caller must keep the returned dialog and
        // dismiss it itself.
        dialog.setCancelable(false);
        return dialog;
    }
}

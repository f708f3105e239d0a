/*
 * Opens a web page from the consent dialog by starting YSDKMessageActivity with a url and a title.
 * The url is built at click time from the service url and channel in the settings plus this
 * listener's path, so the agreement and privacy links differ only in path and title.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.melredor.sdk.utils.MLPropertiesUtils;

/**
 * The agreement link in the consent dialog: opens the service agreement page.
 */
class AgreementLinkListener implements DialogInterface.OnClickListener {
    final MLSplashActivity activity;
    private final String path;
    private final String title;

    AgreementLinkListener(MLSplashActivity activity) {
        // The defaults for the agreement link; PrivacyLinkListener passes its own path and title.
        this(activity, "/v3/uc/agreement", "服务协议");
    }

    AgreementLinkListener(MLSplashActivity activity, String path, String title) {
        this.activity = activity;
        this.path = path;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For channel 3 the path is followed by "?channelId=3&bar=0".
        String url = MLPropertiesUtils.getMainServiceUrl() + path + "?" + "channelId=" + MLPropertiesUtils.getMainChannel() + "&" + "bar=0";
        Intent intent = new Intent(activity, YSDKMessageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
}

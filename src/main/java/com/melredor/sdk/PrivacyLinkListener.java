package com.melredor.sdk;

/**
 * The privacy link in the consent dialog: opens the privacy policy page.
 */
final class PrivacyLinkListener extends AgreementLinkListener {
    PrivacyLinkListener(MLSplashActivity activity) {
        super(activity, "/v3/uc/Privacy", "隐私政策");
    }
}

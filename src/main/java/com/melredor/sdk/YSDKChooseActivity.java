/*
 * Offers QQ and WeChat sign-in. Each button sets YSDK.activeLogin and starts the YSDK login for
 * its platform. The screen registers itself in YSDK.mChooseActivity so the sign-in callback can
 * close it, and clears that field on destroy only if it still points here.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melredor.sdk.utils.ResourceHelper;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The sign-in choice screen: QQ or WeChat. YSDKCallback closes it when the sign-in answers.
 */
public class YSDKChooseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.ysdk_choose"));
        // Static field, so it outlives the screen unless onDestroy clears it.
        YSDK.mChooseActivity = this;
        findViewById(ResourceHelper.getIdentifier(this, "R.id.ysdk_btn_qq")).setOnClickListener(new Choice(ePlatform.QQ));
        findViewById(ResourceHelper.getIdentifier(this, "R.id.ysdk_btn_wx")).setOnClickListener(new Choice(ePlatform.WX));
    }

    @Override
    protected void onDestroy() {
        // A newer choice screen may already have replaced this one; clearing only our own entry
        // keeps that newer one reachable.
        if (YSDK.mChooseActivity == this) {
            YSDK.mChooseActivity = null;
        }
        super.onDestroy();
    }

    private static class Choice implements View.OnClickListener {
        private final ePlatform platform;

        Choice(ePlatform platform) {
            this.platform = platform;
        }

        @Override
        public void onClick(View v) {
            // Set before the login call so that whatever answer it produces is treated as
            // user-asked.
            YSDK.activeLogin = true;
            YSDKApi.login(platform);
        }
    }
}

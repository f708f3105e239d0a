// Stand-in for Tencent's YSDK sign-in and billing, which is not served.
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}

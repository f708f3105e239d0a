// Stand-in for Tencent's YSDK sign-in and billing, which is not served.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}

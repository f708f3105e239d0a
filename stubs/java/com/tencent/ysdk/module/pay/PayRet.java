// Stand-in for Tencent's YSDK sign-in and billing, which is not served: a billing answer; payState 0 is paid, 1 cancelled, 2 failed.
package com.tencent.ysdk.module.pay;

import com.tencent.ysdk.framework.common.BaseRet;

public class PayRet extends BaseRet {
    public int payState;
}

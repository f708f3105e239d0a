// Stand-in for Tencent's YSDK sign-in and billing, which is not served.
package com.tencent.ysdk.module.antiaddiction.model;

import com.tencent.ysdk.framework.common.BaseRet;

public class AntiAddictRet extends BaseRet {
    public String errorCode;
}

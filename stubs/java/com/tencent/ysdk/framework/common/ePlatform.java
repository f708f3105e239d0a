// Stand-in for Tencent's YSDK sign-in and billing, which is not served: the sign-in platforms.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ, WX
}

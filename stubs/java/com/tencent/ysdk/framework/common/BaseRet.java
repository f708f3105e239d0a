// Stand-in for Tencent's YSDK sign-in and billing, which is not served: the fields every YSDK notice carries.
package com.tencent.ysdk.framework.common;

public class BaseRet {
    public int ret;
    public int flag;
    public String msg = "";
    public int platform;

    @Override
    public String toString() {
        return "ret=" + ret + " flag=" + flag + " msg=" + msg + " platform=" + platform;
    }
}

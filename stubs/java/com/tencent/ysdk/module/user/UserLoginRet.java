// Stand-in for Tencent's YSDK sign-in and billing, which is not served: a sign-in answer; flag 0 is signed in.
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

public class UserLoginRet extends BaseRet {
    public String open_id;
    public String accessToken;
}

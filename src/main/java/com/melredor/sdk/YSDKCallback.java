/*
 * Receives YSDK callbacks for login, wake-up, relation queries, payment, crash reports and
 * anti-addiction limits, and turns them into calls on MLSDK and YSDK. Login results update the
 * shared static YSDK.LoginSuc flag, close any open YSDK.mChooseActivity and, on several error
 * flags, log out; a success reaches letUserLogin only when YSDK.activeLogin is set. Payment
 * outcomes go to MLSDK.onResult with code 10 for success and 11 for failure, and a success also
 * calls chargeWhenPaySuccess.
 */
package com.melredor.sdk;

import android.util.Log;
import android.widget.Toast;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class YSDKCallback implements UserListener, BuglyListener, PayListener, AntiAddictListener, AntiRegisterWindowCloseListener {

	private String TAG = "YSDKYSDK";
	public YSDKCallback() {
		super();
		Log.d(TAG, "YSDKCallback().....");
	}

	@Override
	public void OnPayNotify(PayRet ret) {
		Log.d(TAG, "YSDKCallback!OnPayNotify ret.ret=" + ret.ret);
		// With ret 0, payState decides: 0 reports code 10 and asks for the charge, 2 reports code
		// 11 with ret.msg, and 1 or any other value reports nothing.
		if (ret.ret == 0) {
			Log.d(TAG, "YSDKCallback!ret.payState=" + ret.payState);
			switch (ret.payState) {
				case 0:
					MLSDK.getInstance().onResult(10, "pay sucess");
					Log.d(TAG, "pay success. now to req charge to u8server");
					YSDK.getInstance().chargeWhenPaySuccess( );
					break;
				case 1:
					break;
				case 2:
					MLSDK.getInstance().onResult(11, "pay failed:"+ret.msg);
					break;
			}
		} else {
			Log.d(TAG, "YSDKCallback!OnPayNotify ret.flag=" + ret.flag);
			// With a non-zero ret the flag decides: 3100 logs out through MLSDK, 4001 reports
			// nothing, and 4002 or any other flag reports code 11 with the full ret text.
			switch (ret.flag) {
			case 3100:
				MLSDK.getInstance().onLogout();
				break;
			case 4001:
				break;
			case 4002:
				MLSDK.getInstance().onResult(11, "支付失败，参数错误"+ret.toString());
				break;
			default:
				MLSDK.getInstance().onResult(11, "支付异常"+ret.toString());
				break;
			}
		}
	}

	@Override
	public void OnLoginNotify(UserLoginRet ret) {

		Log.d(TAG, "OnLoginNotify login ===== " + ret.flag);
		// Any chooser Activity still open is finished first, whatever the flag.
		if (YSDK.mChooseActivity != null && ! YSDK.mChooseActivity.isFinishing()){
			YSDK.mChooseActivity.finish();
		}
		// Flags 1001, 1002, 2002, 2003, 2004 and 3105 clear LoginSuc and call logout(0); 1004,
		// 1005, 2000, 2001 and 3100 only clear it, with a toast for 1004 and 2000; 1003 and
		// unlisted flags change nothing.
		switch (ret.flag) {
			case 0:// 登录成功
			{
				YSDK.LoginSuc = true;
				// LoginSuc is set even when activeLogin is false, so an unrequested success is
				// remembered without running letUserLogin.
				if (YSDK.activeLogin) {
					YSDK.getInstance().letUserLogin(ret);
				}
			}
			break;
			case 1001:
			{
				YSDK.LoginSuc = false;
				YSDK.getInstance().logout(0);
			}
			break;
			case 1002:
			{
				YSDK.LoginSuc = false;
				YSDK.getInstance().logout(0);
			}
			break;
			case 2002:
			{
				YSDK.LoginSuc = false;
				YSDK.getInstance().logout(0);
			}
			break;
			case 2004:
			{
				YSDK.LoginSuc = false;
				YSDK.getInstance().logout(0);
			}
			break;
			case 2003:
			{
				YSDK.LoginSuc = false;
				YSDK.getInstance().logout(0);
			}
			break;
			case 1003:
			break;
			case 1004: //未安装手Q
			{
				Toast.makeText(MLSDK.getInstance().getContext(), "手机未安装QQ客户端，请安装后重试",
						Toast.LENGTH_SHORT).show();
				Log.e(TAG, "手机未安装手Q，请安装后重试");

				YSDK.LoginSuc = false;
			}
			break;
			case 1005: //手机手Q版本太低
			{
				Log.e(TAG, "手机手Q版本太低，请升级后重试");
				YSDK.LoginSuc = false;
			}
			break;
			case 2000: //未安装微信
			{
				Toast.makeText(MLSDK.getInstance().getContext(), "手机未安装微信客户端，请安装后重试",
						Toast.LENGTH_SHORT).show();
				YSDK.LoginSuc = false;
				Log.e(TAG, "手机未安装微信，请安装后重试");
			}
			break;
			case 2001: //微信版本太低
			{
				Log.e(TAG, "手机微信版本太低，请升级后重试");
				YSDK.LoginSuc = false;
			}
			break;
			case 3100:
			{
				Log.e(TAG, "您尚未登录或者之前的登录已过期，请重试");
				YSDK.LoginSuc = false;
			}
			break;
			// These two flags only log; LoginSuc keeps its previous value.
			case 3101:
			case 3103:
			{
				Log.e(TAG, "您的账号没有进行实名认证，请实名认证后重试");
			}
			break;
			case 3105:
			{
				YSDK.LoginSuc = false;
				YSDK.getInstance().logout(0);
			}
			break;
		}

	}

	@Override
	public void OnRelationNotify(UserRelationRet ret) {
		// Builds multi-line text from the flag, message, platform and only the first person in the
		// list, then passes it to YSDK.sendResult; a null or empty list adds a fixed notice
		// instead.
		String msg = "";

		msg += "flag:" + ret.flag + "\n";
		msg += "msg:" + ret.msg + "\n";
		msg += "platform:" + ret.platform + "\n";

		if (null != ret.persons && ret.persons.size() > 0) {
			PersonInfo info = ret.persons.firstElement();
			String nick_name = "nick_name: " + info.nickName + "\n";
			String open_id = "open_id: " + info.openId + "\n";
			String userId = "userId: " + info.userId + "\n";
			String gender = "gender: " + info.gender + "\n";
			String picture_small = "picture_small: " + info.pictureSmall + "\n";
			String picture_middle = "picture_middle: " + info.pictureMiddle + "\n";
			String picture_large = "picture_large: " + info.pictureLarge + "\n";
			String province = "provice: " + info.province + "\n";
			String city = "city: " + info.city + "\n";
			String country = "country: " + info.country + "\n";
			msg += ("UserInfoResponse json: \n" + nick_name + open_id + userId + gender + picture_small + picture_middle
			+ picture_large + province + city + country);
		} else {
			msg += "relationRet.persons is bad";
		}
		YSDK.getInstance().sendResult(msg);
	}

	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		Log.d(TAG, "login ===== " + ret.flag);
		// Flag 3302 is ignored and 3303 shows the different-account prompt; 3301 and every other
		// flag log the user out through MLSDK.
		if (3302 == ret.flag) {
			// nothing to do
		} else if (ret.flag == 3303) {
			Log.d(TAG, "diff account");
			YSDK.getInstance().showDiffLogin();
		} else if (ret.flag == 3301) {
			Log.d(TAG, "need login");
			MLSDK.getInstance().onLogout();
		} else {
			Log.d(TAG, "logout");
			MLSDK.getInstance().onLogout();
		}
	}

	@Override
	public String OnCrashExtMessageNotify() {
		// Both crash hooks return null and supply no message or data of their own.
		return null;
	}

	@Override
	public byte[] OnCrashExtDataNotify() {
		return null;
	}


	@Override
	public void onWindowClose() {
		Log.d(TAG, "onWindowClose ");
	}

	@Override
	public void onLoginLimitNotify(AntiAddictRet ret) {
		// Both anti-addiction callbacks only log the error code and ret; no limit is acted on
		// here.
		Log.d(TAG, "onLoginLimitNotify " + ret.errorCode);
		Log.d(TAG, "onLoginLimitNotify 0 error code :" + ret.ret);
	}

	@Override
	public void onTimeLimitNotify(AntiAddictRet ret) {
		Log.d(TAG, "onTimeLimitNotify " + ret.errorCode);
		Log.d(TAG, "onTimeLimitNotify 0 error code :" + ret.ret);
	}
}

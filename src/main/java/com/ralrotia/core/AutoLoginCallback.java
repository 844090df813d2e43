/*
 * Handles the server reply to the saved-password login. State 1 stores the account fields, the
 * re-encoded password and the optional red, window and auth blocks, then writes the account to
 * file. It posts AutoLoginDismissTask to the main thread so the popup stays up at least
 * autoLoginTimeout. Any other state, a parse error or a request error goes to handleLoginError.
 */
package com.ralrotia.core;

import android.os.Handler;
import android.os.Looper;

import com.ralrotia.bean.UserInfo;
import com.ralrotia.utils.AccountTools;
import com.ralrotia.utils.LogUtil;
import com.ralrotia.utils.LoginExtraHandler;
import com.ralrotia.utils.PasswordCodec;
import com.ralrotia.utils.PersonalUtil;
import com.ralrotia.utils.Util;

import org.json.JSONObject;

class AutoLoginCallback implements RequestCallBack {

	final AccountSdkManager sdk;
	final String password;
	final SQResultListener listener;
	/**
	 * Text of data.beta, or null when the key is absent or JSON null; AutoLoginDismissTask copies
	 * it into the bundle.
	 */
	String betaConfig = null;

	AutoLoginCallback(AccountSdkManager sdk, String password, SQResultListener listener) {
		this.sdk = sdk;
		this.password = password;
		this.listener = listener;
	}

	@Override
	public void onRequestSuccess(String json) {
		try {
			JSONObject result = new JSONObject(json);
			int state = result.getInt("state");
			if (state == 1) { // 登录成功
				JSONObject data = result.getJSONObject("data");
				// uid, uname, token, bp, bm and nurl are required. A missing one throws into the
				// catch, after the earlier setters have already run.
				Util.setUserid(AccountSdkManager.appContext, data.getString("uid"));
				Util.setUsername(AccountSdkManager.appContext, data.getString("uname"));
				Util.setToken(AccountSdkManager.appContext, data.getString("token"));
				Util.setPassword(AccountSdkManager.appContext, PasswordCodec.encode(password));
				Util.setUserBindPhone(AccountSdkManager.appContext, data.getString("bp"));
				Util.setUserBindEmail(AccountSdkManager.appContext, data.getString("bm"));
				LogUtil.info("自动登录");

				if (data.has("red")) {
					LoginExtraHandler.saveRedInfo(data.getString("red"), AccountSdkManager.appContext);
				}
				if (data.has("window")) {
					LoginExtraHandler.saveWindowInfo(data.getString("window"), AccountSdkManager.appContext);
				}

				// Without an auth block, the four personal values are reset to empty, replacing
				// any left from an earlier login.
				if (data.has("auth")) {
					LoginExtraHandler.saveAuthInfo(data.getString("auth"), AccountSdkManager.appContext);
				} else {
					PersonalUtil.setPersonalCode(AccountSdkManager.appContext, "");
					PersonalUtil.setPersonalUrl(AccountSdkManager.appContext, "");
					PersonalUtil.setPersonalDurl(AccountSdkManager.appContext, "");
					PersonalUtil.setPersonalPayCode(AccountSdkManager.appContext, "");
				}

				// 登录成功后服务器返回的url
				final String nextUrl = data.getString("nurl");
				if (!data.isNull("beta")) {
					betaConfig = data.getJSONObject("beta").toString();
				}
				// 将帐号密码记录到文件中去
				UserInfo userInfo = new UserInfo();
				// getPassword returns the encoded form just stored, so the file receives that
				// form.
				userInfo.setUname(Util.getUsername(AccountSdkManager.appContext));
				userInfo.setUpwd(Util.getPassword(AccountSdkManager.appContext));
				AccountTools.setAccountToFile(AccountSdkManager.appContext, userInfo);
				// With no popup, no dismiss task is posted and the game gets no success from here.
				if (sdk.changeAccountPopup != null) {
					// 结束：弹窗至少显示 autoLoginTimeout，已超时或弹窗已关闭则立即结束
					long elapsed = System.currentTimeMillis() - sdk.loginStartTime;
					new Handler(Looper.getMainLooper()).postDelayed(new AutoLoginDismissTask(this, nextUrl), Math.max(0, sdk.autoLoginTimeout - elapsed));
				}
			} else { // 登录失败
				String msg = result.getString("msg");
				sdk.handleLoginError(msg, listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sdk.handleLoginError("自动登录异常，请重新登录", listener);
		}
	}

	@Override
	public void onRequestError(String errorMessage) {
		sdk.handleLoginError(errorMessage, listener);
	}
}

/*
 * Each setter saves one auth field under its own preference key, and
 * LoginExtraHandler.saveAuthInfo calls all four. The class has no getters, so the values are read
 * through Util.get with the same keys.
 */
package com.ralrotia.utils;

import android.content.Context;

/**
 * 登录返回的 auth 信息
 */
public class PersonalUtil {

	public static void setPersonalCode(Context context, String code) {
		Util.set(context, "personal_code", code);
	}

	public static void setPersonalUrl(Context context, String url) {
		Util.set(context, "personal_url", url);
	}

	public static void setPersonalDurl(Context context, String durl) {
		Util.set(context, "personal_durl", durl);
	}

	public static void setPersonalPayCode(Context context, String payCode) {
		Util.set(context, "personal_paycode", payCode);
	}
}

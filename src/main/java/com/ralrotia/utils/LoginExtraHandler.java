/*
 * Stores the extra fields of a login response in the SDK preference store. Red and window info are
 * saved as raw strings. Auth and oauth info arrive as JSON, so those methods parse the object and
 * save the chosen fields one by one.
 */
package com.ralrotia.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存登录返回的附加信息
 */
public class LoginExtraHandler {

	public static void saveRedInfo(String red, Context context) {
		Util.set(context, "red", red);
	}

	/**
	 * 悬浮窗菜单开关，由 FloatViewConfig 读取
	 */
	public static void saveWindowInfo(String window, Context context) {
		Util.set(context, "window", window);
	}

	public static void saveAuthInfo(String auth, Context context) throws JSONException {
		// Malformed JSON throws before any field is saved, and optString stores a missing field as
		// an empty string.
		JSONObject info = new JSONObject(auth);
		PersonalUtil.setPersonalCode(context, info.optString("code"));
		PersonalUtil.setPersonalUrl(context, info.optString("url"));
		PersonalUtil.setPersonalDurl(context, info.optString("durl"));
		PersonalUtil.setPersonalPayCode(context, info.optString("paycode"));
	}

	/**
	 * 第三方帐号信息，由 Util.getOauth* 读取
	 */
	public static void saveOauthInfo(String oauthInfo, Context context) throws JSONException {
		JSONObject info = new JSONObject(oauthInfo);
		Util.set(context, "oauth_nickname", info.optString("nickname"));
		Util.set(context, "oauth_openid", info.optString("openid"));
		Util.set(context, "oauth_access_token", info.optString("access_token"));
		Util.set(context, "oauth_refresh_token", info.optString("refresh_token"));
	}
}

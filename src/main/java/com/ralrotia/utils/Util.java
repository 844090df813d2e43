/*
 * Central key-value store plus small helpers. Every getter and setter goes through one private
 * SharedPreferences file, so values written by SQConfig, LoginExtraHandler, PersonalUtil and the
 * account dialog are all read back here. Most getters default to an empty string, but the app key
 * defaults to null and the login type to sq. The other helpers look up resource ids by name, check
 * the SIM state and installed packages, read the app version and build form-encoded bodies.
 */
package com.ralrotia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * 工具类：SDK 保存的数据都在一个 SharedPreferences 文件中
 */
public class Util {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("sq_sdk", Context.MODE_PRIVATE);
	}

	/**
	 * 读取保存的值，没有时为 ""
	 */
	public static String get(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void set(Context context, String key, String value) {
		// apply writes to disk asynchronously but updates the in-memory copy at once, so a get
		// that follows sees the new value.
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static String getAppKey(Context context) {
		// Null rather than empty when unset; encodeUrl turns a null value into an empty one, so a
		// request posted before configuration sends appkey with no value.
		return getPreferences(context).getString("appKey", null);
	}

	public static void setAppKey(Context context, String appKey) {
		set(context, "appKey", appKey);
	}

	public static String getLoginType(Context context) {
		// Anything read before a login type has been stored gives sq.
		return getPreferences(context).getString("loginType", "sq");
	}

	public static void setLoginType(Context context, String loginType) {
		set(context, "loginType", loginType);
	}

	public static String getUserid(Context context) {
		return get(context, "userid");
	}

	public static void setUserid(Context context, String userid) {
		set(context, "userid", userid);
	}

	public static String getUsername(Context context) {
		return get(context, "username");
	}

	public static void setUsername(Context context, String username) {
		set(context, "username", username);
	}

	public static String getPassword(Context context) {
		return get(context, "password");
	}

	public static void setPassword(Context context, String password) {
		set(context, "password", password);
	}

	public static String getToken(Context context) {
		return get(context, "token");
	}

	public static void setToken(Context context, String token) {
		set(context, "token", token);
	}

	public static void setUserBindPhone(Context context, String phone) {
		set(context, "bindPhone", phone);
	}

	public static void setUserBindEmail(Context context, String email) {
		set(context, "bindEmail", email);
	}

	public static void setChangeId(Context context, String changeId) {
		set(context, "changeId", changeId);
	}

	/**
	 * 帐号昵称
	 */
	public static String getAccountAlias(Context context) {
		return get(context, "accountAlias");
	}

	// 第三方帐号信息，由 LoginExtraHandler.saveOauthInfo 保存
	public static String getOauthNickName(Context context) {
		return get(context, "oauth_nickname");
	}

	public static String getOauthOpenID(Context context) {
		return get(context, "oauth_openid");
	}

	public static String getOauthAccessToken(Context context) {
		return get(context, "oauth_access_token");
	}

	public static String getOauthRefreshToken(Context context) {
		return get(context, "oauth_refresh_token");
	}

	// 以下为 SQConfig 初始化时读入的配置
	public static String getNewPayUrl(Context context) {
		return get(context, "payUrl");
	}

	public static String getCodeOfPay(Context context) {
		return get(context, "payCode");
	}

	public static String getPayWay(Context context) {
		return get(context, "payWay");
	}

	public static boolean getIsSpecialSDK(Context context) {
		// parseBoolean gives true only for the text true, ignoring case, so the empty default
		// gives false.
		return Boolean.parseBoolean(get(context, "specialSdk"));
	}

	public static boolean isSkipSQChangeAccountLogin(Context context) {
		return Boolean.parseBoolean(get(context, "skipChangeAccount"));
	}

	public static int getIdByName(String name, String type, Context context) {
		return getIdByName(name, type, context.getPackageName(), context);
	}

	public static int getIdByName(String name, String type, String packageName, Context context) {
		// getIdentifier returns 0 when no resource matches.
		return context.getResources().getIdentifier(name, type, packageName);
	}

	public static boolean isSIMCardAvailable(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
		return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean checkAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 参数编码为 key=value&key=value
	 */
	public static String encodeUrl(Bundle params) {
		StringBuilder sb = new StringBuilder();
		// Bundle key order is not guaranteed, so the order of pairs in the body may vary.
		for (String key : params.keySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = params.getString(key);
			// Keys and values are percent-encoded with Uri.encode, and a null value leaves nothing
			// after the equals sign; for example, a = "x y" and b = null give a=x%20y&b=, with the
			// pairs in either order.
			sb.append(Uri.encode(key)).append('=').append(value == null ? "" : Uri.encode(value));
		}
		return sb.toString();
	}
}

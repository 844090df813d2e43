/*
 * Says whether each float menu item is enabled by reading the saved window JSON and testing that
 * item's field for the value 1.
 */
package com.ralrotia.floatView;

import android.content.Context;

import com.ralrotia.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗菜单开关：登录返回的 window 信息，1 为显示
 */
public class FloatViewConfig {

	private static boolean isShow(Context context, String item) {
		try {
			// Before any window info is saved, get returns an empty string, which fails to parse
			// and gives false; a missing or non-numeric field reads as 0 and also gives false.
			return new JSONObject(Util.get(context, "window")).optInt(item) == 1;
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean isShowUser(Context context) {
		return isShow(context, "user");
	}

	public static boolean isShowCard(Context context) {
		return isShow(context, "card");
	}

	public static boolean isShowBbs(Context context) {
		return isShow(context, "bbs");
	}

	public static boolean isShowGl(Context context) {
		return isShow(context, "gl");
	}

	public static boolean isShowHelp(Context context) {
		return isShow(context, "help");
	}

	public static boolean isShowChange(Context context) {
		return isShow(context, "change");
	}

	public static boolean isShowScreenShot(Context context) {
		return isShow(context, "screenshot");
	}
}

/*
 * Thin wrappers that log at verbose, debug or info level under one fixed tag.
 */
package com.ralrotia.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "sqsdk";

	public static void verbose(String msg) {
		Log.v(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}
}

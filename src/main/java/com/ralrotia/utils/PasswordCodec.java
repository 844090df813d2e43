/*
 * Converts passwords to and from Base64 text over UTF-8 bytes with no line breaks, so
 * decode(encode(p)) gives back p.
 */
package com.ralrotia.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 保存密码时的编码（Base64）
 */
public class PasswordCodec {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String encode(String password) {
		return Base64.encodeToString(password.getBytes(UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String encoded) {
		return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
	}
}

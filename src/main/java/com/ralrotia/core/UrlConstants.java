/*
 * Derives every endpoint address from one server base; until setServer runs, all three fields are
 * null.
 */
package com.ralrotia.core;

/**
 * 接口地址，都在配置文件给出的服务器上，由 SQConfig 初始化时设置
 */
public class UrlConstants {

	public static String FIXED_PAY_URL;
	static String LOGIN_URL;
	static String OTHER_LOGIN_URL;

	public static void setServer(String server) {
		FIXED_PAY_URL = server + "/pay";
		LOGIN_URL = server + "/login";
		OTHER_LOGIN_URL = server + "/oauth";
	}
}

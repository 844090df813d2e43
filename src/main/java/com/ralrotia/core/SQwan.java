/*
 * Holds a single mutable static flag that is shared across the process.
 */
package com.ralrotia.core;

public class SQwan {

	/**
	 * 登录成功后是否自动显示悬浮窗，游戏可关闭
	 */
	public static boolean isAutoShowFloatAfterLogin = true;
}

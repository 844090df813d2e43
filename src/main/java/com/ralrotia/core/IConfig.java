/*
 * Holds the number that verification text messages are sent to.
 */
package com.ralrotia.core;

public interface IConfig {

	/**
	 * 验证短信的接收号码
	 */
	String smst = "106900372037";
}

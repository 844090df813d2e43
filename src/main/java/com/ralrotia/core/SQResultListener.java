/*
 * Result callback that the game implements; a failure carries a numeric code, such as 203 or 205,
 * and a message.
 */
package com.ralrotia.core;

import android.os.Bundle;

/**
 * SDK 结果回调，由游戏实现
 */
public interface SQResultListener {

	void onSuccess(Bundle bundle);

	void onFailture(int code, String msg);
}

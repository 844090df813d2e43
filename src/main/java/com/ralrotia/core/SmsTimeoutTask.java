/*
 * Fires when no sent broadcast arrives in time. It marks the send as timed out so later broadcasts
 * are ignored, and reports error -2.
 */
package com.ralrotia.core;

import com.ralrotia.utils.LogUtil;

class SmsTimeoutTask implements Runnable {

	final SmsVerifySender.SmsSendCallback callback;
	final SmsVerifySender sender;

	SmsTimeoutTask(SmsVerifySender sender, SmsVerifySender.SmsSendCallback callback) {
		this.sender = sender;
		this.callback = callback;
	}

	@Override
	public void run() {
		sender.sendTimedOut = true;
		LogUtil.info("短信发送超时，请检查SIM是否能正常使用");
		if (callback != null) {
			callback.onSendFailed(-2);
		}
	}
}

/*
 * Receives the sent broadcast for the verification SMS. RESULT_OK reports onSendSucceeded with the
 * message, and any other code reports onSendFailed with that code.
 */
package com.ralrotia.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrotia.utils.LogUtil;

class SmsSentReceiver extends BroadcastReceiver {

	final SmsVerifySender.SmsSendCallback callback;
	final String sentMessage;
	final SmsVerifySender sender;

	SmsSentReceiver(SmsVerifySender sender, SmsVerifySender.SmsSendCallback callback, String sentMessage) {
		this.sender = sender;
		this.callback = callback;
		this.sentMessage = sentMessage;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("--> send msg result: " + getResultCode());
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			LogUtil.info("短信发送，sendSuccess");
			if (callback != null) {
				// A result that arrives after SmsTimeoutTask has fired is not reported, so the
				// callback does not get both -2 and a real result.
				if (!sender.sendTimedOut) {
					callback.onSendSucceeded(sentMessage);
				}
			}
			// Removes the pending timeout task so -2 is not reported after this result.
			sender.timeoutHandler.removeCallbacksAndMessages(null);
			break;

		default:
			LogUtil.info("短信发送，sendFailed");
			if (callback != null) {
				if (!sender.sendTimedOut) {
					callback.onSendFailed(getResultCode());
				}
			}
			sender.timeoutHandler.removeCallbacksAndMessages(null);
			break;
		}
	}

}

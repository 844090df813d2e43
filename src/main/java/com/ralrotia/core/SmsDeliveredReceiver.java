/*
 * Receives the SMS delivery report. On RESULT_OK it passes the stored message to the callback,
 * unless the callback is null or the owning sender has already marked the send as timed out.
 */
package com.ralrotia.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrotia.utils.LogUtil;

class SmsDeliveredReceiver extends BroadcastReceiver {

	final SmsVerifySender.SmsSendCallback callback;
	final String deliveredMessage;
	final SmsVerifySender sender;

	SmsDeliveredReceiver(SmsVerifySender sender, SmsVerifySender.SmsSendCallback callback, String deliveredMessage) {
		this.sender = sender;
		this.callback = callback;
		this.deliveredMessage = deliveredMessage;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (getResultCode() == Activity.RESULT_OK) {
			LogUtil.info("短信送达，deliverySuccess");
			if (callback != null && !sender.sendTimedOut) {
				callback.onDeliverySucceeded(deliveredMessage);
			}
		}
	}
}

/*
 * Sends a verification SMS built by RequestManager and reports the outcome through
 * SmsSendCallback. Error codes are -1 for no usable SIM, -3 for no usable message or a send
 * exception, and -2 for no sent broadcast within 15 s; otherwise the broadcast's own result code
 * is reported. Each call restarts the timeout on a main-thread handler and replaces the previous
 * call's receivers with fresh ones.
 */
package com.ralrotia.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.ralrotia.utils.LogUtil;
import com.ralrotia.utils.Util;

import java.util.List;

/**
 * 处理短信发送相关的逻辑
 * 
 */
public class SmsVerifySender {

	private Context context;
	private RequestManager requestManager;
	/** 最长允许发送短信的时间 */
	private final long timeoutMillis = 15 * 1000;
	/**
	 * 主线程Handler
	 */
	Handler timeoutHandler;

	/**
	 * 短信发送是否超时标识
	 */
	boolean sendTimedOut = false;

	/**
	 * 上次发送时注册的广播接收者
	 */
	private BroadcastReceiver sentReceiver, deliveredReceiver;

	/**
	 * 短信发送或送达回调
	 * 
	 */
	public interface SmsSendCallback {

		/**
		 * 短信发送成功
		 * 
		 * @param message
		 *            短信对应的消息内容
		 */
		void onSendSucceeded(String message);

		/**
		 * 短信发送失败
		 * 
		 * @param errorCode
		 *            错误码
		 */
		void onSendFailed(int errorCode);

		/**
		 * 短信投递成功
		 * 
		 * @param message
		 *            短信对应的消息内容
		 */
		void onDeliverySucceeded(String message);
	}

	public SmsVerifySender(Context context) {
		this.context = context;
		requestManager = new RequestManager(context);
	}

	/**
	 * 发送短信
	 * 
	 * @param callback
	 *            发送结果回调
	 */
	public void sendVerifySms(final SmsSendCallback callback) {
		// 是否有插入SIM卡
		boolean isSIMInst = Util.isSIMCardAvailable(context);

		if (!isSIMInst) {
			LogUtil.info("短信发送，sendFailed,SIM卡不可用");
			if (callback != null) {
				callback.onSendFailed(-1);
			}
			return;
		}

		// 短信
		String[] vsms = requestManager.constructVsignAndMsg();
		// At least two entries are needed: the first is passed back on success, and the second is
		// the SMS body.
		if (vsms == null || vsms.length < 2) {
			if (callback != null) {
				callback.onSendFailed(-3);
			}
			return;
		}
		final String msg = vsms[0];
		String content = vsms[1]; // 要发送的短信内容

		SmsManager smsManager = SmsManager.getDefault();
		// Long bodies are split into parts, and each part is sent to IConfig.smst with the same
		// pending intents.
		List<String> texts = smsManager.divideMessage(content);

		// 发送短信 的意图标记
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);

		// 投递短信的意图标记
		Intent deliverIntent = new Intent("DELIVERED_SMS_ACTION");
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);

		try {
			for (String text : texts) {
				String destNum = IConfig.smst;
				// Reset before sending so an earlier timeout cannot suppress this send's result.
				sendTimedOut = false;
				LogUtil.info("--> send msg: " + text + " -to " + destNum);
				smsManager.sendTextMessage(destNum, null, text, sentPI, deliverPI);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onSendFailed(-3);
			}
			return;
		}

		if (timeoutHandler == null) {
			timeoutHandler = new Handler(Looper.getMainLooper());
		}
		// Clearing first leaves a single pending timeout, so an earlier send's timer cannot fire
		// for this one.
		timeoutHandler.removeCallbacksAndMessages(null);
		timeoutHandler.postDelayed(new SmsTimeoutTask(this, callback), timeoutMillis);

		// 注销上次发送时注册的广播接收者
		if (sentReceiver != null) {
			// Both receivers are registered together, so a non-null sentReceiver means
			// deliveredReceiver is set too and both can be unregistered.
			context.unregisterReceiver(sentReceiver);
			context.unregisterReceiver(deliveredReceiver);
		}
		// The receivers carry msg, the first entry, not the body that was sent.
		sentReceiver = new SmsSentReceiver(this, callback, msg);
		deliveredReceiver = new SmsDeliveredReceiver(this, callback, msg);

		// 注册发送短信的广播接收者
		context.registerReceiver(sentReceiver, new IntentFilter("SENT_SMS_ACTION"));

		// 注册短信送达的广播接收者
		context.registerReceiver(deliveredReceiver, new IntentFilter("DELIVERED_SMS_ACTION"));
	}

}

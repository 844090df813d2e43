/*
 * Sends form-encoded POST requests to the login endpoints and builds signed parameters for payment
 * and SMS verification. The login methods put their fields into a Bundle. Post then appends the
 * app key, encodes the body, optionally shows a progress dialog and does the HTTP work on a new
 * thread. The outcome comes back through the main-thread Handler, so the callbacks and the dialog
 * dismissal run on the UI thread. Both signing helpers use an MD5 hex digest over concatenated
 * fields that include a timestamp.
 */
package com.ralrotia.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ralrotia.utils.Util;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * 与服务器的请求：登录、授权登录，以及支付和短信验证的签名
 */
public class RequestManager {

	private Context context;
	/**
	 * Bound to the main looper, so results posted from worker threads reach the callbacks on the
	 * UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public RequestManager(Context context) {
		this.context = context;
	}

	/**
	 * 帐号密码登录
	 */
	public void loginRequest(String name, String pwd, RequestCallBack callBack, boolean showDialog) {
		Bundle params = new Bundle();
		params.putString("uname", name);
		params.putString("upwd", pwd);
		post(UrlConstants.LOGIN_URL, params, callBack, showDialog);
	}

	/**
	 * 第三方帐号（qq、weixin、weibo）授权登录
	 */
	public void otherLoginRequest(String loginType, HashMap<String, String> params, RequestCallBack callBack, boolean showDialog) {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> param : params.entrySet()) {
			bundle.putString(param.getKey(), param.getValue());
		}
		// Put after the caller's entries, so a caller entry named type is overwritten.
		bundle.putString("type", loginType);
		post(UrlConstants.OTHER_LOGIN_URL, bundle, callBack, showDialog);
	}

	/**
	 * 在后台线程 POST 参数，结果在主线程交给回调
	 * 
	 * @param showDialog
	 *            请求期间是否显示等待框
	 */
	private void post(final String url, Bundle params, final RequestCallBack callBack, boolean showDialog) {
		// Added to every posted request, replacing any appkey the caller supplied.
		params.putString("appkey", Util.getAppKey(context));
		final String body = Util.encodeUrl(params);
		// The dialog is created on the calling thread, so post has to be called from a thread that
		// can show dialogs, such as the UI thread.
		final ProgressDialog dialog = showDialog ? ProgressDialog.show(context, null, "请稍候...") : null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = null;
				String error = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10 * 1000);
					connection.setReadTimeout(10 * 1000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					// The \A delimiter makes next() return the whole response body as one string;
					// an empty body throws here and is handled in the catch like a network
					// failure.
					json = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
				} catch (Exception e) {
					// Every failure, including a 10-second timeout or an HTTP error status that
					// makes getInputStream throw, gives this same fixed message.
					error = "网络连接失败，请稍后重试";
				}
				final String result = json;
				final String message = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (message == null) {
							callBack.onRequestSuccess(result);
						} else {
							callBack.onRequestError(message);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 每个支付请求都带的参数：appkey、时间和签名
	 */
	public static Bundle addCommonParamsOfPay(Context context, Bundle params, String uid, String moid) {
		String appKey = Util.getAppKey(context);
		// Seconds since the epoch. For uid 10001, moid m1 and appkey key1, the signed text is
		// 10001m1 followed by this time and then key1, as the pay test recomputes.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		params.putString("appkey", appKey);
		params.putString("time", time);
		params.putString("sign", md5(uid + moid + time + appKey));
		return params;
	}

	/**
	 * 生成短信验证的签名和短信内容
	 * 
	 * @return {签名, 短信内容}
	 */
	public String[] constructVsignAndMsg() {
		String appKey = Util.getAppKey(context);
		// The sign mixes the app key, this device id and the current milliseconds, so each call
		// gives a new value.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String sign = md5(appKey + androidId + System.currentTimeMillis());
		return new String[] { sign, "YZ#" + appKey + "#" + sign };
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// %032x pads with leading zeros, so the hex string has 32 characters even when the
			// digest starts with zero bytes.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Wraps the checked exceptions of getInstance and getBytes in an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}

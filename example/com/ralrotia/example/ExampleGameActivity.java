/*
 * Sample game screen that drives the SDK: it builds the manager when created, and its login method
 * opens the account flow and starts a payment with fixed item values after each login success,
 * printing every result through a listener tagged with the step's name.
 */
package com.ralrotia.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralrotia.core.AccountSdkManager;
import com.ralrotia.core.SQResultListener;

/**
 * 示例游戏：初始化 SDK，登录，登录后支付，打印各监听器收到的结果
 */
public class ExampleGameActivity extends Activity {

	/**
	 * Assigned in onCreate, so login must not be called before the activity has been created.
	 */
	AccountSdkManager sdk;

	/** 打印收到的结果 */
	static class PrintListener implements SQResultListener {

		final String name;

		PrintListener(String name) {
			this.name = name;
		}

		@Override
		public void onSuccess(Bundle bundle) {
			System.out.println(name + " onSuccess: " + bundle);
		}

		@Override
		public void onFailture(int code, String msg) {
			System.out.println(name + " onFailture: " + code + " " + msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView content = new TextView(this);
		content.setText("示例游戏");
		setContentView(content);
		sdk = new AccountSdkManager(this, "example-game", new PrintListener("init"));
	}

	/** 登录：第一次打开帐号窗口，之后自动登录；登录成功后支付 */
	public void login() {
		sdk.showAccountChangePopup(new PrintListener("login") {
			@Override
			public void onSuccess(Bundle bundle) {
				super.onSuccess(bundle);
				// The order id ends with the current time in milliseconds, so each successful
				// login pays under a different order id.
				sdk.startPay(ExampleGameActivity.this, "order-" + System.currentTimeMillis(), "60钻石", "钻石", "1", "", "role1", "勇士", 10, 6.0f, 10, "", new PrintListener("pay"));
			}
		});
	}
}

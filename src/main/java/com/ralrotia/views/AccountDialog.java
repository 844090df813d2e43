/*
 * Login dialog that reads the typed account and password and posts them through RequestManager
 * while a progress dialog shows. A reply with state 1 stores the uid, name, token and
 * Base64-encoded password, closes the dialog and hands the login to the manager. Any other state
 * shows the server's message. Network or parse failures show a toast, and in every failure case
 * the dialog stays open.
 */
package com.ralrotia.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralrotia.core.AccountSdkManager;
import com.ralrotia.core.RequestCallBack;
import com.ralrotia.core.RequestManager;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.utils.PasswordCodec;
import com.ralrotia.utils.ToastUtil;
import com.ralrotia.utils.Util;

import org.json.JSONObject;

/**
 * 帐号窗口：输入帐号和密码登录
 */
public class AccountDialog extends Dialog {

	private final SQResultListener listener;
	private final AccountSdkManager sdk;
	private EditText accountView;
	private EditText passwordView;

	public AccountDialog(Context context, SQResultListener listener, AccountSdkManager sdk) {
		super(context);
		this.listener = listener;
		this.sdk = sdk;
		setContentView(Util.getIdByName("sy37_account_dialog", "layout", context));
		accountView = findViewById(Util.getIdByName("edit_account", "id", context));
		passwordView = findViewById(Util.getIdByName("edit_password", "id", context));
		findViewById(Util.getIdByName("btn_login", "id", context)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is trimmed but the password is passed as typed, so spaces in the
				// password count.
				login(accountView.getText().toString().trim(), passwordView.getText().toString());
			}
		});
	}

	private void login(String name, final String pwd) {
		// An account of only spaces is empty after the trim, so it is rejected here without
		// sending a request.
		if ("".equals(name) || "".equals(pwd)) {
			ToastUtil.show(getContext(), "请输入正确的帐号和密码。");
			return;
		}
		new RequestManager(getContext()).loginRequest(name, pwd, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String json) {
				try {
					JSONObject result = new JSONObject(json);
					// getInt throws when state is missing, and the catch turns that into the
					// generic login error toast.
					if (result.getInt("state") != 1) {
						ToastUtil.show(getContext(), result.getString("msg"));
						return;
					}
					JSONObject data = result.getJSONObject("data");
					Util.setUserid(getContext(), data.getString("uid"));
					Util.setUsername(getContext(), data.getString("uname"));
					Util.setToken(getContext(), data.getString("token"));
					// The password is stored only after the server has accepted it, so a rejected
					// password never reaches the store here.
					Util.setPassword(getContext(), PasswordCodec.encode(pwd));
					dismiss();
					sdk.notifyLoginSuccess(listener, new Bundle());
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(getContext(), "登录异常，请重新登录");
				}
			}

			@Override
			public void onRequestError(String errorMessage) {
				ToastUtil.show(getContext(), errorMessage);
			}
		}, true);
	}
}

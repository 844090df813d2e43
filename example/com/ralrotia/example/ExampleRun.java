/*
 * Robolectric run of the sample game from start to finish. It starts SignInServer, grants network
 * permission and creates the activity, then logs in through the typed account dialog. It waits for
 * the pay dialog and cancels it, then calls login again and waits until a dialog other than that
 * first pay dialog is the latest one, which it also cancels.
 */
package com.ralrotia.example;

import static com.ralrotia.core.SdkTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.ralrotia.R;
import com.ralrotia.views.PayWebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import signin.SignInServer;

/**
 * 在 Robolectric 中运行示例游戏：启动登录服务替身，在帐号窗口输入 stubs/accounts.txt 的帐号 tester，再自动登录一次
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		SignInServer.start();
		// Granted on the shadow application before the activity is created, so it is in place when
		// the manager is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		ExampleGameActivity game = Robolectric.setupActivity(ExampleGameActivity.class);

		game.login();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_account)).setText("tester");
		((EditText) dialog.findViewById(R.id.edit_password)).setText("123456");
		dialog.findViewById(R.id.btn_login).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof PayWebDialog);
		final Dialog firstPay = ShadowDialog.getLatestDialog();
		firstPay.cancel();

		game.login();
		// The second login has no typed input, so each check advances the main looper by 100 ms to
		// let delayed posts run, until a new dialog has replaced the cancelled pay dialog.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ShadowDialog.getLatestDialog() != firstPay;
		});
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

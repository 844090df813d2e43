/*
 * Shared setup for SDK tests. startGame starts the local sign-in server, grants INTERNET, creates
 * a Robolectric Activity and builds an AccountSdkManager on it. saveAccount stores credentials and
 * awaitLogin waits for the login result; both use game, so startGame must run first.
 */
package com.ralrotia.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ralrotia.utils.PasswordCodec;
import com.ralrotia.utils.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import signin.SignInServer;

/**
 * 测试共用：游戏 Activity 和初始化的 SDK、登录服务替身、等待后台请求
 */
public class SdkTestSupport {

	/** 记录监听器收到的结果 */
	public static class Result implements SQResultListener {
		/**
		 * Stays null until onSuccess runs, and code stays 0 until onFailture runs; later calls
		 * overwrite earlier ones and the failure message is dropped.
		 */
		public Bundle bundle;
		public int code;

		@Override
		public void onSuccess(Bundle bundle) {
			this.bundle = bundle;
		}

		@Override
		public void onFailture(int code, String msg) {
			this.code = code;
		}
	}

	Activity game;
	AccountSdkManager sdk;

	void startGame() throws Exception {
		// start returns early when the server is already running, so each test can call startGame
		// without a port clash.
		SignInServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		game = Robolectric.setupActivity(Activity.class);
		game.setContentView(new FrameLayout(game));
		sdk = new AccountSdkManager(game, "key1", new Result());
	}

	/** 之前登录保存的帐号 */
	void saveAccount(String password) {
		Util.setUsername(game, "tester");
		// The password is stored through PasswordCodec.encode, not as given.
		Util.setPassword(game, PasswordCodec.encode(password));
	}

	/** 等登录请求返回，再等弹窗的 3 秒 */
	void awaitLogin() throws Exception {
		// Login counts as done once the stored token is no longer empty. idleFor then moves the
		// main looper's clock 3 seconds ahead, so posts delayed by up to 3 seconds run without a
		// real wait.
		await(() -> !"".equals(Util.getToken(game)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** 主线程空转，直到条件成立，最多 10 秒 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 500 passes with a 20 ms sleep give the 10-second limit. Each pass idles the main looper
		// so callbacks posted from background threads get run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more after the loop, so a timeout fails the test instead
		// of returning silently.
		assertTrue(done.getAsBoolean());
	}
}

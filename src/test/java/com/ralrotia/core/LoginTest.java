/*
 * Robolectric tests of the login paths: a saved password account, a saved third-party account, an
 * unreachable server, switching account from the popup and typing into the account dialog, plus
 * loading the config. Each test starts the game through the shared support class, then waits for
 * the login result, dialog or toast its path should end in.
 */
package com.ralrotia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrotia.R;
import com.ralrotia.utils.LoginExtraHandler;
import com.ralrotia.utils.PasswordCodec;
import com.ralrotia.utils.Util;
import com.ralrotia.views.AccountDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestSupport {

	/**
	 * Receives the login callbacks; the failure tests expect its bundle to stay null.
	 */
	Result login = new Result();

	@Before
	public void setUp() throws Exception {
		startGame();
	}

	private String popupText(int id) {
		return ((TextView) sdk.changeAccountPopup.getContentView().findViewById(id)).getText().toString();
	}

	/**
	 * Sets up a saved third-party login from a login type and stored oauth fields; the popup is
	 * expected to show the stored nickname.
	 */
	private void saveOauthAccount(String loginType) throws Exception {
		Util.setLoginType(game, loginType);
		LoginExtraHandler.saveOauthInfo("{\"nickname\":\"小明\",\"openid\":\"o1\",\"access_token\":\"t1\"}", game);
	}

	/**
	 * Checks the fallback from the popup: waits for the account dialog, then expects the popup to
	 * be closed and the given text in the latest toast.
	 */
	private void awaitAccountDialog(String toast) throws Exception {
		await(() -> ShadowDialog.getLatestDialog() instanceof AccountDialog);
		assertFalse(sdk.changeAccountPopup.isShowing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void initLoadsSettingsOrFails() {
		assertEquals("key1", Util.getAppKey(game));
		// Both values are copied from the properties asset by the config load that runs in setUp.
		assertEquals("http://127.0.0.1:18937/pay/new", Util.getNewPayUrl(game));
		Result init = new Result();
		// The system assets do not contain sqconfig.properties, so init is expected to get 203,
		// the code SQConfig reports when the config can't be read.
		new AccountSdkManager(new ContextWrapper(game) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets(); // 没有 SDK 的配置文件
			}
		}, "key1", init);
		assertEquals(203, init.code);
	}

	@Test
	public void savedAccountLogsInThroughThePopup() throws Exception {
		saveAccount("123456");
		sdk.autoLoginTimeout = 0; // 回答晚于弹窗的等待时间
		sdk.showAccountChangePopup(login);
		assertEquals("tester", popupText(R.id.text_account));
		assertEquals("正在登录中...", popupText(R.id.textView2));
		awaitLogin();
		assertFalse(sdk.changeAccountPopup.isShowing());
		assertEquals("10001", login.bundle.getString("userid"));
		assertEquals("tester", login.bundle.getString("username"));
		assertEquals(Util.getToken(game), login.bundle.getString("token"));
		assertEquals("http://127.0.0.1:18937/next", login.bundle.getString("nurl"));
		// The saved-account file should now map tester to the Base64 form of the password, the way
		// AccountTools writes it.
		String accounts = new String(Files.readAllBytes(new File(game.getFilesDir(), "sq_accounts").toPath()));
		assertTrue(accounts.contains("tester=" + PasswordCodec.encode("123456")));
	}

	@Test
	public void wrongSavedPasswordOpensTheAccountDialog() throws Exception {
		// A wrong saved password should end in the account dialog with the server's message and no
		// login result.
		saveAccount("wrong");
		sdk.showAccountChangePopup(login);
		awaitAccountDialog("密码错误");
		assertNull(login.bundle);
	}

	@Test
	public void savedThirdPartyAccountLogsIn() throws Exception {
		saveOauthAccount("qq");
		sdk.autoLoginTimeout = 0; // 回答晚于弹窗的等待时间
		sdk.showAccountChangePopup(login);
		assertEquals("小明", popupText(R.id.text_account));
		assertEquals("QQ帐号登录中...", popupText(R.id.textView2));
		awaitLogin();
		assertEquals(Util.getUserid(game), login.bundle.getString("userid"));
		assertEquals(Util.getToken(game), login.bundle.getString("token"));
	}

	@Test
	public void unreachableServerOpensTheAccountDialog() throws Exception {
		saveOauthAccount("weixin");
		// Nothing is expected to listen on port 1, so RequestManager should report its fixed
		// network failure text.
		UrlConstants.setServer("http://127.0.0.1:1");
		sdk.showAccountChangePopup(login);
		awaitAccountDialog("网络连接失败，请稍后重试");
	}

	@Test
	public void changeAccountStopsTheAutoLogin() throws Exception {
		saveAccount("123456");
		sdk.showAccountChangePopup(login);
		// Pressing change account while the saved login is still pending should close the popup,
		// open the account dialog and keep the pending result from arriving.
		sdk.changeAccountPopup.getContentView().findViewById(R.id.btn_changeAccount).performClick();
		assertFalse(sdk.changeAccountPopup.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof AccountDialog);
		awaitLogin();
		assertNull(login.bundle);
	}

	private void typeAndLogin(Dialog dialog, String password) {
		((EditText) dialog.findViewById(R.id.edit_account)).setText("tester");
		((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
		dialog.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void accountDialogLogsInTheTypedAccount() throws Exception {
		sdk.switchAccount(login);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty password is rejected locally with a toast and no request.
		typeAndLogin(dialog, "");
		assertEquals("请输入正确的帐号和密码。", ShadowToast.getTextOfLatestToast());
		// A wrong password should keep the dialog open and show the server's message.
		typeAndLogin(dialog, "bad");
		await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		typeAndLogin(dialog, "123456");
		await(() -> !dialog.isShowing());
		assertEquals("10001", login.bundle.getString("userid"));
		assertEquals(Util.getToken(game), login.bundle.getString("token"));
		// The stored password should decode back to the one that was typed.
		assertEquals("123456", PasswordCodec.decode(Util.getPassword(game)));
	}
}

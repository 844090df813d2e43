/*
 * Robolectric tests for payment, the float ball and the verification SMS. The pay test checks
 * refusal before login and with an empty server id, then the pay URL fields and their MD5 sign,
 * and code 205 on cancel. The float test covers the overlay permission, window info from login,
 * the started service and its removal. The test class is itself the SMS callback and records each
 * event as text, so the whole order can be checked at the end.
 */
package com.ralrotia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.internal.telephony.ISms;
import com.ralrotia.floatView.FloatWindowService;
import com.ralrotia.utils.Util;
import com.ralrotia.views.PayWebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayFloatSmsTest extends SdkTestSupport implements SmsVerifySender.SmsSendCallback {

	@Before
	public void setUp() throws Exception {
		startGame();
	}

	/**
	 * The order values are fixed and only the server id varies, which the empty-id case uses.
	 */
	private Result pay(String serverId) {
		Result pay = new Result();
		sdk.startPay(game, "order1", "60钻石", "钻石", serverId, "ext", "r1", "角色", 10, 6.0f, 10, "m1", pay);
		return pay;
	}

	@Test
	public void payDialogLoadsThePayAddress() throws Exception {
		// 201 is expected before any user is stored and 204 for an empty server id; neither should
		// open a dialog.
		assertEquals(201, pay("s1").code);
		Util.setUserid(game, "10001");
		Util.setUsername(game, "tester");
		Util.setToken(game, "t1");
		assertEquals(204, pay("").code);
		assertNull(ShadowDialog.getLatestDialog());

		Result pay = pay("s1");
		PayWebDialog dialog = (PayWebDialog) ShadowDialog.getLatestDialog();
		WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		Uri address = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		assertEquals("/pay/new", address.getPath());
		assertEquals("order1", address.getQueryParameter("doid"));
		assertEquals("s1", address.getQueryParameter("dsid"));
		assertEquals("6.0", address.getQueryParameter("dmoney"));
		assertEquals("10001", address.getQueryParameter("uid"));
		assertEquals("tester", address.getQueryParameter("uname"));
		assertEquals("t1", address.getQueryParameter("token"));
		// Recomputes the sign as the MD5 of uid, moid, time and appkey in that order, here 10001,
		// m1, the URL time and key1, the same order addCommonParamsOfPay uses.
		byte[] sign = MessageDigest.getInstance("MD5").digest(("10001m1" + address.getQueryParameter("time") + "key1").getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, sign)), address.getQueryParameter("sign"));
		dialog.cancel();
		// Dialog cancel listeners run through a main-looper message, so the looper must idle
		// before the 205 result can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(205, pay.code);
	}

	@Test
	public void loginShowsTheFloatBallAndHideTakesItAway() throws Exception {
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		sdk.showFloatWindow(game);
		// Without overlay permission the call should only show a toast; with permission but no
		// saved window info, no service should start.
		assertEquals("没有悬浮窗权限，请去设置开启", ShadowToast.getTextOfLatestToast());
		ShadowSettings.setCanDrawOverlays(true);
		sdk.showFloatWindow(game); // 还没有登录返回的悬浮窗菜单开关
		assertNull(application.getNextStartedService());

		saveAccount("123456");
		sdk.showAccountChangePopup(new Result());
		awaitLogin();
		Intent started = application.getNextStartedService();
		// Type 1 is expected once a login has stored window info.
		assertEquals(1, started.getIntExtra("float_view_type", 0));
		// The service is run by hand, because Robolectric only records start requests and does not
		// run the service.
		Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
		ShadowWindowManagerImpl windowManager = (ShadowWindowManagerImpl) shadowOf(game.getSystemService(WindowManager.class));
		List<View> views = windowManager.getViews();
		assertTrue(views.get(views.size() - 1) instanceof ImageView);
		sdk.hideFloatWindow();
		// Hiding should remove exactly the ball view and stop the same service component that was
		// started.
		assertEquals(views.size() - 1, windowManager.getViews().size());
		assertEquals(started.getComponent(), application.getNextStoppedService().getComponent());
	}

	/**
	 * Each callback appends one entry, so the list keeps the order of events as well as their
	 * outcomes.
	 */
	final List<String> events = new ArrayList<String>();

	@Override
	public void onSendSucceeded(String message) {
		events.add("sent " + message);
	}

	@Override
	public void onSendFailed(int errorCode) {
		events.add("failed " + errorCode);
	}

	@Override
	public void onDeliverySucceeded(String message) {
		events.add("delivered " + message);
	}

	@Test
	public void verifySmsReportsEachOutcome() throws Exception {
		// 设备的短信服务（拆分短信时要问它），各项回答默认值
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		SmsVerifySender sender = new SmsVerifySender(game);
		// With no SIM, the first send should fail at once with -1, before any message goes out.
		shadowOf(game.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		sender.sendVerifySms(this);
		shadowOf(game.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
		sender.sendVerifySms(this);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(IConfig.smst, sms.getDestinationAddress());
		// Firing the sent and delivery intents with RESULT_OK should add a sent event and a
		// delivered event, both carrying the sign.
		sms.getSentIntent().send(game, Activity.RESULT_OK, null);
		sms.getDeliveryIntent().send(game, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		sender.sendVerifySms(this); // 重发：上次的接收者不再回调
		// Reporting no service should record that error code.
		sms.getSentIntent().send(game, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		shadowOf(Looper.getMainLooper()).idle();
		sender.sendVerifySms(this);
		// Nothing is reported for the last send, so idling 15 seconds lets it time out, which is
		// recorded as -2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

		// The sign is taken from the second event, the first successful send, and must appear in
		// the text of the SMS.
		String sign = events.get(1).substring("sent ".length());
		assertTrue(sms.getText().contains(sign));
		assertEquals("[failed -1, sent " + sign + ", delivered " + sign + ", failed " + SmsManager.RESULT_ERROR_NO_SERVICE + ", failed -2]", events.toString());
	}
}

/*
 * Runs a game SDK's account and payment flow on Android. showAccountChangePopup either opens the
 * account dialog or sends an automatic login with saved credentials or OAuth tokens behind a
 * full-screen popup. The callback classes read the package-private popup, timing and click fields
 * to close that popup, then end in notifyLoginSuccess or handleLoginError. notifyLoginSuccess
 * gives the game userid, username and token and may start the floating-window service. startPay
 * turns order and user fields into a query string for a PayWebDialog, and static flags track open
 * dialogs and enabled features.
 */
package com.ralrotia.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrotia.bean.SQConfig;
import com.ralrotia.floatView.FloatViewConfig;
import com.ralrotia.floatView.FloatViewManager;
import com.ralrotia.floatView.FloatWindowService;
import com.ralrotia.utils.LogUtil;
import com.ralrotia.utils.PasswordCodec;
import com.ralrotia.utils.ToastUtil;
import com.ralrotia.utils.Util;
import com.ralrotia.views.AccountDialog;
import com.ralrotia.views.PayWebDialog;

import java.util.HashMap;

public class AccountSdkManager implements IError {

	private SQConfig sqConfig = null;
	/**
	 * Static and overwritten by each constructor. The login callbacks read it directly, and auto
	 * login casts it to Activity to anchor its popup.
	 */
	public static Context appContext;
	public static boolean autoFloatEnabled = false;
	/**
	 * Inflated on first use and reused afterwards. The login callbacks schedule their dismiss task
	 * only when it is non-null.
	 */
	PopupWindow changeAccountPopup; // 切换账号弹窗
	private TextView accountNameView;
	private Button changeAccountButton;
	/**
	 * 登录结果监听器。
	 */
	public static SQResultListener loginResultListener;
	/**
	 * 支付结果监听器。
	 */
	public static SQResultListener payResultListener;

	public static SQResultListener logoutListener;
	public static SQScreenshotListener screenshotListener;
	private AccountDialog accountDialog;

	/**
	 * 是否自动打开支付码
	 */
	public static boolean payCodeEnabled = false;
	/**
	 * 账号窗口是否显示
	 */
	public static boolean accountDialogShowing = false;
	/**
	 * 支付窗口是否显示
	 */
	public static boolean payDialogShowing = false;
	/**
	 * 通过字段标识是否开启悬浮窗 true 开启 false 关闭
	 */
	public static boolean floatViewEnabled = false;
	/**
	 * 如果此值配置后就不要调用自动登录功能
	 */
	public static boolean autoLoginDisabled = false;
	public static boolean autoLoginAllowed = true;

	/**
	 * Time the popup was shown; the callbacks subtract it from the time of the server reply.
	 */
	long loginStartTime;
	/**
	 * Minimum popup time in ms. A reply after 1200 ms posts the dismiss task with an 1800 ms
	 * delay; a reply after 5000 ms gives max(0, -2000), so the task runs at once.
	 */
	long autoLoginTimeout = 3 * 1000; // 正在登录，等待时间

	/**
	 * Set by ChangeAccountClickListener and reset whenever the popup is shown. When true, the
	 * dismiss tasks close the popup without reporting the automatic login.
	 */
	boolean changeAccountClicked = false;

    public static boolean floatAutoShowAllowed = true;
    public static boolean specialSdkFlag = false;
    /**
     * 构造函数：
     * 
     * @param context
     *            为activity上下文对象。
     * @param gameId
     *            为用于标识游戏的唯一APP key。
     * @param listener
     *            用于获取SQWan.init方法的执行结果。
     * 
     */
	public AccountSdkManager(Context context, String gameId, SQResultListener listener) {
		appContext = context;
		Util.setAppKey(context, gameId);
		if (sqConfig == null) {
			sqConfig = new SQConfig(context, listener);
		}
	}

	/**
	 * 对外登录监听接口
	 */
	public void setLoginResultListener(SQResultListener listener) {
		loginResultListener = listener;
	}

	/**
	 * 对外退出接口
	 */
	public void setLogoutListener(SQResultListener listener) {
		logoutListener = listener;
	}

	/**
	 * 对外截图接口
	 */
	public void setScreenshotListener(SQScreenshotListener listener) {
		screenshotListener = listener;
	}

	/**
	 * Skipping reports success at once with an empty Bundle, which carries no userid or token.
	 */
	public void switchAccount(SQResultListener listener) {
		if (Util.isSkipSQChangeAccountLogin(appContext)) {
			listener.onSuccess(new Bundle());
		} else {
			Util.setLoginType(appContext, "sq");
			showAccountDialog(listener);
		}
	}

	/**
	 * 显示登录窗口
	 * 
	 */
	public void showAccountDialog(SQResultListener listener) {
		// A new dialog is built on every call. accountDialogShowing is cleared only by the dismiss
		// listener attached below.
		accountDialog = new AccountDialog(appContext, listener, this);

		if (!accountDialog.isShowing()) {
			accountDialog.show();
			accountDialogShowing = true;
		}
		accountDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				accountDialogShowing = false;
			}
		});
	}

	/**
	 * 登录
	 */
	public void showAccountChangePopup(final SQResultListener listener) {
		// The call ends when the listener or the app key is missing; code 204 goes out only if a
		// listener exists.
		if (listener == null || Util.getAppKey(appContext) == null) {
			if (listener != null) {
				listener.onFailture(204, "必要参数不能为空");
			}
			return;
		}
		if (appContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			ToastUtil.show(appContext, "请添加网络访问权限");
			return;
		}
		if (changeAccountPopup == null) {
			// 登录提示弹窗
			LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is picked by resource name. Later setText calls on the account and status
			// views are not checked for null, so both layouts need text_account and textView2.
			View popupView = layoutInflater.inflate(Util.getIdByName(Util.getIsSpecialSDK(appContext) ? "sy37_account_change_simple" : "sy37_account_change", "layout", appContext), null);
			changeAccountPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

			changeAccountButton = popupView.findViewById(Util.getIdByName("btn_changeAccount", "id", appContext));
			accountNameView = popupView.findViewById(Util.getIdByName("text_account", "id", appContext));
			loginStatusView = popupView.findViewById(Util.getIdByName("textView2", "id", appContext));
			changeAccountPopup.setContentView(popupView);
			changeAccountPopup.setOutsideTouchable(false);
		}

		if (changeAccountButton != null) {
			changeAccountButton.setOnClickListener(new ChangeAccountClickListener(this, listener));
		}
		String name = "";
		// 如果昵称存在则优先显示昵称，否则显示用户名
		if (TextUtils.isEmpty(Util.getAccountAlias(appContext))) {
			name = Util.getUsername(appContext);
		} else {
			name = Util.getAccountAlias(appContext);
		}
		// AutoLoginCallback stores the password encoded after each success, and this decodes it.
		String pwd = PasswordCodec.decode(Util.getPassword(appContext));

		// Password login needs a non-empty name and password, and auto login must not be disabled.
		// Otherwise login type sq opens the dialog, and any other type tries OAuth with the saved
		// tokens. For example, an empty password with type weixin shows the WeChat status text and
		// sends the OAuth request. When an alias is set, the alias is the name sent to
		// loginWithPassword.
		if ("".equals(name) || "".equals(pwd) || autoLoginDisabled) {
			if ("sq".equals(Util.getLoginType(appContext))) {
				// 显示账号窗口
				showAccountDialog(listener);
			} else {
				// The isShowing check stops a second request while a popup is up. The request goes
				// out before the popup is shown and before loginStartTime is set.
				if (changeAccountPopup != null && !changeAccountPopup.isShowing()) {
					accountNameView.setText(Util.getOauthNickName(appContext));
					if ("qq".equals(Util.getLoginType(appContext))) {
						loginStatusView.setText("QQ帐号登录中...");
					} else if ("weixin".equals(Util.getLoginType(appContext))) {
						loginStatusView.setText("微信帐号登录中...");
					} else if ("weibo".equals(Util.getLoginType(appContext))) {
						loginStatusView.setText("微博帐号登录中...");
					}
					loginWithOauth(listener);
					changeAccountClicked = false;
					changeAccountPopup.showAtLocation(getRootView((Activity) appContext), Gravity.CENTER, 0, 0);
					loginStartTime = System.currentTimeMillis();
				}
			}
		} else {
			if (changeAccountPopup != null && !changeAccountPopup.isShowing()) {
				accountNameView.setText(name);
				loginStatusView.setText("正在登录中...");
				loginWithPassword(name, pwd, listener);
				changeAccountClicked = false;
				changeAccountPopup.showAtLocation(getRootView((Activity) appContext), Gravity.CENTER, 0, 0);
				loginStartTime = System.currentTimeMillis();
			}
		}
	}

	private TextView loginStatusView;

	/**
	 * An empty name or password only shows a toast; the listener is not called.
	 */
	private void loginWithPassword(final String name, final String pwd, final SQResultListener listener) {
		if ("".equals(name) || "".equals(pwd)) {
			ToastUtil.show(appContext, "请输入正确的帐号和密码。");
			return;
		}
		RequestManager requestManager = new RequestManager(appContext);
		// The plain password travels with the callback so it can be stored encoded after the
		// server accepts it.
		requestManager.loginRequest(name, pwd, new AutoLoginCallback(this, pwd, listener), false);
	}

	/**
	 * Failure path for both login callbacks. It closes the popup if it is up, shows the message,
	 * and opens the account dialog with the same listener.
	 */
	void handleLoginError(String msg, SQResultListener listener) {
		if (changeAccountPopup != null && changeAccountPopup.isShowing()) {
			changeAccountPopup.dismiss();
		}
		ToastUtil.show(appContext, msg);
		// 自动登录失败，显示账号窗口
		showAccountDialog(listener);
	}

	private void loginWithOauth(final SQResultListener listener) {
		// 授权登录
		RequestManager requestManager = new RequestManager(appContext);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("openid", Util.getOauthOpenID(appContext));
		params.put("access_token", Util.getOauthAccessToken(appContext));
		params.put("appid", "");
		params.put("code", "");
		params.put("refresh_token", Util.getOauthRefreshToken(appContext));

		requestManager.otherLoginRequest(Util.getLoginType(appContext), params, new OtherLoginCallback(this, listener), false);
	}

	private static View getRootView(Activity context) {
		return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * <p>
	 * 登录成功后，自动回调
	 * <p>
	 */
	public void notifyLoginSuccess(SQResultListener listener, Bundle bundle) {
		// The result depends on the stored token, not on the bundle: an empty token reports 201.
		// Util.getToken must not return null here.
		String userId = Util.getUserid(appContext);
		String username = Util.getUsername(appContext);
		String token = Util.getToken(appContext);
		if (token.equals("")) {
			if (listener != null)
				listener.onFailture(201, "No User Logined");
		} else {
			// With a null bundle, nothing is reported and no float window starts. Otherwise the
			// login fields are added next to the nurl and beta already in the bundle.
			if (listener != null && bundle != null) {
				bundle.putString("userid", userId);
				bundle.putString("username", username);
				bundle.putString("token", token);
				listener.onSuccess(bundle);
				showFloatIfAutoEnabled(appContext);
			}
		}

	}

	/**
	 * 隐藏悬浮窗并停止悬浮窗服务
	 */
	public void hideFloatWindow() {
		try {
			// Exceptions from removing the view or stopping the service are printed and swallowed.
			new FloatViewManager(appContext).removeFloatView(appContext);
			stopFloatService(appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 唤起充值界面
	 */
	public void startPay(Context context, String doId, String dpt, String dcn, String dsid, String dext, String drid, String drname, int drlevel, float dmoney, int dradio, String moid, SQResultListener listener) {
		// Stored statically, then delegated with ig 1 and payUrlFlag 0, so the configured pay URL
		// is used.
		payResultListener = listener;
		startPayInternal(context, doId, dpt, dcn, dsid, dext, drid, drname, drlevel, dmoney, dradio, moid, 1, 0, listener);
	}

	/**
	 * 唤起充值界面
	 */
	public void startPayInternal(Context context, String doId, String dpt, String dcn, String dsid, String dext, String drid, String drname, int drlevel, float dmoney, int dradio, String moid, int ig,
			int payUrlFlag, SQResultListener listener) {
		// 区服ID为空时给用户提示
		boolean isArgsInvalid = listener != null && "".equals(dsid);

		// This check and the token check below apply only when there is a listener. With none, an
		// empty server id or token reaches the payment page.
		if (isArgsInvalid) {
			listener.onFailture(204, "区服ID不能为空");
			return;
		}

		Util.setChangeId(context, "");

		String payUrl = Util.getNewPayUrl(context);
		// Flag 1 forces the fixed URL; any other value keeps the configured one.
		if (payUrlFlag == 1) {
			payUrl = UrlConstants.FIXED_PAY_URL;
		}
		LogUtil.verbose("payUrl: " + payUrl);

		// 先登录
		String token = Util.getToken(context);
		if ("".equals(token) && listener != null) {
			listener.onFailture(201, "尚未登录，请登录");
			return;
		}

		String code = Util.getCodeOfPay(context);
		// Only the exact string "1" enables it; the raw code is still sent as the code parameter.
		payCodeEnabled = "1".equals(code);// 是否在支付界面自动打开支付码

		// 将支付参数存入到Bundle中去
		Bundle params = new Bundle();
		// 将一些公用的参数添加到该bundle中
		params = RequestManager.addCommonParamsOfPay(context, params, Util.getUserid(context), moid);
		params.putString("doid", doId);
		params.putString("token", token);
		params.putString("dpt", dpt);
		params.putString("dcn", dcn);
		params.putString("dsid", dsid + "");
		params.putString("dext", dext);
		params.putString("drname", drname);
		params.putString("drid", drid);
		params.putString("drlevel", drlevel + "");
		params.putString("dmoney", dmoney + "");
		params.putString("dradio", dradio + "");
		params.putString("uid", Util.getUserid(context));
		params.putString("uname", Util.getUsername(context));
		params.putString("moid", moid);
		params.putString("ig", ig + "");
		params.putString("os", 1 + "");
		params.putString("code", code + "");
		params.putString("sversion", "3.5.2");
		params.putString("version", Util.getVersionName(context));
		boolean installed = Util.checkAppInstalled(context, "com.tencent.mm");
		// haswx is 1 when com.tencent.mm is installed, else 0.
		params.putString("haswx", (installed ? 1 : 0) + "");
		params.putString("pway", Util.getPayWay(context));

		// The separator depends on whether a query already exists: a base ending in "pay" gets
		// "?", and one ending in "pay?a=1" gets "&".
		String paymentUrl = payUrl + (payUrl.contains("?") ? "&" : "?") + Util.encodeUrl(params);
		LogUtil.info("code:" + code + "\npaymentUrl:" + payUrl);
		// Checked after the URL is built; a missing permission shows a toast without calling the
		// listener.
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			ToastUtil.show(context, "请添加网络访问权限");
			return;
		}
		// The dismiss listener is set before show, so payDialogShowing is cleared whenever the
		// dialog closes.
		PayWebDialog payWebDialog = new PayWebDialog(context, Util.getIdByName("ContentOverlay", "style", context.getPackageName(), context), paymentUrl, listener);
		payWebDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				payDialogShowing = false;
			}
		});

		if (!payWebDialog.isShowing()) {
			payWebDialog.show();
			payDialogShowing = true;
			payWebDialog.startLoad();
		}
	}

	/**
	 * 显示
	 */
	public void showFloatIfAutoEnabled(Context context) {
		if (SQwan.isAutoShowFloatAfterLogin) {
			showFloatWindow(context);
		}
	}

	public void showFloatWindow(Context context) {
		
		// From API 23, drawing overlays needs user permission; without it nothing is started.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {//23版本开启悬浮窗授权
			if (!Settings.canDrawOverlays(context)) {
				Log.e("sqsdk_m", "悬浮球权限没有开启，无法显示悬浮球");
				Toast.makeText(context, "没有悬浮窗权限，请去设置开启", Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Special-SDK builds use float_view_type 2 and need floatViewEnabled. Others use type 1
		// when any menu item is on.
		if (Util.getIsSpecialSDK(context)) {
			if (floatViewEnabled) {
				Intent service = new Intent(context, FloatWindowService.class);
				service.putExtra("float_view_type", 2);
				context.startService(service);
			}
		} else {
			if (isAnyFloatItemEnabled(context)) {
				Intent service = new Intent(context, FloatWindowService.class);
				service.putExtra("float_view_type", 1);
				context.startService(service);
			}
		}
	}

	/**
	 * True when any of the seven item flags is on.
	 */
	private boolean isAnyFloatItemEnabled(Context context) {
		boolean showUser = FloatViewConfig.isShowUser(context);
		boolean showCard = FloatViewConfig.isShowCard(context);
		boolean showBbs = FloatViewConfig.isShowBbs(context);
		boolean showGl = FloatViewConfig.isShowGl(context);
		boolean showHelp = FloatViewConfig.isShowHelp(context);
		boolean showChange = FloatViewConfig.isShowChange(context);
		boolean showScreenShot = FloatViewConfig.isShowScreenShot(context);

		LogUtil.debug(" isShowUser: " + showUser + " isShowCard: " + showCard + " isShowBbs: " + showBbs + " isShowGl: " + showGl + " isShowHelp: " + showHelp + " isShowChange: " + showChange + " screenShot: " + showScreenShot);
		if (showUser || showCard || showBbs || showGl || showHelp || showChange || showScreenShot) {
			return true;
		}
		return false;
	}

	/**
	 * 关闭悬浮窗服务
	 */
	public void stopFloatService(Context context) {
		context.stopService(new Intent(context, FloatWindowService.class));
	}

}

/*
 * Full-screen WebView dialog for payment. The constructor sets up the view and a cancel hook, and
 * the page loads only when startLoad is called. Cancelling, for example with the back key or
 * cancel(), reports code 205 if a listener was given.
 */
package com.ralrotia.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrotia.core.SQResultListener;

/**
 * 支付窗口：在 WebView 中打开支付页面
 */
public class PayWebDialog extends Dialog {

	private final String url;
	private final WebView webView;

	public PayWebDialog(Context context, int theme, String url, final SQResultListener listener) {
		super(context, theme);
		this.url = url;
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// 用户关闭支付窗口：未支付
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onFailture(205, "支付未完成");
				}
			}
		});
	}

	public void startLoad() {
		webView.loadUrl(url);
	}
}

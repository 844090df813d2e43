/*
 * Runs on the main thread once the minimum popup time is over. It closes the popup and, unless
 * change-account was pressed meanwhile, reports success with nurl and beta.
 */
package com.ralrotia.core;

import android.os.Bundle;

class AutoLoginDismissTask implements Runnable {

	final String nextUrl;
	final AutoLoginCallback callback;

	AutoLoginDismissTask(AutoLoginCallback callback, String nextUrl) {
		this.callback = callback;
		this.nextUrl = nextUrl;
	}

	@Override
	public void run() {
		callback.sdk.changeAccountPopup.dismiss();
		if (!callback.sdk.changeAccountClicked) {
			Bundle bundle = new Bundle();
			bundle.putString("nurl", nextUrl);
			bundle.putString("beta", callback.betaConfig);
			callback.sdk.notifyLoginSuccess(callback.listener, bundle);
		}
	}
}

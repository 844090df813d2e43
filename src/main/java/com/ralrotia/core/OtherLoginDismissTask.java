/*
 * Runs on the main thread after the minimum popup time for an OAuth login. It closes the popup
 * and, unless change-account was pressed, reports success with nurl and beta.
 */
package com.ralrotia.core;

import android.os.Bundle;

class OtherLoginDismissTask implements Runnable {

	final String nextUrl;
	final OtherLoginCallback callback;

	OtherLoginDismissTask(OtherLoginCallback callback, String nextUrl) {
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

/*
 * Handles the popup's change-account button. It flags the click so a pending dismiss task skips
 * reporting success, then closes the popup and opens the account dialog.
 */
package com.ralrotia.core;

import android.view.View;

class ChangeAccountClickListener implements View.OnClickListener {

	final SQResultListener listener;
	final AccountSdkManager sdk;

	ChangeAccountClickListener(AccountSdkManager sdk, SQResultListener listener) {
		this.sdk = sdk;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		sdk.changeAccountClicked = true;
		sdk.changeAccountPopup.dismiss();
		sdk.showAccountDialog(listener);
	}
}

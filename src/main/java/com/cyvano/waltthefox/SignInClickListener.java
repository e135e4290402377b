/*
 * Records -1 as SignInDialog's result, asks the owning GameActivity to sign in, then dismisses the
 * dialog.
 */
package com.cyvano.waltthefox;

import android.view.View;

final class SignInClickListener implements View.OnClickListener {
	final SignInDialog dialog;

	SignInClickListener(SignInDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.result = -1;
		dialog.activity.signIn();
		dialog.dismiss();
	}
}

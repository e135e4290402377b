/*
 * Sets SignInDialog's result to -2 and dismisses it without asking the activity to sign in.
 */
package com.cyvano.waltthefox;

import android.view.View;

final class CancelSignInClickListener implements View.OnClickListener {
	final SignInDialog dialog;

	CancelSignInClickListener(SignInDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.result = -2;
		dialog.dismiss();
	}
}

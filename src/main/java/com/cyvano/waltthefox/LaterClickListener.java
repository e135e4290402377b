/*
 * Stores -3 as the AppGratisDialog result and cancels it; SplashDismissListener treats -3 as
 * Later.
 */
package com.cyvano.waltthefox;

import android.view.View;

final class LaterClickListener implements View.OnClickListener {
	final AppGratisDialog dialog;

	LaterClickListener(AppGratisDialog appGratisDialog) {
		this.dialog = appGratisDialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.result = -3;
		dialog.cancel();
	}
}

/*
 * Marks the AppGratisDialog result as -1, which SplashDismissListener handles by opening a web
 * page, then cancels the dialog.
 */
package com.cyvano.waltthefox;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
	final AppGratisDialog dialog;

	ExitClickListener(AppGratisDialog appGratisDialog) {
		this.dialog = appGratisDialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.result = -1;
		dialog.cancel();
	}
}

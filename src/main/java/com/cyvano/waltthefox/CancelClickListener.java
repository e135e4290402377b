/*
 * Records -2 as the AppGratisDialog result and cancels it, which SplashDismissListener reads as
 * Cancel.
 */
package com.cyvano.waltthefox;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final AppGratisDialog dialog;

	CancelClickListener(AppGratisDialog appGratisDialog) {
		this.dialog = appGratisDialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.result = -2;
		dialog.cancel();
	}
}

/*
 * Sets QuitDialog's result to BUTTON_NEGATIVE and cancels it, the same result QuitDialog records
 * for the back key.
 */
package com.cyvano.waltthefox;

import android.content.DialogInterface;
import android.view.View;

final class NoClickListener implements View.OnClickListener {
	final QuitDialog dialog;
	
	NoClickListener(QuitDialog quitDialog) {
		this.dialog = quitDialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.result = DialogInterface.BUTTON_NEGATIVE;
		dialog.cancel();
	}
}

/*
 * Sets QuitDialog's result to BUTTON_POSITIVE and cancels the dialog, so whatever handles its
 * closing can see that Yes was chosen.
 */
package com.cyvano.waltthefox;

import android.content.DialogInterface;
import android.view.View;

final class YesClickListener implements View.OnClickListener {
	final QuitDialog dialog;
	
	YesClickListener(QuitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.result = DialogInterface.BUTTON_POSITIVE;
		dialog.cancel();
	}
}

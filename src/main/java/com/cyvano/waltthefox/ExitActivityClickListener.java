/*
 * Closes the SplashScreen activity when the dialog button it listens to is pressed, whichever
 * button id is passed.
 */
package com.cyvano.waltthefox;

import android.content.DialogInterface;

final class ExitActivityClickListener implements DialogInterface.OnClickListener {
	final SplashScreen activity;

	ExitActivityClickListener(SplashScreen activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		activity.finish();
	}
}

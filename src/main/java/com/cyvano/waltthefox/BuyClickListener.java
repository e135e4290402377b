/*
 * A dialog click handler that starts a view intent for the store details page of the running app's
 * package, using the held SplashScreen activity both as that package's source and to start the
 * activity.
 */
package com.cyvano.waltthefox;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this game's store page from the unlicensed dialog.
 */
final class BuyClickListener implements DialogInterface.OnClickListener {
	final SplashScreen activity;

	BuyClickListener(SplashScreen activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://market.android.com/details?id=" + activity.getPackageName())));
	}
}

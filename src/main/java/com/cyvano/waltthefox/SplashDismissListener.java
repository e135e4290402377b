/*
 * Acts on the AppGratisDialog's result once it closes. -1 and -3 add one to the counter and -2
 * sets it to -1; each case saves the counter in preferences. -1 then opens a web page, while -2
 * and -3 post the splash timeout task after one second.
 */
package com.cyvano.waltthefox;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class SplashDismissListener implements DialogInterface.OnDismissListener {
	final SplashScreen activity;
	
	SplashDismissListener(SplashScreen activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Any other result, such as the initial 0, matches no case and does nothing.
		switch(((AppGratisDialog)dialog).result) {
			// Open the AppGratis page
			case -1 :
				activity.counter++;
				// commit writes synchronously, so the stored counter matches the field before the
				// browser is launched.
				activity.prefs.edit().putInt("counter", activity.counter).commit();
				Intent gratis = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appgratis.com/download/android/?source=WaltTheFox_2013"));
				activity.startActivity(gratis);
				// This branch returns without posting timeoutTask, so the splash screen does not
				// move on by itself here.
				return;

			// Cancel
			case -2 :
				activity.counter = -1;
				activity.prefs.edit().putInt("counter", activity.counter).commit();
				activity.handler.postDelayed(activity.timeoutTask, 1000);
				break;

			// Later
			case -3 :
				activity.counter++;
				activity.prefs.edit().putInt("counter", activity.counter).commit();
				activity.handler.postDelayed(activity.timeoutTask, 1000);
				break;
		}
	}
}

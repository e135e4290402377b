/*
 * Starts GameActivity from the SplashScreen, adding a fixed string extra to the intent that the
 * started activity can look up.
 */
package com.cyvano.waltthefox;

import android.content.Intent;

final class LaunchGameRunnable implements Runnable {
	final SplashScreen activity;

	LaunchGameRunnable(SplashScreen activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		final Intent lobby = new Intent(activity, GameActivity.class);
		lobby.putExtra("TESSURCAMARCHE", "MAISOUAIMONGARS");
		activity.startActivity(lobby);
	}
}

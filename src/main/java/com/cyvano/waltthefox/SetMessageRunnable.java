/*
 * Sets the SplashScreen status text to a string resource id, packaged as a Runnable so it can be
 * posted to the thread that owns the view.
 */
package com.cyvano.waltthefox;

final class SetMessageRunnable implements Runnable {
	final SplashScreen activity;
	private final int messageId;

	SetMessageRunnable(SplashScreen activity, int messageId) {
		this.activity = activity;
		this.messageId = messageId;
	}

	@Override
	public final void run() {
		activity.statusText.setText(messageId);
	}
}

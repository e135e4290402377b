package com.cyvano.waltthefox;

//Callback from the License Checker to perform the necessary tasks
//based on the activation of the game
final class LicenseCallback implements com.google.android.a.a.m {
	final SplashScreen activity;
	
	LicenseCallback(SplashScreen activity) {
		this.activity = activity;
	}

	@Override
	public final void a() {
		// Skips the work once the activity is closing, to avoid showing UI on a dying activity.
		if(!activity.isFinishing()) {
			SplashScreen.postLicenseResult(activity, R.string.allow);
			// The game starts one second after the result is shown, so the status text can be
			// read.
			activity.handler.postDelayed(activity.timeoutTask, 1000);
		}
	}

	@Override
	public final void b() {
		if(!activity.isFinishing()) {
			SplashScreen.postLicenseResult(activity, R.string.dont_allow);
			activity.showDialog(0);
		}
	}

	@Override
	public final void a(final int errorCode) {
		if(!activity.isFinishing()) {
			// errorText is built but not used; only the generic message is shown.
			String errorText = "" + errorCode;
			SplashScreen.postLicenseResult(activity, R.string.application_error);
			activity.finish();
		}
	}
}

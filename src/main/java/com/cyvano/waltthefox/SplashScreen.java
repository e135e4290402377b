/*
 * Shows the splash layout and starts a license check, whose result LicenseCallback receives and
 * postLicenseResult moves to the UI thread. It offers two dialogs: id 0 for an unlicensed copy,
 * with buy and quit buttons, and any other id for AppGratisDialog.
 */
package com.cyvano.waltthefox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;

public class SplashScreen extends Activity {

	SharedPreferences prefs;
	/**
	 * Read from the "add_appgratis" preferences under "counter", defaulting to 0; AppGratisDialog
	 * changes its skip label once this reaches 4.
	 */
	int counter = 0;
	Runnable timeoutTask;
	Handler handler;

	private com.google.android.a.a.i licenseChecker;
	private com.google.android.a.a.m licenseCallback;

	TextView statusText;

	// hands the license check result over to the UI thread
	static void postLicenseResult(SplashScreen screen, int result) {
		screen.handler.post(new SetMessageRunnable(screen, result));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().format = PixelFormat.RGBA_8888;
		setContentView(R.layout.splash);
		handler = new Handler();
		timeoutTask = new LaunchGameRunnable(this);
		
		prefs = getSharedPreferences("add_appgratis", 0);
		counter = prefs.getInt("counter", 0);
		String deviceId = Settings.Secure
				.getString(getContentResolver(), "android_id");

		statusText = (TextView) findViewById(R.id.connectionStatusText);
		// callback that receives the result of the license check
		licenseCallback = new LicenseCallback(this);

		// Built from the package name and the device's android_id, read just above.
		licenseChecker = new com.google.android.a.a.i(this, new com.google.android.a.a.t(this,
				new com.google.android.a.a.a_2(GameLevel.keyBytes, getPackageName(), deviceId)),
				"YOUR_LICENSE_PUBLIC_KEY");
		statusText.setText(R.string.checking_license);
		licenseChecker.a(licenseCallback);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.unlicensed_dialog_title);
			builder.setMessage(R.string.unlicensed_dialog_body);
			builder.setPositiveButton(R.string.buy_button,
					new BuyClickListener(this));
			builder.setNegativeButton(R.string.quit_button,
					new ExitActivityClickListener(this));
			dialog = builder.create();
		} else {
			dialog = new AppGratisDialog(this, counter);
			dialog.setOnDismissListener(new SplashDismissListener(this));
		}
		return dialog;
	}

	protected void onDestroy() {
		super.onDestroy();
		licenseChecker.a();
	}
}

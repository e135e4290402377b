/*
 * Runs the splash activity under Robolectric while the licence check always refuses, then checks
 * the refusal path: the status text, the unlicensed dialog, and what its buy and quit buttons do.
 */
package com.cyvano.waltthefox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/**
	 * Each test starts here; the status must still read checking after create and switch to
	 * don't-allow only once the main looper idles, because the checker posts its refusal to the
	 * main thread.
	 */
	private SplashScreen refused() {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).create();
		SplashScreen splash = controller.get();
		TextView status = (TextView) splash.findViewById(R.id.connectionStatusText);
		assertEquals(splash.getString(R.string.checking_license), status.getText().toString());
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(splash.getString(R.string.dont_allow), status.getText().toString());
		return splash;
	}

	private AlertDialog dialog() {
		// Robolectric records the latest dialog shown, which after refused() is the unlicensed
		// dialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void theLicenceCheckRefusesAndShowsTheUnlicensedDialog() {
		SplashScreen splash = refused();
		AlertDialog dialog = dialog();
		assertTrue(dialog.isShowing());
		assertEquals(splash.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
		assertEquals(splash.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage().toString());
		// The game is never started.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void buyOpensTheStorePage() {
		SplashScreen splash = refused();
		// The positive button is buy; its effect only shows once the looper idles.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://market.android.com/details?id=com.cyvano.waltthefox", started.getDataString());
	}

	@Test
	public void quitFinishesTheSplash() {
		SplashScreen splash = refused();
		// The negative button is quit, which should finish the activity rather than start another.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}
}

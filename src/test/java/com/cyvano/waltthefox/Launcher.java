/*
 * A Robolectric run that resolves the app's launcher activity through the package manager and
 * takes it through create, then start, resume and visible, printing the connection status text
 * before and after the main looper idles. If the newest dialog is an AlertDialog, it prints that
 * dialog's title, message and both buttons. It then lays out the window at 320 by 470 pixels,
 * draws it into a bitmap with native graphics, and writes it as a PNG under target.
 */
package com.cyvano.waltthefox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: runs the app's launcher activity as Android would and prints what shows.
 * Run with: mvn -B -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/** The host's part: lets MediaPlayer.create open the raw sounds. */
	static void registerMedia() {
		// Every data source reports a 1000 ms duration, so the raw sound files can be opened.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void start() throws Exception {
		registerMedia();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// The first matching activity is used; the run fails if the launcher intent matches
		// nothing.
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		System.out.println("Starting " + launcher.getName());
		// Only create runs here, so the first status line shows the text before the activity
		// starts.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, main).create();
		Activity activity = controller.get();
		TextView status = (TextView) activity.findViewById(R.id.connectionStatusText);
		System.out.println("Status: " + status.getText());
		controller.start().postCreate(null).resume().visible();
		// Idling the main looper runs work posted during start-up, which may change the status or
		// show a dialog.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Status: " + status.getText());

		View root = activity.getWindow().getDecorView();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// This check also covers the case where no dialog was shown.
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			System.out.println("Dialog: " + shadowOf(alert).getTitle());
			System.out.println("        " + shadowOf(alert).getMessage());
			System.out.println("Buttons: [" + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
					+ alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
		// Exact measure specs fix the window size, since there is no display to size it.
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 470);
		Bitmap shot = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/splash.png");
		// The stream is closed even if compressing the image fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}

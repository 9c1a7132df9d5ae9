/*
 * Follows the app's start as a phone would give it and leaves a printout and a screenshot of the
 * last screen.
 */
package com.example.fuvision;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as a phone gives it: Android (here Robolectric) launches the manifest's
 * launcher activity, then each activity that the app asks for in turn. Prints the screen left in
 * front and writes a screenshot of it to target/. Run with `mvn -B test -Dtest=Launch`; add
 * -Dlaunch.account=user:password for a phone on which that account was saved by an earlier login.
 */
public class Launch extends AppTest {

	@Test
	public void start() throws Exception {
		String account = System.getProperty("launch.account", "");
		// Splits at the first colon, so the password may itself contain colons; a value without a
		// colon saves nothing.
		if (account.contains(":")) {
			saveAccount(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity front = null;
		while (intent != null) {
			front = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			long end = System.currentTimeMillis() + 3000;
			// Polls for the next activity the app starts, letting pending work run every 100 ms;
			// if none comes within 3 seconds, the outer loop ends and the current screen is taken
			// as the front one.
			while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
				waitFor(() -> true);
				Thread.sleep(100);
			}
		}
		waitFor(() -> true);
		System.out.println("Screen in front: " + front.getClass().getName());
		View decor = front.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size; quality 100 does not matter for PNG,
		// which is lossless.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File file = new File("target/" + front.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}

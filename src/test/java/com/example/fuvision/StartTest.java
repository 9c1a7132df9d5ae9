/*
 * Starts Activity_start on a fresh phone and on one with a saved account and a cached thumbnail,
 * then checks which screen it opens and what it prepared beforehand.
 */
package com.example.fuvision;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.example.fuvision.activity.Activity_login;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.activity.Activity_start;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.Utils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** The start makes the data folders, loads the cached thumbnails and opens Login or Main. */
public class StartTest extends AppTest {

	@Test
	public void freshPhoneOpensLogin() throws Exception {
		launch(Activity_start.class);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		next(Activity_login.class);
		assertTrue(new File(Configure.LOCAL_DATA_PATH).isDirectory());
		assertTrue(new File(Configure.LOG_PATH).isDirectory());
		assertTrue(new File(Configure.DEVICE_Thumbnail_PATH).isDirectory());
	}

	@Test
	public void savedAccountOpensMainWithCachedThumbnails() throws Exception {
		// The folder is made here because Activity_start, which makes it, has not run yet in this
		// test.
		new File(Configure.DEVICE_Thumbnail_PATH).mkdirs();
		FileOutputStream out = new FileOutputStream(Configure.DEVICE_Thumbnail_PATH + "Thumbnail_CAM-CLOUD-1.png");
		android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.RGB_565)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		saveAccount("demo@example.com", "demo1234");
		launch(Activity_start.class);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Checked before Main is taken, so the entry must come from the start screen's loading of
		// cached files.
		assertNotNull(Utils.devicePreMap.get("CAM-CLOUD-1"));
		next(Activity_main.class);
	}
}

/*
 * Opens a camera's file screens from its row on a logged-in Activity_main and checks them against
 * OnlineService. It covers listing the SD card, playing a recording back in Activity_Replayer,
 * downloading files into Configure.LOCAL_DATA_PATH and the download table, and the notices for a
 * camera with no card or one given as a cloud camera.
 */
package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_Replayer;
import com.example.fuvision.activity.Activity_deviceFile;
import com.example.fuvision.activity.Activity_downloadFile;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.RecordFileEntity;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.TableDownloadFileInfoUtil;
import com.galraro.dse.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import x1.Studio.Core.OnlineService;

/** Playing back and downloading a camera's SD card recordings. */
public class RecordingTest extends AppTest {
	/**
	 * Kept per test instance, so each test logs in once, however many times it calls files().
	 */
	private Activity_main main;

	/** The camera's row on Main (logged in as demo), its files button tapped: the screen it opens. */
	private <T extends Activity> T files(String devid, Class<T> screen) throws Exception {
		if (main == null) {
			saveAccount("demo@example.com", "demo1234");
			main = Robolectric.buildActivity(Activity_main.class).setup().get();
		}
		ListView list = deviceList(main);
		// A fresh row view is built from the adapter for the camera and its files button is
		// clicked, so the list's on-screen rows are not needed.
		list.getAdapter().getView(rowOf(main, devid), null, list).findViewById(R.id.device_fileBtn).performClick();
		// peekNextStartedActivity leaves the intent queued, so next() can still take it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return next(screen);
	}

	@Test
	public void tappedRecordingPlaysBack() throws Exception {
		Activity_deviceFile files = files("CAM-LAN-PLAY", Activity_deviceFile.class);
		ListView list = files.findViewById(R.id.downloadlistview);
		// a LAN camera's card is read page by page (20 a page): all 22 are listed
		waitFor(() -> list.getCount() == 22);
		// OnlineService lists the card in order: page 2 starts at index (2-1)*20 = 20 and ends at
		// min(22, 40) = 22, giving two rows after the first twenty.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("2024-03-04 08:00:00", text(first, R.id.file_time));
		assertEquals("1.50  MB", text(first, R.id.file_size));
		// Position 1 is the second file, and the replayer's intent must carry that file's name.
		list.performItemClick(first, 1, 1);
		Intent intent = shadowOf(app).peekNextStartedActivity();
		assertEquals("20240304083000.avi", intent.getStringExtra("filename"));
		Activity_Replayer replayer;
		Bitmap shown;
		// the stand-in sends no frame while its lock is held: the recording is short
		synchronized (OnlineService.getInstance()) {
			// A recording gets one frame per 131072 bytes by default, at least 10 and at most 100,
			// one every 100 ms; a short file's frames could all be sent before the captured bitmap
			// exists, so the first frame is held back until screen() is in place.
			replayer = next(Activity_Replayer.class);
			View surface = replayer.findViewById(R.id.surfaceView_video);
			shown = screen(replayer, surface.getWidth(), surface.getHeight());
		}
		assertEquals(app.getString(R.string.back), text(replayer, R.id.title_btn_left));
		assertEquals("CAM-LAN-PLAY", text(replayer, R.id.title_txt));
		waitFor(() -> replayer.findViewById(R.id.loading_pb).getVisibility() == View.GONE);
		waitFor(() -> Color.red(shown.getPixel(2, 2)) > 200 && Color.green(shown.getPixel(2, 2)) < 60);
	}

	@Test
	public void filesDownloadPageByPage() throws Exception {
		// a phone whose language writes decimals with a comma
		Locale locale = Locale.getDefault();
		// Locale.setDefault changes the whole JVM, so the finally block restores the default for
		// the tests that run afterwards.
		Locale.setDefault(Locale.GERMANY);
		try {
			downloads();
		} finally {
			Locale.setDefault(locale);
		}
	}

	private void downloads() throws Exception {
		Activity_downloadFile files = files("CAM-LAN-DL", Activity_downloadFile.class);
		ListView list = files.findViewById(R.id.downloadlistview);
		waitFor(() -> list.getCount() == 45);
		// the list lays out its rows at the next frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View first = list.getChildAt(0), second = list.getChildAt(1);
		// The second row is clicked while the first download is running, so it is queued as
		// waiting rather than started.
		first.findViewById(R.id.download_img).performClick();
		second.findViewById(R.id.download_img).performClick();
		assertEquals(files.getString(R.string.waitdownload), text(second, R.id.file_status));
		// the second, still waiting, is cancelled
		second.findViewById(R.id.download_img).performClick();
		assertEquals(files.getString(R.string.undownload), text(second, R.id.file_status));
		// A percentage without a leading zero shows that progress was reported while the download
		// ran, not only at the end.
		waitFor(() -> text(first, R.id.download_progress_text).matches("[1-9]\\d*%"));
		waitFor(() -> files.getString(R.string.alreadydownload).equals(text(first, R.id.file_status)));
		TableDownloadFileInfoUtil done = new TableDownloadFileInfoUtil(app);
		assertTrue(done.query().contains("20240301080000.avi"));
		assertFalse(done.query().contains("20240301082000.avi"));
		String local = done.queryLocalName("20240301080000.avi");
		// OnlineService serves a recording as an AVI cut or padded to the file's listed size, so
		// the saved file must have exactly that size.
		assertEquals(2893824, new File(Configure.LOCAL_DATA_PATH + local).length());
		assertEquals(files.getString(R.string.undownload), text(second, R.id.file_status));
		list.performItemClick(first, 0, 0);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		// The viewer intent must point at the saved file, named as the download table records it.
		assertTrue(view.getData().getPath().endsWith(local));
		// a download whose row is scrolled away is kept as done too
		String third = ((RecordFileEntity) list.getItemAtPosition(2)).getFileName();
		list.getChildAt(2).findViewById(R.id.download_img).performClick();
		// Selecting the last row scrolls row 2 out of view, so its download has to finish without
		// a visible row.
		list.setSelection(44);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(list.getFirstVisiblePosition() > 2);
		waitFor(() -> ((RecordFileEntity) list.getItemAtPosition(2)).getDownloadStatus() == 3);
		assertTrue(done.query().contains(third));
		// the card is formatted meanwhile: the file is no longer served, its row goes back
		OnlineService.getInstance().doWanFormatSD("CAM-LAN-DL");
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View fourth = list.getChildAt(3);
		fourth.findViewById(R.id.download_img).performClick();
		waitFor(() -> files.getString(R.string.undownload).equals(text(fourth, R.id.file_status)));
	}

	@Test
	public void noSdCardAndCloudCameraNotices() throws Exception {
		files("CAM-LAN-NOSD", Activity_downloadFile.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.Toast_noSDcard), ((TextView) notice.findViewById(R.id.dialog_title1)).getText());
		// a cloud camera, given as Main gives it: its files cannot be fetched over the LAN
		DevInfo cloud = new DevInfo();
		cloud.setDevid("CAM-CLOUD-1");
		cloud.setwType(1);
		Activity_downloadFile files = launch(Activity_downloadFile.class,
				new Intent(app, Activity_downloadFile.class).putExtra("devInfo", cloud));
		notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.Toast_notInternet), ((TextView) notice.findViewById(R.id.dialog_title1)).getText());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(files::isFinishing);
	}
}

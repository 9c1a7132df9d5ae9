/*
 * Drives the Album tab of Activity_main under Robolectric against a folder of three JPEG snapshots
 * and two recordings that each test rebuilds, with the recordings' lengths put into the media
 * store. Helpers find a day row in the ListView, the GridView inside it, and the cell whose
 * BitmapEntity carries a given file name. They tap cells or press buttons and then run the main
 * looper once through waitFor, so the fragment's handlers have run before the asserts. openAlbum
 * must run first in every test, because it sets main and album, which all other helpers read.
 */
package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_albumImagePager;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.entity.BitmapEntity;
import com.example.fuvision.fragment.FragmentAlbum;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.TableDownloadFileInfoUtil;
import com.galraro.dse.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The album and its edit mode: Main's Album tab over the photos and videos of the album folder. */
public class AlbumTest extends AppTest {
	/**
	 * Names begin year_month_dayHHMMSS, and the album groups files by that day: P1, V1 and P2 fall
	 * on 2024-01-05, V2 on 2024-01-03 and P3 on 2023-12-31.
	 */
	private static final String P1 = "2024_01_05101010_1111.jpg", V1 = "2024_01_05111111_2222.avi",
			P2 = "2024_01_05121212_3333.jpg", P3 = "2023_12_31235959_4444.jpg", V2 = "2024_01_03090909_5555.avi";
	/**
	 * Both are set by openAlbum; album is the visible child of Main's content view, and every
	 * later lookup searches only inside it.
	 */
	private Activity_main main;
	private View album;

	/** Snapshots and recordings of a camera in the album folder; the phone's media store knows the
	 * recordings' lengths. */
	@Before
	public void albumFolder() throws Exception {
		// Creates the folder on first use, then empties it, so files left by an earlier test add
		// no cells or days.
		File dir = new File(Configure.LOCAL_DATA_PATH);
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		// The selection list is static and outlives activities, so leftovers would show as a
		// nonzero Selected count in the edit tests.
		FragmentAlbum.deleteFileList.clear();
		for (String name : new String[] {P1, P2, P3}) {
			FileOutputStream out = new FileOutputStream(Configure.LOCAL_DATA_PATH + name);
			// A real 200×150 JPEG gives the thumbnail and pager decoders pixels to scale; the
			// pager test later checks for the full 200-pixel width.
			Bitmap.createBitmap(200, 150, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		// Worked lengths: 754900 ms is 754 whole seconds, 12 min 34 s, shown as "12:34"; 3725000
		// ms is 3725 s, 1 h 2 min 5 s, shown as "1:02:05".
		video(V1, 754900);
		video(V2, 3725000);
	}

	/** A recording in the folder, as the media scanner indexed it. */
	private void video(String name, int ms) throws Exception {
		FileOutputStream out = new FileOutputStream(Configure.LOCAL_DATA_PATH + name);
		// The file only has to exist under its name; its length on screen comes from the media
		// store row below.
		out.write(new byte[64]);
		out.close();
		ContentValues media = new ContentValues();
		// TITLE drops an ".avi" suffix, but a ".mov" or ".AVI" name keeps its full text, since
		// replace matches only the exact lower-case ".avi".
		media.put(MediaStore.Video.Media.TITLE, name.replace(".avi", ""));
		media.put(MediaStore.Video.Media.DISPLAY_NAME, name);
		media.put(MediaStore.Video.Media.DURATION, ms);
		app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media);
	}

	/**
	 * Day rows are ordered newest first, cells show lengths only for videos, and tapping a cell
	 * opens a video viewer or the photo pager at the tapped photo.
	 */
	@Test
	public void daysNewestFirstWithLengthsAndPhotosSwipeInPager() throws Exception {
		// A capital .AVI extension, dated 2023-12-31, so it joins P3's day in the last row and not
		// the first.
		String upper = "2023_12_31080000_6666.AVI";
		video(upper, 5000);
		openAlbum();
		assertEquals(Arrays.asList("2024-01-05", "2024-01-03", "2023-12-31"), days());
		// The first day holds P1, V1 and P2; the capital .AVI went to the last row.
		assertEquals(3, grid(0).getCount());
		assertEquals("12:34", text(cell(V1), R.id.file_time_text));
		assertEquals("1:02:05", text(cell(V2), R.id.file_time_text));
		// Photos hide the length text, and videos show the video-type badge.
		assertEquals(View.GONE, cell(P1).findViewById(R.id.file_time_text).getVisibility());
		assertEquals(View.VISIBLE, cell(V1).findViewById(R.id.video_file_type_img).getVisibility());
		// Thumbnails are scaled to a quarter of the display width; this is polled because they are
		// decoded while the looper runs, not at bind time.
		int side = main.getWindowManager().getDefaultDisplay().getWidth() / 4;
		waitFor(() -> {
			ImageView thumb = (ImageView) cell(P3).findViewById(R.id.image);
			return ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == side;
		});

		tap(V1);
		// getNextStartedActivity removes the intent, so the next tap's intent is read on its own.
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("video/*", viewer.getType());
		assertEquals(Uri.fromFile(new File(Configure.LOCAL_DATA_PATH + V1)), viewer.getData());
		// a video whose name ends in capitals opens in the viewer as well
		tap(upper);
		assertEquals("video/*", shadowOf(app).getNextStartedActivity().getType());

		// the day's second photo opens the pager of the day's photos at its place
		List<String> photos = new ArrayList<String>();
		// Keeps grid order and skips V1, so photos holds P1 and P2 in the order the day shows
		// them.
		for (int i = 0; i < grid(0).getCount(); i++) {
			String name = ((BitmapEntity) grid(0).getItemAtPosition(i)).getFileName();
			if (name.endsWith(".jpg")) {
				photos.add(name);
			}
		}
		tap(photos.get(1));
		// peek leaves the intent in place, because next() below takes that same intent to build
		// the pager screen.
		Intent opened = shadowOf(app).peekNextStartedActivity();
		assertEquals(Arrays.asList("file://" + Configure.LOCAL_DATA_PATH + photos.get(0),
				"file://" + Configure.LOCAL_DATA_PATH + photos.get(1)), Arrays.asList(opened.getStringArrayExtra("dataArray")));
		// The pager is built from the intent the album sent, with the day's photos as its pages.
		ViewPager pager = (ViewPager) next(Activity_albumImagePager.class).findViewById(R.id.pager);
		// Page 1 is the tapped photo, the second of the two.
		assertEquals(1, pager.getCurrentItem());
		// Waits until both pages have hidden their loading view and hold the full 200-pixel-wide
		// bitmap; with two photos the pager has exactly two children.
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				BitmapDrawable photo = (BitmapDrawable) ((ImageView) page.findViewById(R.id.image)).getDrawable();
				if (page.findViewById(R.id.loading).getVisibility() != View.GONE
						|| photo == null || photo.getBitmap().getWidth() != 200) {
					return false;
				}
			}
			return pager.getChildCount() == 2;
		});
		// A drag from 1/8 to 7/8 of the width moves left to right, which brings back the previous
		// page, 0.
		swipe(pager, pager.getWidth() / 8f, pager.getWidth() * 7 / 8f);
		assertEquals(0, pager.getCurrentItem());
	}

	/**
	 * Edit mode selects with taps, selects all or none, refuses a photo with a video, deletes
	 * files with their download records, and shares several photos.
	 */
	@Test
	public void editSelectsDeletesWithRecordsAndShares() throws Exception {
		// A download record tied to V1's file name; deleting V1 must delete this row too, which
		// the query below checks by its first value.
		new TableDownloadFileInfoUtil(app).insert("sd0001.avi", "2024-01-05 11:11:11", "64", V1);
		openAlbum();
		TextView count = (TextView) album.findViewById(R.id.downloadselectnumber);
		// The right title button turns edit mode on: the bottom menu and each cell's selection
		// mark appear.
		click(R.id.title_btn_right);
		assertEquals(View.VISIBLE, album.findViewById(R.id.down_menu).getVisibility());
		assertEquals(View.VISIBLE, cell(P3).findViewById(R.id.file_select_img).getVisibility());
		assertEquals("Selected: 0", count.getText().toString());
		// The left title button selects all five files, and a second press clears them.
		click(R.id.title_btn_left);
		assertEquals("Selected: 5", count.getText().toString());
		click(R.id.title_btn_left);
		assertEquals("Selected: 0", count.getText().toString());

		// In edit mode a tap selects the cell instead of opening it.
		tap(V1);
		tap(P3);
		assertEquals("Selected: 2", count.getText().toString());
		// A video together with a photo is refused with a toast, and nothing is started.
		click(R.id.downloadBtn);
		assertEquals(app.getString(R.string.Toast_share_towFile), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app).peekNextStartedActivity() == null);

		// Delete asks first; only the dialog's positive button removes the files.
		album.findViewById(R.id.deleteBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One looper pass so the deletion's results and its toast reach the screen.
		waitFor(() -> true);
		assertFalse(new File(Configure.LOCAL_DATA_PATH + V1).exists());
		assertFalse(new File(Configure.LOCAL_DATA_PATH + P3).exists());
		assertTrue(new File(Configure.LOCAL_DATA_PATH + P1).exists());
		assertFalse(new TableDownloadFileInfoUtil(app).query().contains("sd0001.avi"));
		assertEquals(app.getString(R.string.Toast_delete_succ), ShadowToast.getTextOfLatestToast());
		// 2023-12-31 disappears because P3 was its only file, and the first day keeps only P1 and
		// P2; the count returns to 0.
		assertEquals(Arrays.asList("2024-01-05", "2024-01-03"), days());
		assertEquals(2, grid(0).getCount());
		assertEquals("Selected: 0", count.getText().toString());

		tap(P1);
		tap(P2);
		click(R.id.downloadBtn);
		// The share is wrapped in a chooser, so the real send intent is its EXTRA_INTENT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	/**
	 * Edit mode refuses deleting or sharing nothing and sharing several videos, counts .mov files
	 * as videos, and Done drops the selection.
	 */
	@Test
	public void editRefusesEmptySelectionAndSeveralVideos() throws Exception {
		// Two more recordings on 2023-12-31 whose media store TITLE keeps the .mov suffix.
		String m1 = "2023_12_31080000_6666.mov", m2 = "2023_12_31090000_7777.mov";
		video(m1, 5000);
		video(m2, 5000);
		openAlbum();
		// Edit mode with nothing selected yet.
		click(R.id.title_btn_right);
		click(R.id.deleteBtn);
		assertEquals(app.getString(R.string.Toast_selectfile_empty), ShadowToast.getTextOfLatestToast());
		click(R.id.downloadBtn);
		assertEquals(app.getString(R.string.Toast_selectfile_share), ShadowToast.getTextOfLatestToast());
		tap(V1);
		tap(V2);
		click(R.id.downloadBtn);
		assertEquals(app.getString(R.string.Toast_share_videotoomuch), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app).peekNextStartedActivity() == null);
		// .mov recordings are videos too: one at a time, and not as an image
		tap(V1);
		tap(V2);
		tap(m1);
		tap(m2);
		click(R.id.downloadBtn);
		assertEquals(app.getString(R.string.Toast_share_videotoomuch), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app).peekNextStartedActivity() == null);
		// Deselecting m2 leaves m1 as the single selected video.
		tap(m2);
		click(R.id.downloadBtn);
		assertEquals("*/*", ((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		// Done leaves edit mode and drops the selection
		click(R.id.title_btn_right);
		assertEquals(View.GONE, album.findViewById(R.id.down_menu).getVisibility());
		assertEquals(View.GONE, cell(V1).findViewById(R.id.file_select_img).getVisibility());
		assertTrue(FragmentAlbum.deleteFileList.isEmpty());
	}

	/** Main with a saved account, then its Album tab. */
	private void openAlbum() throws Exception {
		// Main starts with a saved account, as after an earlier login.
		saveAccount("empty@example.com", "empty1234");
		main = launch(Activity_main.class);
		main.findViewById(R.id.menu_album_layout).performClick();
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content);
		// Polls until the Album tab is showing and its list has a day row, since the folder is
		// read while the looper runs; album is reset on each pass, and the last visible child of
		// content wins.
		waitFor(() -> {
			album = null;
			for (int i = 0; i < content.getChildCount(); i++) {
				if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
					album = content.getChildAt(i);
				}
			}
			return album != null && album.findViewById(R.id.listview) != null && list().getChildCount() > 0;
		});
	}

	private ListView list() {
		return (ListView) album.findViewById(R.id.listview);
	}

	private List<String> days() throws Exception {
		// One looper pass first, so the rows reflect the last tap or click.
		waitFor(() -> true);
		List<String> days = new ArrayList<String>();
		// Reads only the day rows that are laid out.
		for (int i = 0; i < list().getChildCount(); i++) {
			days.add(text(list().getChildAt(i), R.id.gridTextView));
		}
		return days;
	}

	/**
	 * row is a child index of the day list, not an adapter position.
	 */
	private GridView grid(int row) {
		return (GridView) list().getChildAt(row).findViewById(R.id.GridView1);
	}

	/** The grid cell that shows the file. */
	private View cell(String name) {
		// Pairs grid child i with adapter item i, which holds while each grid shows from its first
		// item.
		for (int r = 0; r < list().getChildCount(); r++) {
			GridView grid = grid(r);
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (((BitmapEntity) grid.getItemAtPosition(i)).getFileName().equals(name)) {
					return grid.getChildAt(i);
				}
			}
		}
		// Thrown as an AssertionError so a file without a cell fails the test instead of returning
		// null.
		throw new AssertionError("no cell for " + name);
	}

	private void tap(String name) throws Exception {
		View cell = cell(name);
		GridView grid = (GridView) cell.getParent();
		int position = grid.indexOfChild(cell);
		// performItemClick goes through the grid's item-click listener as a finger tap would; the
		// child index serves as the position.
		grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
		waitFor(() -> true);
	}

	private void click(int id) throws Exception {
		album.findViewById(id).performClick();
		waitFor(() -> true);
	}

	/** A finger dragged across the view from x = from to x = to. */
	private void swipe(View v, float from, float to) throws Exception {
		// The whole gesture shares one down time t, as one finger's events do.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Ten MOVE events 10 ms apart: from 60 to 420 on a 480-pixel view, each step adds 36
		// pixels.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		// UP lands at the end point 110 ms after DOWN, finishing the drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
		waitFor(() -> true);
	}
}

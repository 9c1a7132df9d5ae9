/*
 * Drives Activity_player through Robolectric against the shared OnlineService. A camera row on a
 * logged-in Activity_main is tapped, and the intent that tap starts builds the player. Each test
 * then waits for the loading bar to go away before it uses the controls. Checks read what the
 * service really did, through its public getters or by reflection on its private fields
 * (audioCalls, the camera's pan state), and what reached the disk under Configure's folders. The
 * player controller is kept in a field so that leave() can close it both mid-test and after each
 * test, while the main controller is made once per test, on first use.
 */
package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.activity.Activity_player;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.Utils;
import com.galraro.dse.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import x1.Studio.Core.OnlineService;

/** Live video and the player's controls, against the stand-in's cameras. */
public class PlayerTest extends AppTest {
	/**
	 * Built on first use by main(); tapRow calls main() before it reads this field, so main.get()
	 * there never sees null.
	 */
	private ActivityController<Activity_main> main;
	/**
	 * Set by every test that opens a player, so that leave() closes whatever player is open.
	 */
	private ActivityController<Activity_player> player;

	/** Leaving the player closes its video, as the phone's back key would. */
	@After
	public void leave() {
		// The destroyed check lets a test call leave() itself mid-test without this @After call
		// destroying the same activity a second time; pause, stop and destroy run in the order the
		// lifecycle requires.
		if (player != null && !player.get().isDestroyed()) {
			player.pause().stop().destroy();
		}
	}

	/** Main logged in as demo. */
	private Activity_main main() {
		if (main == null) {
			// The account is saved before Main is built, so Main is created with demo's saved
			// login.
			saveAccount("demo@example.com", "demo1234");
			main = Robolectric.buildActivity(Activity_main.class).setup();
		}
		return main.get();
	}

	/** The camera's row tapped on Main: what the app starts, or null. */
	private Intent tapRow(String devid) throws Exception {
		int row = rowOf(main(), devid);
		// Position and id are both the row index, and ListView accepts a null view for this click.
		deviceList(main.get()).performItemClick(null, row, row);
		waitFor(() -> true);
		// getNextStartedActivity removes the intent from the queue, so a later call does not see
		// it again; null means the tap started nothing, as when a password dialog comes first.
		return shadowOf(app).getNextStartedActivity();
	}

	/** The player that the camera's row opens, once its first frame is drawn. */
	private Activity_player play(String devid) throws Exception {
		// Robolectric does not launch started activities by itself, so the intent that Main
		// started is replayed into a fresh controller.
		player = Robolectric.buildActivity(Activity_player.class, tapRow(devid)).setup();
		waitFor(() -> player.get().findViewById(R.id.loading_pb).getVisibility() == View.GONE);
		return player.get();
	}

	private static boolean red(int pixel) {
		// Loose thresholds leave room for the colour loss of RGB_565 frames and for scaling, while
		// still telling red apart from other colours.
		return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
	}

	private static int drawable(Activity_player p, int id) {
		// Robolectric's shadow keeps the resource id that the drawable was loaded from, so icon
		// states are compared by resource id rather than by pixels.
		return shadowOf(((ImageView) p.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A private field of one of the stand-in's objects. */
	@SuppressWarnings("unchecked")
	private static <T> T stub(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, not its superclasses; because the cast
		// is unchecked, a wrong T fails where the value is used, not here.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	private static Set<String> files(String suffix) {
		// File.list gives null when the folder does not exist yet, and the next line turns that
		// into an empty set.
		String[] names = new File(Configure.LOCAL_DATA_PATH).list((d, n) -> n.endsWith(suffix));
		// A new mutable HashSet is returned, so callers may removeAll on it, as the snapshot test
		// does to find the one added file.
		return new HashSet<String>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
	}

	@Test
	public void liveVideoIsDrawnAndItsFirstFrameBecomesTheRowThumbnail() throws Exception {
		// Built without play(), so that screen() is taken before the wait for the loading bar
		// rather than after it.
		player = Robolectric.buildActivity(Activity_player.class, tapRow("CAM-CLOUD-1")).setup();
		// Main is paused as it would be with the player on top, and it is resumed only once the
		// player is gone, before its row is inspected.
		main.pause();
		View surface = player.get().findViewById(R.id.surfaceView_video);
		int w = surface.getLayoutParams().width, h = surface.getLayoutParams().height;
		Bitmap shown = screen(player.get(), w, h);
		waitFor(() -> player.get().findViewById(R.id.loading_pb).getVisibility() == View.GONE);
		// the stand-in's picture has a red block in its top-left corner
		waitFor(() -> red(shown.getPixel(4, 4)) && !red(shown.getPixel(w - 4, h - 4)));
		// Decoding is awaited as well as existence, since the file can exist before it is fully
		// written.
		File thumb = new File(Configure.DEVICE_Thumbnail_PATH + "Thumbnail_CAM-CLOUD-1.png");
		waitFor(() -> thumb.exists() && BitmapFactory.decodeStream(new FileInputStream(thumb)) != null);
		assertTrue(red(BitmapFactory.decodeStream(new FileInputStream(thumb)).getPixel(2, 2)));
		leave();
		main.resume();
		ListView list = deviceList(main.get());
		int row = rowOf(main.get(), "CAM-CLOUD-1");
		ImageView preview = list.getAdapter().getView(row, null, list).findViewById(R.id.device_preImage);
		// assertSame proves that the row shows the very drawable cached in Utils.devicePreMap, not
		// a reloaded copy of the file.
		assertSame(Utils.devicePreMap.get("CAM-CLOUD-1"), preview.getDrawable());
		assertTrue(red(((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(2, 2)));
	}

	/** The HD choice that the settings screen stores makes the player ask for the HD stream. */
	@Test
	public void hdChoiceSelectsTheHdStream() throws Exception {
		File thumb = new File(Configure.DEVICE_Thumbnail_PATH + "Thumbnail_CAM-CLOUD-1.png");
		// Each pass deletes the thumbnail first, so the wait below sees the file written by this
		// pass and not the one left by the previous pass.
		for (String hd : new String[] { "1", "0" }) {
			thumb.delete();
			Utils.setValueToPrefrence(app, "CAM-CLOUD-1HD", hd);
			play("CAM-CLOUD-1");
			waitFor(() -> thumb.exists() && BitmapFactory.decodeStream(new FileInputStream(thumb)) != null);
			// OnlineService sends stream 1 at videoHdWidth (640 unless the data file says
			// otherwise) and any other stream at videoWidth (320), so the thumbnail's width shows
			// which stream the player asked for; a stored "0" must lead to the 640-wide one.
			assertEquals(hd.equals("0") ? 640 : 320, BitmapFactory.decodeStream(new FileInputStream(thumb)).getWidth());
			leave();
		}
	}

	/** Garage's access password changed: the app asks for it; empty and wrong entries are refused. */
	@Test
	public void changedCameraPasswordIsAskedFirst() throws Exception {
		for (String entry : new String[] { "", "garage11", "garage22" }) {
			// Each pass taps the row anew, and the tap must open the password dialog instead of
			// starting the player.
			assertNull(tapRow("CAM-CLOUD-2"));
			// The toast count is taken before the click, so the check below proves one new toast
			// rather than one left over from the previous pass.
			int toasts = ShadowToast.shownToastCount();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) ask.findViewById(R.id.editText)).setText(entry);
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The right password ends the loop; the player is then started later, which is why it
			// is awaited below rather than read at once.
			if (entry.equals("garage22")) {
				break;
			}
			Thread.sleep(800);
			waitFor(() -> true);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(app.getString(R.string.access_dev_error), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		player = Robolectric.buildActivity(Activity_player.class, shadowOf(app).getNextStartedActivity()).setup();
		waitFor(() -> player.get().findViewById(R.id.loading_pb).getVisibility() == View.GONE);
	}

	@Test
	public void controlsAskToPlayFirst() throws Exception {
		// Main and its camera list are loaded before the lock is taken, because OnlineService
		// delivers every callback on one worker thread, and once a frame tick blocks on the lock,
		// that thread delivers nothing else.
		rowOf(main(), "CAM-CLOUD-1");
		// the stand-in sends no frame while its lock is held
		synchronized (OnlineService.getInstance()) {
			player = Robolectric.buildActivity(Activity_player.class, tapRow("CAM-CLOUD-1")).setup();
			// Capture is pressed while no frame has reached the player, so the app must refuse it
			// with the should-play toast.
			player.get().findViewById(R.id.player_capture).performClick();
			assertEquals(app.getString(R.string.Toast_opration_shouldPlayer), ShadowToast.getTextOfLatestToast());
		}
		// OnlineService.capture writes only when it holds a last live frame, and none could be
		// made while the lock was held.
		assertTrue(files(".jpg").isEmpty());
	}

	@Test
	public void snapshotAndRecordingGoToTheAlbumFolder() throws Exception {
		Activity_player p = play("CAM-CLOUD-1");
		// Both sets are taken before acting, so that only the files this test makes are counted.
		Set<String> photos = files(".jpg"), videos = files(".avi");
		p.findViewById(R.id.player_capture).performClick();
		waitFor(() -> app.getString(R.string.Toast_capture_succ).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(photos.size() + 1, files(".jpg").size());
		p.findViewById(R.id.player_record).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.record_flag_img).getVisibility());
		assertEquals(R.drawable.player_record_select, drawable(p, R.id.player_record_img));
		// At the default 10 frames a second (one every 100 ms), half a second records about five
		// frames, besides the one on screen when recording began.
		Thread.sleep(500);
		p.findViewById(R.id.player_record).performClick();
		assertEquals(View.GONE, p.findViewById(R.id.record_flag_img).getVisibility());
		Set<String> added = files(".avi");
		added.removeAll(videos);
		assertEquals(1, added.size());
		// The length bound shows that frames were written, not just an almost empty file.
		assertTrue(new File(Configure.LOCAL_DATA_PATH, added.iterator().next()).length() > 10000);
		// leaving the screen while recording still saves the file
		p.findViewById(R.id.player_record).performClick();
		Thread.sleep(500);
		leave();
		// videos was counted before either recording, so the count must have grown by two.
		assertEquals(videos.size() + 2, files(".avi").size());
	}

	@Test
	public void listenAndTalkExcludeEachOther() throws Exception {
		Activity_player p = play("CAM-CLOUD-1");
		// audioCalls is the live set to which OnlineService adds an id on each listen or talk
		// start and from which it removes the id on close, so its contents show which audio calls
		// are open at each check.
		Set<String> calls = stub(OnlineService.getInstance(), "audioCalls");
		p.findViewById(R.id.player_listen).performClick();
		assertTrue(calls.size() == 1 && calls.iterator().next().startsWith("listen-"));
		assertEquals(R.drawable.player_listen_select, drawable(p, R.id.player_listen_img));
		p.findViewById(R.id.player_h_speak).performClick();
		// The size is still one, now holding a say- id, so starting talk must have closed
		// listening first.
		assertTrue(calls.size() == 1 && calls.iterator().next().startsWith("say-"));
		assertEquals(R.drawable.player_listen, drawable(p, R.id.player_listen_img));
		assertEquals(R.drawable.player_speak_select, drawable(p, R.id.player_speak_img));
		p.findViewById(R.id.player_speak).performClick();
		assertTrue(calls.isEmpty());
		assertEquals(R.drawable.player_speak, drawable(p, R.id.player_speak_img));
	}

	@Test
	public void fisheyeLightSwitchesAndDims() throws Exception {
		Activity_player p = play("CAM-FISH-1");
		OnlineService ons = OnlineService.getInstance();
		SeekBar level = p.findViewById(R.id.lightprogresss);
		assertEquals(View.VISIBLE, level.getVisibility());
		assertEquals(500, level.getProgress());
		assertEquals(View.VISIBLE, p.findViewById(R.id.time_water).getVisibility());
		p.findViewById(R.id.player_light).performClick();
		// getLanSysInfo(209) gives the light settings as OnlineService holds them: the last field
		// of starttime is the on state (1 means on), and lightLevel holds the level and its
		// maximum, so this click must leave the light off.
		assertEquals("starttime=18:00=0;lightLevel=500=1000;", ons.getLanSysInfo(209, "CAM-FISH-1"));
		assertEquals(View.GONE, level.getVisibility());
		assertEquals(R.drawable.player_light_off, drawable(p, R.id.player_light_img));
		p.findViewById(R.id.player_h_light).performClick();
		assertEquals(View.VISIBLE, level.getVisibility());
		// The level goes from 500 up to 503 and then down to 501, so the stored value must follow
		// the bar to the exact unit in both directions; OnlineService's PTZ commands 1 and 2 move
		// it by only one step each.
		level.setProgress(503);
		assertEquals("starttime=18:00=1;lightLevel=503=1000;", ons.getLanSysInfo(209, "CAM-FISH-1"));
		level.setProgress(501);
		assertEquals("starttime=18:00=1;lightLevel=501=1000;", ons.getLanSysInfo(209, "CAM-FISH-1"));
		// the clock stops with the screen
		TextView clock = p.findViewById(R.id.time_water);
		leave();
		// The first pause lets an update that is already due land before the reading; the second
		// pause is long enough that a running clock would have changed.
		Thread.sleep(1100);
		waitFor(() -> true);
		String time = clock.getText().toString();
		Thread.sleep(2100);
		waitFor(() -> true);
		assertEquals(time, clock.getText().toString());
	}

	@Test
	public void flipTurnsThePictureAndTheSpeedIsShown() throws Exception {
		Activity_player p = play("CAM-CLOUD-1");
		View surface = p.findViewById(R.id.surfaceView_video);
		int w = surface.getLayoutParams().width, h = surface.getLayoutParams().height;
		Bitmap shown = screen(p, w, h);
		// The red block must be drawn in place before flipping, so that the wait below sees a
		// change and not just the first frame.
		waitFor(() -> red(shown.getPixel(4, 4)));
		p.findViewById(R.id.player_flip).performClick();
		// OnlineService toggles the camera's flip state on each call, so one click moves the block
		// to the opposite corner and a second click would bring it back.
		waitFor(() -> red(shown.getPixel(w - 4, h - 4)) && !red(shown.getPixel(4, 4)));
		assertEquals(R.drawable.player_flip_select, drawable(p, R.id.player_flip_img));
		// The check wants two decimals and a rate far below the expected one, so jitter in frame
		// timing cannot fail it.
		TextView speed = p.findViewById(R.id.wanSpeed);
		// the stand-in sends 10 frames of 320x240x2 bytes a second: about 1500 KB/S
		waitFor(() -> speed.getText().toString().matches("\\d+\\.\\d\\dKB/S")
				&& Float.parseFloat(speed.getText().toString().replace("KB/S", "")) > 100);
	}

	@Test
	public void flingPansTheCamera() throws Exception {
		Activity_player p = play("CAM-CLOUD-1");
		View ptz = p.findViewById(R.id.ptz_layout);
		long t = SystemClock.uptimeMillis();
		// Down at x 250, then 150 and 50 within 40 ms: a fast leftward fling.
		ptz.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		ptz.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		ptz.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
		// The camera's pan state is read by reflection from OnlineService's data object, looked up
		// by camera id.
		Object camera = ((java.util.Map<?, ?>) stub(stub(OnlineService.getInstance(), "data"), "cameras")).get("CAM-CLOUD-1");
		waitFor(() -> p.findViewById(R.id.ptz_right).getVisibility() == View.VISIBLE);
		// OnlineService takes PTZ commands 1 to 4 as left, right, up and down, so a leftward fling
		// must pan right (2) while the right arrow is shown.
		assertEquals(2, (int) stub(camera, "panDir"));
		waitFor(() -> p.findViewById(R.id.ptz_right).getVisibility() == View.GONE);
		assertEquals(0, (int) stub(camera, "panDir"));
		// Every live frame moves panX by 4 while the direction is 2, and panX is not reset when
		// panning stops, so a nonzero value shows that frames went by during the pan.
		assertNotEquals(0, (int) stub(camera, "panX"));
	}

	@Test
	public void orientationSensorTurnsTheScreen() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sm);
		// The accelerometer is added before the player starts, so the player finds it when it
		// registers its listeners.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		Activity_player p = play("CAM-CLOUD-1");
		// the phone on its side, twice: the second listener notes the pose, the first turns the screen
		for (int i = 0; i < 2; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 9.8f, 0, 0 }).build());
		}
		waitFor(() -> p.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Requesting landscape does not change Robolectric's configuration; the qualifier and
		// configurationChange() apply it, so the player's landscape layout runs.
		RuntimeEnvironment.setQualifiers("+land");
		player.configurationChange();
		assertEquals(View.GONE, p.findViewById(R.id.player_title_bar).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.player_h_operatbtn).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.operation_layout).getVisibility());
		// the picture fills the enlarged surface: its red corner block grows with it
		View surface = p.findViewById(R.id.surfaceView_video);
		int w = surface.getLayoutParams().width, h = surface.getLayoutParams().height;
		Bitmap shown = screen(p, w, h);
		// The block is checked just inside and just outside an eighth of each side: for a 1280x720
		// surface, (156, 86) must be red and (164, 94) must not.
		waitFor(() -> red(shown.getPixel(w / 8 - 4, h / 8 - 4)) && !red(shown.getPixel(w / 8 + 4, h / 8 + 4)));
		for (int i = 0; i < 2; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { -1f, 9.8f, 0 }).build());
		}
		waitFor(() -> p.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		leave();
		// Leaving must unregister every sensor listener the player added.
		assertTrue(sensors.getListeners().isEmpty());
	}
}

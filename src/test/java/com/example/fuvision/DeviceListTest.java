/*
 * Drives Activity_main's device tab against a camera service where account demo has four cloud
 * cameras and three more are found on the LAN, seven rows in all. mainWithList saves the account,
 * starts Main and waits for all seven rows. shown reads the adapter behind the list's header
 * views, row scrolls to a camera's view and finds it by alias, and dialog polls for a showing
 * AlertDialog with a given line. mainCtl keeps Main's controller, so tests can move it through
 * pause, stop, restart and resume as Android does when another screen covers it.
 */
package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_QrCodeCapture;
import com.example.fuvision.activity.Activity_addDevice;
import com.example.fuvision.activity.Activity_login;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.util.HttpUtils;
import com.example.fuvision.util.TableDeviceInfoUtil;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.galraro.dse.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Main screen and device list: list, refresh, add, scan, delete, tabs, update check. */
public class DeviceListTest extends AppTest {
	private static final String USER = "demo@example.com";
	/**
	 * The account's cloud cameras: three come back online and CAM-OFFLINE-1 offline; none of the
	 * LAN cameras belong here.
	 */
	private static final Set<String> CLOUD = set("CAM-CLOUD-1", "CAM-CLOUD-2", "CAM-FISH-1", "CAM-OFFLINE-1");
	/**
	 * Set by startMain and reused by tests that pause, restart or destroy the same Main.
	 */
	private ActivityController<Activity_main> mainCtl;

	private static Set<String> set(String... s) {
		return new HashSet<String>(Arrays.asList(s));
	}

	private Activity_main startMain() {
		mainCtl = Robolectric.buildActivity(Activity_main.class, new Intent(app, Activity_main.class)).setup();
		return mainCtl.get();
	}

	/** Main with demo's saved account, once its cloud and LAN cameras are all listed. */
	private Activity_main mainWithList() throws Exception {
		saveAccount(USER, "demo1234");
		final Activity_main main = startMain();
		// Seven rows are four cloud cameras plus three found on the LAN.
		waitFor(() -> shown(main).size() == 7);
		return main;
	}

	/** The cameras the list shows, top to bottom. */
	private List<DevInfo> shown(Activity_main a) {
		// The wrapped adapter holds only cameras, so indices here are smaller than ListView
		// positions by the header count.
		ListAdapter ad = ((HeaderViewListAdapter) deviceList(a).getAdapter()).getWrappedAdapter();
		List<DevInfo> l = new ArrayList<DevInfo>();
		for (int i = 0; i < ad.getCount(); i++) {
			l.add((DevInfo) ad.getItem(i));
		}
		return l;
	}

	private static Set<String> ids(List<DevInfo> l) {
		Set<String> s = new HashSet<String>();
		for (DevInfo d : l) {
			s.add(d.getDevid());
		}
		return s;
	}

	private Set<String> saved() {
		// The database copy of demo's cloud list, as a set of ids.
		return ids(new TableDeviceInfoUtil(app).query(USER));
	}

	/** The row on screen that shows this camera, scrolled to. */
	private View row(Activity_main a, String devid) throws Exception {
		final ListView lv = deviceList(a);
		final DevInfo d = findIn(shown(a), devid);
		// Adds the header count to turn a camera index into a ListView position, which scrolls the
		// row into view.
		lv.setSelection(shown(a).indexOf(d) + lv.getHeaderViewsCount());
		final View[] found = new View[1];
		waitFor(() -> {
			for (int c = 0; c < lv.getChildCount(); c++) {
				TextView t = (TextView) lv.getChildAt(c).findViewById(R.id.device_name);
				// Matched by alias, so the last laid-out row showing that alias wins.
				if (t != null && d.getAlias().equals(t.getText().toString())) {
					found[0] = lv.getChildAt(c);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static DevInfo findIn(List<DevInfo> l, String devid) {
		for (DevInfo d : l) {
			if (d.getDevid().equals(devid)) {
				return d;
			}
		}
		return null;
	}

	/** The showing notice dialog with this line, once it is there. */
	private AlertDialog dialog(int textId) throws Exception {
		final String s = app.getString(textId);
		final AlertDialog[] d = new AlertDialog[1];
		// The assignment inside the lambda keeps the dialog that satisfied the poll.
		waitFor(() -> (d[0] = findDialog(s)) != null);
		return d[0];
	}

	private static AlertDialog findDialog(String s) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()) {
				// A notice dialog may put its line in either title view, so both are checked.
				for (int id : new int[] { R.id.dialog_title1, R.id.dialog_title2 }) {
					TextView t = (TextView) d.findViewById(id);
					if (t != null && s.equals(t.getText().toString())) {
						return (AlertDialog) d;
					}
				}
			}
		}
		return null;
	}

	private void ok(AlertDialog d) throws Exception {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One looper pass so the button's effect has run before the test reads it.
		waitFor(() -> true);
	}

	/**
	 * Online cloud cameras come first in any order, then the offline one, then the LAN cameras;
	 * the database keeps all four cloud cameras and no LAN one.
	 */
	@Test
	public void listsCloudOnlineThenOfflineThenLanAndKeepsCloudListInDatabase() throws Exception {
		Activity_main main = mainWithList();
		List<DevInfo> l = shown(main);
		assertEquals(set("CAM-CLOUD-1", "CAM-CLOUD-2", "CAM-FISH-1"), ids(l.subList(0, 3)));
		assertEquals("CAM-OFFLINE-1", l.get(3).getDevid());
		assertEquals(set("CAM-LAN-PLAY", "CAM-LAN-DL", "CAM-LAN-NOSD"), ids(l.subList(4, 7)));
		TextView state = (TextView) row(main, "CAM-OFFLINE-1").findViewById(R.id.deviceOnline_text);
		assertEquals(app.getString(R.string.offline), state.getText().toString());
		state = (TextView) row(main, l.get(0).getDevid()).findViewById(R.id.deviceOnline_text);
		assertEquals(app.getString(R.string.online), state.getText().toString());
		// The offline cloud camera is saved too, but no LAN camera.
		assertEquals(CLOUD, saved());
	}

	@Test
	public void nextStartShowsSavedListAndFailedAutoLoginLeadsBackToLogin() throws Exception {
		mainWithList();
		// The first Main is destroyed so the next start is a fresh one, and the changed password
		// makes its automatic login fail.
		mainCtl.pause().stop().destroy();
		saveAccount(USER, "changed-elsewhere");
		Activity_main main = startMain();
		AlertDialog failed = dialog(R.string.notice_auto_login_fail);
		// Login failed, so the cloud cameras come from the database, offline (the one on the LAN may
		// be online already).
		List<DevInfo> cloud = new ArrayList<DevInfo>();
		for (DevInfo d : shown(main)) {
			if (CLOUD.contains(d.getDevid())) {
				cloud.add(d);
				assertTrue(d.getDevid().equals("CAM-FISH-1") || "0".equals(d.getStatus()));
			}
		}
		assertEquals(CLOUD, ids(cloud));
		// OK on the notice opens the login screen and clears the saved user name and that user's
		// saved cameras.
		ok(failed);
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_login.class.getName(), login.getComponent().getClassName());
		assertEquals("", Utils.getValueFromPrefrence(app, "username"));
		assertTrue(saved().isEmpty());
	}

	@Test
	public void pullDownAsksStatesAgainAndRedraws() throws Exception {
		final Activity_main main = mainWithList();
		pullDown((PullToRefreshListView) main.findViewById(R.id.scrollview));
		final Dialog[] loading = new Dialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Keeps the last LoadingDialog that is showing; a dialog that is not showing
				// leaves the previous find in place.
				loading[0] = d instanceof LoadingDialog && d.isShowing() ? d : loading[0];
			}
			return loading[0] != null;
		});
		// Every camera was marked "2" while refreshing; the answers set them back.
		waitFor(() -> !loading[0].isShowing() && "1".equals(findIn(shown(main), "CAM-CLOUD-1").getStatus()));
		List<DevInfo> l = shown(main);
		assertEquals(7, l.size());
		for (DevInfo d : l) {
			// The devid serves as the assertion message, so a failure names the camera.
			assertEquals(d.getDevid(), d.getDevid().equals("CAM-OFFLINE-1") ? "0" : "1", d.getStatus());
		}
		TextView state = (TextView) row(main, l.get(0).getDevid()).findViewById(R.id.deviceOnline_text);
		assertEquals(app.getString(R.string.online), state.getText().toString());
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		// Starts 10 pixels from the top, where the list is scrolled to its top and a downward drag
		// pulls.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// Thirteen MOVE events 50 pixels apart, from 60 to 660, make a 650-pixel drag; all events
		// share time t.
		for (int y = 60; y <= 660; y += 50) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 660, 0));
	}

	/** Add camera screen, opened from the device list's title-bar button. */
	private Activity_addDevice addScreen(Activity_main main) throws Exception {
		main.findViewById(R.id.title_bar).findViewById(R.id.title_btn_right).performClick();
		ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
		// Main asks for the add screen's result under its own REQUEST_CODE, which returned relies
		// on.
		assertEquals(Activity_main.REQUEST_CODE, add.requestCode);
		// Main is paused and stopped, as when the add screen covers it.
		mainCtl.pause().stop();
		return Robolectric.buildActivity(Activity_addDevice.class, add.intent).setup().get();
	}

	private void add(Activity_addDevice a, String alias, String id, String pwd) throws Exception {
		type(a, R.id.device_alias_text, alias);
		type(a, R.id.device_id_text, id);
		type(a, R.id.device_pwd_text, pwd);
		a.findViewById(R.id.addDevice_confirm_Btn).performClick();
		waitFor(() -> true);
	}

	@Test
	public void addCamera() throws Exception {
		final Activity_main main = mainWithList();
		Activity_addDevice a = addScreen(main);
		// An empty id is refused on the spot with a toast, without asking the service.
		add(a, "Shed", "", "add12345");
		assertEquals(app.getString(R.string.addDevice_paramserror), ShadowToast.getTextOfLatestToast());
		// An id the service does not know gets a notice dialog; a known id with the wrong password
		// gets another.
		add(a, "Shed", "CAM-NONE-9", "add12345");
		ok(dialog(R.string.addDevice_nodevice));
		add(a, "Shed", "cam-add-1", "wrong");
		ok(dialog(R.string.access_dev_error));
		// Spaces and lower case still succeed: the camera is listed as CAM-ADD-1.
		add(a, "Shed", " cam-add-1 ", "add12345");
		ok(dialog(R.string.addDevice_succ));
		assertTrue(a.isFinishing());
		returned(main, a);
		waitFor(() -> findIn(shown(main), "CAM-ADD-1") != null);
		DevInfo d = findIn(shown(main), "CAM-ADD-1");
		assertEquals("Shed", d.getAlias());
		assertEquals("1", d.getStatus());
		// The new camera is online, so it sorts above the offline cloud camera.
		assertTrue(shown(main).indexOf(d) < shown(main).indexOf(findIn(shown(main), "CAM-OFFLINE-1")));
		// A camera found on the LAN, offered from its row's warning icon, is shown online at once.
		row(main, "CAM-LAN-PLAY").findViewById(R.id.device_warning).performClick();
		ok(dialog(R.string.add_device_notice));
		mainCtl.pause().stop();
		a = launch(Activity_addDevice.class, shadowOf(main).getNextStartedActivityForResult().intent);
		add(a, "Living room", "CAM-LAN-PLAY", "play1111");
		ok(dialog(R.string.addDevice_succ));
		returned(main, a);
		// The LAN camera keeps its row but now shows the alias given on the form.
		assertEquals("Living room", findIn(shown(main), "CAM-LAN-PLAY").getAlias());
		assertEquals(app.getString(R.string.online), text(row(main, "CAM-LAN-PLAY"), R.id.deviceOnline_text));
	}

	/** Back on Main with the add screen's result, as Android returns there. */
	private void returned(Activity_main main, Activity_addDevice a) {
		// Restart, then the result, then resume: the order in which Android calls onActivityResult
		// between start and resume.
		mainCtl.restart();
		shadowOf(main).receiveResult(new Intent(main, Activity_addDevice.class), shadowOf(a).getResultCode(),
				shadowOf(a).getResultIntent());
		mainCtl.resume();
	}

	@Test
	public void scanQrCodeIntoAddForm() throws Exception {
		Activity_addDevice a = addScreen(mainWithList());
		a.findViewById(R.id.addDevice_qrcode_Btn).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		final Activity_QrCodeCapture c = Robolectric.buildActivity(Activity_QrCodeCapture.class, scan.intent).setup()
				.get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) c.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// Loops over a copy in case a callback adds or removes callbacks; surfaceCreated is what
		// opens the camera and starts its preview.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			cb.surfaceCreated(holder);
		}
		// The scanner keeps its camera in a private field, read here to drive its preview
		// callback.
		Field f = Activity_QrCodeCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		final Camera camera = (Camera) f.get(c);
		assertTrue(shadowOf(camera).isPreviewing());
		// Frames must have the preview's size for the scanner to decode them.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A frame without a code keeps the scanner open; then the camera sees the code.
		final byte[] blank = nv21(null, size.width, size.height);
		final byte[] code = nv21(new QRCodeWriter().encode("CAM-ADD-1", BarcodeFormat.QR_CODE, 240, 240),
				size.width, size.height);
		// A frame with no code gives no result, so the scanner keeps running.
		shadowOf(camera).invokePreviewCallback(blank);
		waitFor(() -> {
			// The code frame is fed on every poll until the scanner finishes, in case decoding
			// takes more than one frame.
			shadowOf(camera).invokePreviewCallback(code);
			return c.isFinishing();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// Hands the scanner's result to the add screen as the answer to its scan request.
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals("CAM-ADD-1", ((EditText) a.findViewById(R.id.device_id_text)).getText().toString());
	}

	/** A preview frame (NV21: luminance rows, then chroma) showing the code in its middle on white. */
	private static byte[] nv21(BitMatrix m, int w, int h) {
		// NV21 is w×h luminance bytes followed by w×h/2 interleaved chroma bytes; a 640×480 frame
		// is 307200 + 153600 = 460800 bytes.
		byte[] b = new byte[w * h * 3 / 2];
		// All luminance set to 255: a white frame.
		Arrays.fill(b, 0, w * h, (byte) 255);
		// Chroma 128 carries no colour, so the frame is plain grey levels.
		Arrays.fill(b, w * h, b.length, (byte) 128);
		if (m != null) {
			// Centres the code: a 240-pixel code in a 640×480 frame starts at left 200, top 120.
			int left = (w - m.getWidth()) / 2;
			int top = (h - m.getHeight()) / 2;
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					if (m.get(x, y)) {
						// A set module becomes black luminance; the chroma stays neutral.
						b[(top + y) * w + left + x] = 0;
					}
				}
			}
		}
		return b;
	}

	@Test
	public void deleteCamera() throws Exception {
		final Activity_main main = mainWithList();
		// An online cloud camera's row reused for a LAN-only camera (no Del while logged in) and for an
		// offline one (no settings): a tap acts on no other camera.
		ListView lv = deviceList(main);
		ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<DevInfo> all = shown(main);
		// A row view built for an online cloud camera, then passed back as convertView so the
		// adapter reuses it.
		View reused = ad.getView(all.indexOf(findIn(all, "CAM-CLOUD-1")), null, lv);
		// Reused for a LAN-only camera, whose remove button must do nothing while logged in.
		ad.getView(all.indexOf(findIn(all, "CAM-LAN-PLAY")), reused, lv).findViewById(R.id.device_removeBtn).performClick();
		// Reused for the offline camera, whose settings must start nothing.
		ad.getView(all.indexOf(findIn(all, "CAM-OFFLINE-1")), reused, lv).findViewById(R.id.device_settingLay).performClick();
		waitFor(() -> true);
		// Neither tap may have opened a delete dialog or started a screen.
		assertNull(findDialog(app.getString(R.string.confrim_delete_device)));
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		row(main, "CAM-OFFLINE-1").findViewById(R.id.device_removeBtn).performClick();
		waitFor(() -> true);
		ok(dialog(R.string.confrim_delete_device));
		assertEquals(app.getString(R.string.delete_device_succ), ShadowToast.getTextOfLatestToast());
		assertNull(findIn(shown(main), "CAM-OFFLINE-1"));
		// The database drops the deleted camera and keeps the other three.
		assertEquals(set("CAM-CLOUD-1", "CAM-CLOUD-2", "CAM-FISH-1"), saved());
		// A camera also on the LAN leaves the account and the database, and stays as a LAN camera.
		row(main, "CAM-FISH-1").findViewById(R.id.device_removeLay).performClick();
		waitFor(() -> true);
		ok(dialog(R.string.confrim_delete_device));
		List<DevInfo> l = shown(main);
		// Six rows remain: two cloud cameras on top and four LAN cameras, CAM-FISH-1 among them.
		assertEquals(6, l.size());
		assertEquals(set("CAM-CLOUD-1", "CAM-CLOUD-2"), ids(l.subList(0, 2)));
		assertTrue(ids(l.subList(2, 6)).contains("CAM-FISH-1"));
		assertEquals(set("CAM-CLOUD-1", "CAM-CLOUD-2"), saved());
	}

	/** The title of the tab on screen. */
	private static String shownTab(Activity_main main) {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content);
		String title = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			if (v.getVisibility() == View.VISIBLE) {
				// Fails if more than one tab is visible at once.
				assertNull("two tabs shown", title);
				title = ((TextView) v.findViewById(R.id.title_txt)).getText().toString();
			}
		}
		return title;
	}

	@Test
	public void tabsSwitchAndFirstBackPressOnlyWarns() throws Exception {
		Activity_main main = mainWithList();
		// Each tab button with the title its page must show; the list ends on the device tab,
		// where the test began.
		int[][] tabs = { { R.id.menu_album_layout, R.string.fragment2_title },
				{ R.id.menu_event_layout, R.string.fragment3_title }, { R.id.menu_more_layout, R.string.fragment4_title },
				{ R.id.menu_device_layout, R.string.fragment1_title } };
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			waitFor(() -> true);
			assertEquals(app.getString(tab[1]), shownTab(main));
		}
		// One press only: a second one within 2 s ends the process.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first press only shows the warning toast, and Main keeps running.
		assertEquals(app.getString(R.string.double_click_to_out), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	/** Waits until Main's version check has had its answer. */
	private void versionChecked() throws Exception {
		// Joins any running thread of Main's version-check class, waiting at most 8 s for each.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("$checkVersionThead")) {
				t.join(8000);
			}
		}
		// Delivers the answer that the thread posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateDialogOnlyForAnotherVersion() throws Exception {
		saveAccount(USER, "demo1234");
		// The installed version name, kept so it can be put back later.
		String installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The stand-in's update server names 1.1 as the latest version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		startMain();
		versionChecked();
		// The installed version equals the latest, so no update is offered.
		assertNull(findDialog(app.getString(R.string.version_update)));
		mainCtl.pause().stop().destroy();

		// The original version name is back for the next two starts.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = installed;
		// No answer from the update server: nothing to offer.
		String server = HttpUtils.CheckVersion;
		// Nothing listens on port 1 of the local host, so the check gets no answer.
		HttpUtils.CheckVersion = "http://127.0.0.1:1/VersionControl/";
		try {
			startMain();
			versionChecked();
		} finally {
			// The address is a static field, so it is restored even if the start throws, or later
			// tests would check against it.
			HttpUtils.CheckVersion = server;
		}
		assertNull(findDialog(app.getString(R.string.version_update)));
		mainCtl.pause().stop().destroy();

		startMain();
		versionChecked();
		// The installed version differs from 1.1, so the dialog appears, and its OK opens the
		// app's store page.
		ok(dialog(R.string.version_update));
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("play.google.com", store.getData().getHost());
	}
}

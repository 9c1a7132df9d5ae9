/*
 * Tests how alarms become stored events and how the Events tab of Main shows them. Alarms are
 * pushed into Main's two service callbacks from a thread of their own, and the tests then check
 * the event table (TableDeviceEventUtil), the tab's list and the posted notifications. rows skips
 * the pull-down header at position 0, and names turns rows into one string of device names with *
 * marking selected rows, so a whole list state compares at once. pull fakes a drag down the list
 * to reload it. Edit mode is driven from the event title bar: the right button enters it, leaves
 * it or deletes the selection, and the left button selects all or none.
 */
package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.entity.EventInfo;
import com.example.fuvision.fragment.FragmentEvent;
import com.example.fuvision.util.TableDeviceEventUtil;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.galraro.dse.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import x1.Studio.Core.OnlineService;

/** Camera alarms kept as events, the Events tab, and its edit mode. */
public class EventTest extends AppTest {

	private Activity_main main() {
		saveAccount("demo@example.com", "demo1234");
		return launch(Activity_main.class);
	}

	/** An alarm arriving as the service sends it, on the service's thread: ComData 107 or LAN 302. */
	private static void alarm(final Activity_main main, final String text, final boolean lan) throws Exception {
		// The callback runs on its own thread, which is joined, so the callback has returned
		// before the test goes on, and anything it posts to the main thread is posted as from a
		// foreign thread.
		Thread t = new Thread(() -> {
			if (lan) {
				main.OnCallbackFunForLanDate("302", text, 0, 0, 0, "");
			} else {
				// The length passed is that of the text itself.
				main.OnCallbackFunForComData(107, 0, text.length(), text);
			}
		});
		t.start();
		t.join();
	}

	private void click(View v) throws Exception {
		v.performClick();
		// waitFor on a condition that already holds, so that pending work can run after the click.
		waitFor(() -> true);
	}

	private ListView eventsTab(Activity_main main) throws Exception {
		click(main.findViewById(R.id.menu_event_layout));
		return (ListView) main.findViewById(R.id.eventlistview);
	}

	/** The rows shown, below the pull-down header. */
	private static List<EventInfo> rows(ListView lv) {
		List<EventInfo> rows = new ArrayList<EventInfo>();
		// Starts at 1 because position 0 is the pull-down header.
		for (int i = 1; i < lv.getCount(); i++) {
			rows.add((EventInfo) lv.getItemAtPosition(i));
		}
		return rows;
	}

	private static String names(List<EventInfo> rows) {
		StringBuilder sb = new StringBuilder();
		for (EventInfo e : rows) {
			// A * follows each selected name, for example "Front door* Garage Hall*".
			sb.append(e.getDevName()).append(e.isSelect() ? "*" : "").append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void alarmsStoredOncePerCameraAndTimeNewestFirst() throws Exception {
		Activity_main main = main();
		// Waits until the clock is early in a second, so the two identical Front door alarms and
		// the Hall alarm share one second, and after the one-second sleep Garage has a later time.
		while (System.currentTimeMillis() % 1000 > 300) {
			Thread.sleep(20);
		}
		alarm(main, "Front door;CAM-CLOUD-1;motion;", false);
		alarm(main, "Front door;CAM-CLOUD-1;motion;", false);
		alarm(main, "Hall;CAM-FISH-1;motion;", true);
		Thread.sleep(1000);
		alarm(main, "Garage;CAM-CLOUD-2;motion;", false);
		List<EventInfo> rows = rows(eventsTab(main));
		// Three rows, because the repeated Front door alarm is stored only once; Garage is newest
		// and comes first, and Front door and Hall share a time, so either order is accepted.
		assertEquals(3, rows.size());
		assertEquals("Garage", rows.get(0).getDevName());
		assertTrue(names(rows).matches("Garage (Front door Hall|Hall Front door)"));
		assertTrue(rows.get(0).getEventTime().compareTo(rows.get(1).getEventTime()) > 0);
	}

	@Test
	public void notificationOnlyWhileSwitchOn() throws Exception {
		Activity_main main = main();
		click(main.findViewById(R.id.menu_more_layout));
		View notify = main.findViewById(R.id.switch_openMessageNotify);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The phone's default notification sound, which the host lacks.
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// A 500 ms duration lets ShadowMediaPlayer prepare the sound, which it cannot do for a
		// data source it has no media info for.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
		alarm(main, "Front door;CAM-CLOUD-1;motion;", false);
		// The switch starts off, so no notification is posted; switched on, the next alarm posts
		// one with the motion-event ticker; switched off again, the preference is NO and the LAN
		// alarm posts nothing.
		assertEquals(0, shadowOf(nm).size());
		click(notify);
		alarm(main, "Garage;CAM-CLOUD-2;motion;", false);
		assertEquals(1, shadowOf(nm).size());
		assertEquals(app.getString(R.string.moveevent_alarm),
				shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		nm.cancelAll();
		click(notify);
		assertEquals("NO", Utils.getValueFromPrefrence(app, "MessageNotify"));
		alarm(main, "Hall;CAM-FISH-1;motion;", true);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void pullingReloads() throws Exception {
		Activity_main main = main();
		final ListView lv = eventsTab(main);
		// A motion-detecting camera raises an alarm once its live video runs.
		OnlineService ons = OnlineService.getInstance();
		String call = ons.callWanVideo("CAM-CLOUD-1", "H264", 1, 0);
		final TableDeviceEventUtil db = new TableDeviceEventUtil(app);
		// The alarm reaches the table while the open tab's list stays empty; only the pull below
		// reloads it.
		waitFor(() -> db.query().size() == 1);
		ons.closeWanVideo("CAM-CLOUD-1", call);
		assertEquals(0, rows(lv).size());
		pull(lv);
		waitFor(() -> rows(lv).size() == 1);
		assertEquals("Front door", rows(lv).get(0).getDevName());
	}

	private static void pull(ListView lv) {
		// Down at y=10, a move to y=400 50 ms later, then up at y=400, all at x=100: a 390-pixel
		// drag down the list.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 10, 400, 400 };
		for (int i = 0; i < actions.length; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	@Test
	public void selectAllNoneDelete() throws Exception {
		TableDeviceEventUtil db = new TableDeviceEventUtil(app);
		// Stored before Main starts, at 08:00, 09:00 and 10:00 on one day, so the tab lists them
		// newest first: Front door, Garage, Hall.
		for (String[] e : new String[][] { { "Hall", "08" }, { "Garage", "09" }, { "Front door", "10" } }) {
			EventInfo info = new EventInfo();
			info.setDevName(e[0]);
			info.setEventTime("2024-03-01 " + e[1] + ":00:00");
			info.setEventType("1");
			db.insert(info);
		}
		Activity_main main = main();
		ListView lv = eventsTab(main);
		View bar = main.findViewById(R.id.event_title_bar);
		View left = bar.findViewById(R.id.title_btn_left);
		View right = bar.findViewById(R.id.title_btn_right);
		// Done with nothing selected only leaves edit mode.
		click(right);
		// The first right click enters edit mode; the second, with nothing selected, leaves it.
		click(right);
		assertFalse(FragmentEvent.isShowSelect);
		click(right);
		// The first left click selects every row and the second clears them all.
		click(left);
		assertEquals("Front door* Garage* Hall*", names(rows(lv)));
		click(left);
		assertEquals("Front door Garage Hall", names(rows(lv)));
		// Positions 1 and 3, counted with the header, select Front door and Hall.
		lv.performItemClick(null, 1, 0);
		lv.performItemClick(null, 3, 0);
		assertEquals("Front door* Garage Hall*", names(rows(lv)));
		click(right);
		// Confirms the delete dialog that the right click opened while rows were selected.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// While the rows are deleted the list view may draw: its adapter keeps the count it knows.
		while (!(ShadowDialog.getLatestDialog() instanceof LoadingDialog)) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The rows are deleted off the main thread; this waits up to 8 seconds for the table to
		// hold one row, then checks that the view and its adapter still agree on the count.
		for (long end = System.currentTimeMillis() + 8000; db.query().size() > 1 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		final String done = app.getString(R.string.delete_device_succ);
		waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Garage", names(rows(lv)));
		assertEquals("Garage", names(db.query()));
		// A reload while editing drops the selection: Done then only leaves edit mode.
		lv.performItemClick(null, 1, 0);
		pull(lv);
		waitFor(() -> "Garage".equals(names(rows(lv))));
		click(right);
		assertFalse(FragmentEvent.isShowSelect);
	}
}

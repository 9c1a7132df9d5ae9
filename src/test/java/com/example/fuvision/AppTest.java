/*
 * Base for the app's Robolectric tests. Before each test it takes the application, gives the Wi-Fi
 * manager a DHCP gateway, and resets static singletons and flags so no state carries over between
 * tests. Subclasses build activities through their whole start with launch or next, run the main
 * looper with waitFor until background work has posted its results, and read screens with the
 * text, deviceList and rowOf helpers. screen swaps an activity's surface holder for a proxy that
 * draws into a Bitmap, so a test can inspect drawn frames, which native graphics mode makes real
 * pixels.
 */
package com.example.fuvision;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.entity.DevInfo;
import com.galraro.dse.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DownloadManager;
import com.example.fuvision.util.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import x1.Studio.Core.OnlineService;

/**
 * What every test of the app shares: the phone's part that Robolectric lacks, a fresh camera
 * service and database, and the ways a user moves through the screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	/**
	 * Set in phone before each test; subclasses use it for strings, preferences, the content
	 * resolver and shadowOf(app).
	 */
	protected Application app;

	@Before
	public void phone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0101A8C0; // 192.168.1.1
		// The shadow Wi-Fi manager returns this DhcpInfo, so app code reading the gateway gets an
		// address instead of zero.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		// Without these resets a singleton from an earlier test would keep its connection or open
		// database.
		clearStatic(OnlineService.class);
		// Loaded by name because DatabaseHelper is not imported here; clearing its instance makes
		// the next getInstance open the database afresh.
		clearStatic(Class.forName("com.example.fuvision.util.DatabaseHelper"));
		clearStatic(DownloadManager.class);
		// Static flags reset to their starting values, so LAN setup and login state begin unset in
		// every test.
		Constants.isInitLan = false;
		Activity_main.isLogin = "";
		Utils.devicePreMap.clear();
	}

	/** Drops a singleton, so that the next getInstance makes a new one. */
	private static void clearStatic(Class<?> owner) throws Exception {
		for (Field f : owner.getDeclaredFields()) {
			// Clears only static fields whose declared type is exactly owner, so other static
			// fields keep their values.
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == owner) {
				f.setAccessible(true);
				// The null receiver is how reflection writes a static field.
				f.set(null, null);
			}
		}
	}

	/** An account saved as a login leaves it. */
	protected void saveAccount(String user, String pwd) {
		Utils.setValueToPrefrence(app, "username", user);
		Utils.setValueToPrefrence(app, "userpwd", pwd);
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup runs create, start, postCreate and resume and makes the window visible, as a
		// launch from the home screen would.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(app, cls));
	}

	/** The activity that the app asked for last, started as Android would start it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> expected) throws Exception {
		// Removes the intent from the queue, so a second call sees the activity started after it.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		// The class from the intent must be expected or a subclass of it; this also makes the
		// unchecked cast below hold.
		assertTrue("started " + cls.getName(), expected.isAssignableFrom(cls));
		return (T) Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds: the app's threads and the service's
	 * callbacks run on their own threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// An 8-second deadline, measured on the wall clock since the app's threads run in real
		// time.
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			// The looper runs before the first check, so waitFor(() -> true) means run the pending
			// main-thread work exactly once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Fails the test rather than looping forever when the condition never holds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives background threads time to post before the next pass.
			Thread.sleep(20);
		}
	}

	/** Main's device list (FragmentDevice's pull-to-refresh list). */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected ListView deviceList(Activity_main main) {
		// The pull-to-refresh view wraps a plain ListView; its adapter counts header views.
		return ((PullToRefreshListView) main.findViewById(R.id.scrollview)).getRefreshableView();
	}

	/** The list position of the camera's row, once the camera is listed online. */
	protected int rowOf(Activity_main main, String devid) throws Exception {
		ListView list = deviceList(main);
		// A one-element array because the lambda can only capture effectively final locals.
		int[] at = { -1 };
		waitFor(() -> {
			// Positions are counted over the list's own adapter, headers included, so the result
			// is a ListView position; header items fail the instanceof check.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object o = list.getAdapter().getItem(i);
				if (o instanceof DevInfo && devid.equals(((DevInfo) o).getDevid()) && "1".equals(((DevInfo) o).getStatus())) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		return at[0];
	}

	/** What a video screen draws on its surface (its mSurfaceHolder): Robolectric's surface has no canvas. */
	protected Bitmap screen(Activity activity, int width, int height) throws Exception {
		Field f = activity.getClass().getDeclaredField("mSurfaceHolder");
		f.setAccessible(true);
		SurfaceHolder real = (SurfaceHolder) f.get(activity);
		Bitmap shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Any lockCanvas overload returns a Canvas over shown, unlockCanvasAndPost does nothing,
		// and every other call reaches the real holder, so callbacks and size queries keep
		// working; only this field is swapped, so a holder the activity keeps elsewhere still
		// draws to the real surface.
		f.set(activity, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, m, args) -> m.getName().equals("lockCanvas") ? new Canvas(shown)
						: m.getName().equals("unlockCanvasAndPost") ? null : m.invoke(real, args)));
		// The bitmap keeps whatever was drawn last; read it after waitFor has let the activity
		// draw.
		return shown;
	}
}

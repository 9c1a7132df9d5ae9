/*
 * Drives each camera settings screen through Robolectric the way a user reaches it. Main is
 * started once per test instance with a saved account, and the test waits for the camera's row in
 * Main's device list. It clicks that row's settings button, then clicks a row of the settings
 * screen to open a sub-screen. Pickers are started for a result, so pick builds the picker from
 * the captured intent, clicks a row and hands the result back to the caller. Saves are judged by
 * the title of the latest dialog or by the latest toast, and what a save sent is read back from
 * OnlineService by info code and device id.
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_SelectItem;
import com.example.fuvision.activity.Activity_deviceSetting;
import com.example.fuvision.activity.Activity_device_alarm;
import com.example.fuvision.activity.Activity_device_email;
import com.example.fuvision.activity.Activity_device_ftp;
import com.example.fuvision.activity.Activity_device_pwd;
import com.example.fuvision.activity.Activity_device_record;
import com.example.fuvision.activity.Activity_device_system;
import com.example.fuvision.activity.Activity_device_wifi;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.util.Utils;
import com.galraro.dse.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import x1.Studio.Core.OnlineService;

/** The camera settings screens, opened from a camera's settings as its device row opens them. */
public class DeviceSettingTest extends AppTest {

	/**
	 * Created on first use by listed and reused for the rest of the test, so every settings screen
	 * comes from the same device list, and a rename result handed to Main shows up in it.
	 */
	private Activity_main main;

	/** Main (started once, with demo's saved account), once its device list shows the camera; gives its position. */
	private int listed(String devid) throws Exception {
		// Only the first call saves the account and starts Main; later calls in the same test only
		// wait again for the row.
		if (main == null) {
			saveAccount("demo@example.com", "demo1234");
			main = Robolectric.buildActivity(Activity_main.class, new Intent(app, Activity_main.class)).setup().get();
		}
		// The list fills only once the account's devices arrive, so the position is polled until
		// it is no longer -1; it is then computed again because waitFor keeps no result.
		waitFor(() -> position(devid) >= 0);
		return position(devid);
	}

	private ListAdapter devices() {
		// The list has header or footer views, so its adapter is a HeaderViewListAdapter; the
		// wrapped adapter counts positions without them, and position, getItem and getView below
		// all use those positions.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private ListView list() {
		return deviceList(main);
	}

	/**
	 * Linear scan with an exact id match; gives -1 while the camera is not listed.
	 */
	private int position(String devid) {
		for (int i = 0; i < devices().getCount(); i++) {
			if (((DevInfo) devices().getItem(i)).getDevid().equals(devid)) {
				return i;
			}
		}
		return -1;
	}

	/** A camera's settings, opened by its device row's settings button. */
	private Activity_deviceSetting settings(String devid) throws Exception {
		int pos = listed(devid);
		// Builds a fresh row view for the position instead of looking for the one on screen, so
		// the click works even before the list is laid out; next then gives the
		// Activity_deviceSetting that the click started.
		devices().getView(pos, null, list()).findViewById(R.id.device_settingBtn).performClick();
		return next(Activity_deviceSetting.class);
	}

	/** A cloud camera of demo's account. */
	private Activity_deviceSetting cloud() throws Exception {
		return settings("CAM-CLOUD-1");
	}

	/** A camera found on the LAN. */
	private Activity_deviceSetting lan() throws Exception {
		return settings("CAM-LAN-PLAY");
	}

	/**
	 * Clicks one row of a screen and gives the activity of the given class that the click started.
	 */
	private <T extends Activity> T open(Activity from, int rowId, Class<T> cls) throws Exception {
		from.findViewById(rowId).performClick();
		return next(cls);
	}

	/** Taps the item named in the picker the screen started and hands its choice back; gives the item marked at first. */
	private String pick(Activity caller, String name) throws Exception {
		// A one-element array, because the lambda has to store the request it found and waitFor
		// only takes a condition.
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		// Each poll takes the head of the caller's started-for-result queue, so any request that
		// is not for Activity_SelectItem is dropped on the way.
		waitFor(() -> (req[0] = shadowOf(caller).getNextStartedActivityForResult()) != null
				&& req[0].intent.getComponent().getClassName().equals(Activity_SelectItem.class.getName()));
		// The same start is also queued on the application, and it is removed there so that a
		// later next or getNextStartedActivity check does not take the picker.
		shadowOf(app).getNextStartedActivity();
		Activity_SelectItem picker = Robolectric.buildActivity(Activity_SelectItem.class, req[0].intent).setup().get();
		ListView list = picker.findViewById(R.id.graphiclistview);
		String marked = null;
		int pos = -1;
		// One pass records both the row whose check box is set, which is the value shown when the
		// picker opened and the one returned, and the row whose text equals name; if several rows
		// are checked, the last one wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String rowName = ((TextView) row.findViewById(R.id.dev_line_text)).getText().toString();
			if (((CompoundButton) row.findViewById(R.id.dev_choice_cb)).isChecked()) {
				marked = rowName;
			}
			if (rowName.equals(name)) {
				pos = i;
			}
		}
		// If no row text equals name, pos stays -1 and getView is asked for position -1, so
		// callers pass exact row texts.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		assertTrue(picker.isFinishing());
		// receiveResult runs the caller's onActivityResult with the picker's result code and
		// intent, because the picker was built on its own and nothing else passes the result to
		// the caller.
		shadowOf(caller).receiveResult(req[0].intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return marked;
	}

	/**
	 * Every editing screen saves from the right button of its title bar.
	 */
	private static void save(Activity a) {
		a.findViewById(R.id.title_btn_right).performClick();
	}

	private String string(int id) {
		return app.getString(id);
	}

	/** The latest dialog of these screens (Main's update offer may come up at any time: it is passed over). */
	private AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Goes from newest to oldest and skips dialogs that are not AlertDialogs; gives null when
		// none qualify, and notice then reads an empty title.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !string(R.string.version_update).equals(title(shown.get(i)))) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	private static String title(Dialog d) {
		// A null dialog, or one without the dialog_title1 view, gives an empty title instead of
		// throwing.
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.dialog_title1);
		return t == null ? "" : t.getText().toString();
	}

	/** The first line of the latest notice dialog (success, failure, confirm). */
	private String notice() {
		return title(dialog());
	}

	/** No save was reported: the latest dialog, if any, is no success or failure notice. */
	private void nothingSaved() {
		// The notice is the assertion message, so a failure shows which dialog came up.
		assertFalse(notice(), notice().equals(string(R.string.notice_opration_succ))
				|| notice().equals(string(R.string.notice_opration_fail)));
	}

	private void ok() {
		// Idles the main looper after the click, so the toasts, screen updates and finishing that
		// the click posted are done before the caller checks.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String camera(int code, String devid) {
		// Gives what OnlineService holds for the info code and camera; the tests look for
		// key=value; pairs in it.
		return OnlineService.getInstance().getLanSysInfo(code, devid);
	}

	@Test
	public void renameAndHdChoice() throws Exception {
		Activity_deviceSetting s = cloud();
		assertEquals("Front door", text(s, R.id.device_name_text));
		CompoundButton hd = s.findViewById(R.id.switch_hd);
		assertFalse(hd.isChecked());
		// The click stores "0" under the device id plus "HD", and a second settings screen for the
		// same camera then opens with the switch on, so the screen takes its state from that
		// preference.
		hd.performClick();
		assertEquals("0", Utils.getValueFromPrefrence(app, "CAM-CLOUD-1HD"));
		assertTrue(((CompoundButton) cloud().findViewById(R.id.switch_hd)).isChecked());

		s.findViewById(R.id.device_name_layout).performClick();
		((EditText) dialog().findViewById(R.id.editText)).setText("");
		// With an empty name, OK gives a toast and the screen stays open.
		ok();
		assertEquals(string(R.string.Toast_devicename_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());

		s.findViewById(R.id.device_name_layout).performClick();
		((EditText) dialog().findViewById(R.id.editText)).setText("Porch");
		ok();
		// A valid name finishes the screen with RESULT_CODE2 and the alias in newAlias; once that
		// result is handed to Main, the device row must show the new name.
		waitFor(s::isFinishing);
		assertEquals(Activity_main.RESULT_CODE2, shadowOf(s).getResultCode());
		assertEquals("Porch", shadowOf(s).getResultIntent().getStringExtra("newAlias"));
		shadowOf(main).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		View row = devices().getView(position("CAM-CLOUD-1"), null, list());
		assertEquals("Porch", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
	}

	@Test
	public void accessPassword() throws Exception {
		Activity_device_pwd p = open(cloud(), R.id.device_pwd_layout, Activity_device_pwd.class);
		type(p, R.id.old_pwd, "cloud111");
		type(p, R.id.new_pwd1, "cloud222");
		type(p, R.id.new_pwd2, "cloud222");
		save(p);
		// The save result arrives asynchronously, so the notice title is polled.
		waitFor(() -> string(R.string.notice_opration_succ).equals(notice()));
	}

	@Test
	public void accessPasswordRules() throws Exception {
		Activity_device_pwd p = open(cloud(), R.id.device_pwd_layout, Activity_device_pwd.class);
		// Each row holds the old password, the new one, its repeat, and the name of the string
		// resource its toast must show: an empty old password, a repeat that differs, and a new
		// password with a hyphen.
		String[][] refused = { { "", "abc12345", "abc12345", "Toast_deviceSeting_pwd" },
				{ "cloud111", "abc12345", "abc12346", "Toast_deviceSeting_pwd2" },
				{ "cloud111", "abc-1234", "abc-1234", "pwdvalidata" } };
		for (String[] r : refused) {
			type(p, R.id.old_pwd, r[0]);
			type(p, R.id.new_pwd1, r[1]);
			type(p, R.id.new_pwd2, r[2]);
			save(p);
			// The string is looked up by its resource name at run time, so the table can hold
			// plain names.
			int id = app.getResources().getIdentifier(r[3], "string", app.getPackageName());
			assertEquals(string(id), ShadowToast.getTextOfLatestToast());
		}
		// a wrong old password: the camera refuses it
		type(p, R.id.old_pwd, "wrong111");
		type(p, R.id.new_pwd1, "abc12345");
		type(p, R.id.new_pwd2, "abc12345");
		save(p);
		waitFor(() -> string(R.string.Toast_oldPwd_fail).equals(ShadowToast.getTextOfLatestToast()));
		// a camera that cannot be reached (an offline row has no settings button: its entry is handed on as a row would)
		Intent intent = new Intent(app, Activity_deviceSetting.class);
		intent.putExtra("devInfo", (DevInfo) devices().getItem(position("CAM-OFFLINE-1")));
		Activity_device_pwd off = open(launch(Activity_deviceSetting.class, intent), R.id.device_pwd_layout,
				Activity_device_pwd.class);
		type(off, R.id.old_pwd, "back1111");
		type(off, R.id.new_pwd1, "abc12345");
		type(off, R.id.new_pwd2, "abc12345");
		save(off);
		waitFor(() -> string(R.string.Toast_modify_fail).equals(ShadowToast.getTextOfLatestToast()));
		// Neither failed attempt may end in a success or failure notice dialog.
		nothingSaved();
	}

	@Test
	public void lanOnlyNotice() throws Exception {
		Activity_deviceSetting s = cloud();
		// On a cloud camera, both the Wi-Fi row and the system row show the not-internet message
		// in a dialog and start no activity.
		for (int row : new int[] { R.id.device_wifi_layout, R.id.device_system_layout }) {
			s.findViewById(row).performClick();
			assertEquals(string(R.string.Toast_notInternet), shadowOf(dialog()).getMessage().toString());
			assertNull(shadowOf(app).getNextStartedActivity());
			dialog().dismiss();
		}
	}

	@Test
	public void wifi() throws Exception {
		Activity_device_wifi w = open(lan(), R.id.device_wifi_layout, Activity_device_wifi.class);
		assertEquals("HomeNet", text(w, R.id.device_wifissid_text));
		assertTrue(((CompoundButton) w.findViewById(R.id.switch_openwifi)).isChecked());
		// Choosing another network in the picker updates the SSID text; the save must then reach
		// the camera with the chosen sid, the typed password and satyp=2.
		w.findViewById(R.id.img_more_wifiname).performClick();
		pick(w, "Neighbour");
		assertEquals("Neighbour", text(w, R.id.device_wifissid_text));
		type(w, R.id.device_wifipwd_text, "secret12");
		save(w);
		assertEquals(string(R.string.notice_opration_succ), notice());
		String saved = camera(204, "CAM-LAN-PLAY");
		assertTrue(saved, saved.contains("sid=Neighbour;") && saved.contains("pswd=secret12;") && saved.contains("satyp=2;"));
	}

	@Test
	public void recording() throws Exception {
		Activity_device_record r = open(cloud(), R.id.device_record_layout, Activity_device_record.class);
		assertEquals("Motion detection record", text(r, R.id.device_recordmodel_text));
		assertEquals("60", text(r, R.id.device_recorddivide_text));
		assertTrue(((CompoundButton) r.findViewById(R.id.switch_audio)).isChecked());
		assertEquals("7580", text(r, R.id.device_sdcardtotal_text));
		assertEquals("2310", text(r, R.id.device_sdcardused_text));

		// Formatting asks for confirmation first; after OK, it toasts success and shows 0 used.
		r.findViewById(R.id.sdcardFormat_Btn).performClick();
		assertEquals(string(R.string.notice_format_sdcard), notice());
		ok();
		assertEquals(string(R.string.Toast_formatSdcard_success), ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(r, R.id.device_sdcardused_text));

		r.findViewById(R.id.device_recordmodel_layout).performClick();
		// pick gives the row that was checked when the picker opened, so this also checks that the
		// picker marks the current mode.
		assertEquals("Motion detection record", pick(r, "Continuous record"));
		assertEquals("Continuous record", text(r, R.id.device_recordmodel_text));
		type(r, R.id.device_recorddivide_text, "90");
		save(r);
		assertEquals(string(R.string.notice_opration_succ), notice());
		String saved = camera(202, "CAM-CLOUD-1");
		// Continuous record is saved as auto=1 with move=0, next to the typed split of 90.
		assertTrue(saved, saved.contains("auto=1;") && saved.contains("move=0;") && saved.contains("splite=90;"));
	}

	@Test
	public void recordingRules() throws Exception {
		Activity_device_record r = open(cloud(), R.id.device_record_layout, Activity_device_record.class);
		// The values 9 and 201 are both refused with the same toast, and the camera keeps
		// splite=60.
		for (String split : new String[] { "9", "201" }) {
			type(r, R.id.device_recorddivide_text, split);
			save(r);
			assertEquals(string(R.string.Toast_devideSize_error), ShadowToast.getTextOfLatestToast());
		}
		nothingSaved();
		assertTrue(camera(202, "CAM-CLOUD-1").contains("splite=60;"));

		// no SD card: said in the sizes, and the format button only tells so
		Activity_device_record noSd = open(settings("CAM-CLOUD-2"), R.id.device_record_layout,
				Activity_device_record.class);
		assertEquals(string(R.string.Toast_noSDcard), text(noSd, R.id.device_sdcardtotal_text));
		noSd.findViewById(R.id.sdcardFormat_Btn).performClick();
		assertEquals(string(R.string.Toast_noSDcard), notice());
	}

	@Test
	public void ftp() throws Exception {
		Activity_device_ftp f = open(cloud(), R.id.device_ftp_layout, Activity_device_ftp.class);
		assertEquals("ftp.example.com", text(f, R.id.ftp_address_text));
		assertEquals("21", text(f, R.id.ftp_point_text));
		assertEquals("frontdoor", text(f, R.id.ftp_username_text));
		// A single space counts as empty, so the save gives the empty-info toast and sends
		// nothing.
		type(f, R.id.ftp_pwd_text, " ");
		save(f);
		assertEquals(string(R.string.Toast_info_empty), ShadowToast.getTextOfLatestToast());
		nothingSaved();

		type(f, R.id.ftp_username_text, "porch");
		type(f, R.id.ftp_pwd_text, "ftp2222");
		save(f);
		assertEquals(string(R.string.notice_opration_succ), notice());
		String saved = camera(208, "CAM-CLOUD-1");
		assertTrue(saved, saved.contains("ftpuser=porch;") && saved.contains("ftppswd=ftp2222;"));
	}

	@Test
	public void alarm() throws Exception {
		Activity_device_alarm a = open(cloud(), R.id.device_alarm_layout, Activity_device_alarm.class);
		assertTrue(((CompoundButton) a.findViewById(R.id.switch_move)).isChecked());
		assertEquals("Middle", text(a, R.id.device_moveSensitive_text));
		assertEquals("2", text(a, R.id.device_alarmimages_text));
		assertEquals("Low(>80dB)", text(a, R.id.device_voiceSensitive_text));

		// The pickers show labels, but the camera stores codes: High is saved as sens=3, 3 images
		// as pic=3, and High(60dB~70dB) as audio=4.
		a.findViewById(R.id.device_moveSensitive_layout).performClick();
		pick(a, "High");
		a.findViewById(R.id.device_alarmimages_layout).performClick();
		pick(a, "3");
		a.findViewById(R.id.device_voiceSensitive_layout).performClick();
		pick(a, "High(60dB~70dB)");
		assertEquals("High", text(a, R.id.device_moveSensitive_text));
		save(a);
		assertEquals(string(R.string.notice_opration_succ), notice());
		String saved = camera(205, "CAM-CLOUD-1");
		assertTrue(saved, saved.contains("sens=3;") && saved.contains("pic=3;") && saved.contains("audio=4;"));
	}

	@Test
	public void email() throws Exception {
		Activity_device_email e = open(cloud(), R.id.device_email_layout, Activity_device_email.class);
		// The e-mail settings arrive after the screen opens, so the sender field is polled.
		waitFor(() -> "frontdoor@example.com".equals(text(e, R.id.emailsender_text)));
		assertEquals("USE_TLS", text(e, R.id.device_emailencrypt_text));

		e.findViewById(R.id.img_more_smtpname).performClick();
		// Choosing a listed SMTP server also sets its port and encryption: here 25 and USE_SSL.
		pick(e, "smtp.mail.yahoo.com");
		assertEquals("25", text(e, R.id.smtp_point_text));
		assertEquals("USE_SSL", text(e, R.id.device_emailencrypt_text));

		// An address such as porch@example is refused with the format toast, and nothing is saved.
		type(e, R.id.emailreceiver_text, "porch@example");
		save(e);
		assertEquals(string(R.string.Toast_emailFormat_error), ShadowToast.getTextOfLatestToast());
		nothingSaved();

		type(e, R.id.emailreceiver_text, "porch@example.com");
		// The test-mail button reports success through its own notice dialog, before any save.
		e.findViewById(R.id.emailtest_Btn).performClick();
		assertEquals(string(R.string.notice_opration_succ), notice());
		save(e);
		assertEquals(string(R.string.notice_opration_succ), notice());
		// the stand-in keeps e-mail settings apart from the info codes: read them back as the screen does
		Activity_device_email again = open(cloud(), R.id.device_email_layout, Activity_device_email.class);
		// A second e-mail screen for the same camera must show the saved server, receiver and
		// encryption.
		waitFor(() -> "smtp.mail.yahoo.com".equals(text(again, R.id.email_service)));
		assertEquals("porch@example.com", text(again, R.id.emailreceiver_text));
		assertEquals("USE_SSL", text(again, R.id.device_emailencrypt_text));
		// a reply without entype and count: the screen opens, and a save sends neither as "null"
		Activity_device_email bare = open(settings("CAM-CLOUD-2"), R.id.device_email_layout, Activity_device_email.class);
		waitFor(() -> "25".equals(text(bare, R.id.smtp_point_text)));
		save(bare);
		assertEquals(string(R.string.notice_opration_succ), notice());
		String saved = camera(305, "CAM-CLOUD-2");
		assertTrue(saved, saved.contains("count=;") && saved.contains("entype=;"));
	}

	@Test
	public void system() throws Exception {
		Activity_device_system s = open(lan(), R.id.device_system_layout, Activity_device_system.class);
		assertTrue(text(s, R.id.device_systemip_text).startsWith("127.0.0.1"));
		assertEquals("00:1A:2B:00:00:05", text(s, R.id.device_systemmac_text));
		assertEquals("192.168.1.1", text(s, R.id.device_systemgateway_text));
		assertEquals("V2.0.15", text(s, R.id.device_systemversion_text));
		assertEquals(string(R.string.system_status_suc), text(s, R.id.device_systemstatus_text));

		// Firmware upgrade asks for confirmation first; after OK, it reports success and the
		// camera then reports ver=16.
		s.findViewById(R.id.updateFirmware_Btn).performClick();
		assertEquals(string(R.string.notice_fireupdate), notice());
		ok();
		assertEquals(string(R.string.notice_opration_succ), notice());
		assertTrue(camera(201, "CAM-LAN-PLAY").contains("ver=16;"));
	}
}

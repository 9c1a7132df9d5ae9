package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_about;
import com.example.fuvision.activity.Activity_login;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.activity.Activity_modifyPwd;
import com.example.fuvision.activity.Activity_regist;
import com.example.fuvision.util.Utils;
import com.galraro.dse.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, forgotten password, and the More tab's account actions. */
public class AccountTest extends AppTest {

	private void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// The condition is already true, so this call ends at its first check; every click is
		// followed by this step before any assertion.
		waitFor(() -> true);
	}

	private void waitForToast(int id) throws Exception {
		final String s = app.getString(id);
		// Polls until the latest toast matches, for toasts that are not yet shown right after the
		// click.
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The first line of the latest notice dialog. */
	private static String notice() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has appeared; dialog_title1 is the first text line inside
		// the dialog.
		return d == null ? null : ((TextView) d.findViewById(R.id.dialog_title1)).getText().toString();
	}

	/** Presses OK on the latest dialog. */
	private void confirm() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** Main with a saved account, on the More tab. */
	private Activity_main more() throws Exception {
		// Stored before launch, so the main screen starts with this account saved.
		saveAccount("demo@example.com", "demo1234");
		Activity_main main = launch(Activity_main.class);
		click(main, R.id.menu_more_layout);
		return main;
	}

	private Activity_regist registScreen(Activity_login login) throws Exception {
		click(login, R.id.regist_text);
		return next(Activity_regist.class);
	}

	private void regist(Activity_regist r, String name, String pwd1, String pwd2) throws Exception {
		type(r, R.id.regist_name, name);
		type(r, R.id.edit_new_password, pwd1);
		type(r, R.id.edit_confire_password, pwd2);
		click(r, R.id.btnRegist);
	}

	@Test
	public void registerFillsLoginForm() throws Exception {
		Activity_login login = launch(Activity_login.class);
		Activity_regist r = registScreen(login);
		regist(r, "new@example.com", "secret99", "secret99");
		waitFor(() -> r.isFinishing());
		// The registration screen must end with exactly this result code.
		assertEquals(100011, shadowOf(r).getResultCode());
		Intent sent = new Intent(login, Activity_regist.class);
		// Robolectric does not route results between activities, so the result is delivered to the
		// login screen by hand. Its form must then hold the new credentials.
		shadowOf(login).receiveResult(sent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals("new@example.com", text(login, R.id.userNameText));
		assertEquals("secret99", text(login, R.id.passwdText));
	}

	@Test
	public void registerRules() throws Exception {
		Activity_regist r = registScreen(launch(Activity_login.class));
		// Each bad entry is rejected at once with its own toast, checked in order: empty password,
		// mismatched passwords, malformed address.
		regist(r, "a@example.com", "", "secret99");
		assertEquals(app.getString(R.string.Toast_regist_empty), ShadowToast.getTextOfLatestToast());
		regist(r, "a@example.com", "secret99", "secret98");
		assertEquals(app.getString(R.string.Toast_regist_pwdnotsame), ShadowToast.getTextOfLatestToast());
		regist(r, "no-address", "secret99", "secret99");
		assertEquals(app.getString(R.string.Toast_regist_nameerror), ShadowToast.getTextOfLatestToast());
		// Sleeping, then waiting, gives any delayed send from the refused entries time to finish
		// the screen before this check.
		Thread.sleep(300);
		waitFor(() -> true);
		assertFalse("a refused entry was sent", r.isFinishing());
		regist(r, "demo@example.com", "secret99", "secret99");
		// For an address already taken, the toast comes only after the check completes, hence
		// waitForToast.
		waitForToast(R.string.Toast_regist_extist);
		assertFalse(r.isFinishing());
	}

	@Test
	public void logInRulesThenMain() throws Exception {
		Activity_login login = launch(Activity_login.class);
		// An empty form gets an immediate toast.
		click(login, R.id.bnLogin);
		assertEquals(app.getString(R.string.Toast_login_empty), ShadowToast.getTextOfLatestToast());
		type(login, R.id.userNameText, "demo@example.com");
		type(login, R.id.passwdText, "wrong123");
		click(login, R.id.bnLogin);
		waitForToast(R.string.Toast_login_fail);
		// A failed login leaves no saved name.
		assertEquals("", Utils.getValueFromPrefrence(app, "username"));
		type(login, R.id.passwdText, "demo1234");
		click(login, R.id.bnLogin);
		waitFor(() -> login.isFinishing());
		// A successful login saves both credentials and then opens the main screen.
		assertEquals("demo@example.com", Utils.getValueFromPrefrence(app, "username"));
		assertEquals("demo1234", Utils.getValueFromPrefrence(app, "userpwd"));
		next(Activity_main.class);
	}

	@Test
	public void forgotPassword() throws Exception {
		Activity_login login = launch(Activity_login.class);
		click(login, R.id.forget_text);
		// Without a name, the forgot link only shows a toast.
		assertEquals(app.getString(R.string.Toast_login_usernameEmpty), ShadowToast.getTextOfLatestToast());
		type(login, R.id.userNameText, "demo@example.com");
		click(login, R.id.forget_text);
		assertEquals(app.getString(R.string.notice_forgetpwd), notice());
		confirm();
		final String sent = app.getString(R.string.Toast_login_findPwd);
		// After confirming, a second notice replaces the first, and its second line must contain
		// the address.
		waitFor(() -> sent.equals(notice()));
		TextView t2 = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_title2);
		assertTrue(t2.getText().toString().contains("demo@example.com"));
	}

	@Test
	public void changePassword() throws Exception {
		click(more(), R.id.modifyPwd_layout);
		Activity_modifyPwd m = next(Activity_modifyPwd.class);
		// Parallel arrays: row i of entries (old, new, repeat) must produce notice i. Row 1 uses a
		// six-character new password and must get the length notice.
		int[] notices = { R.string.Toast_oldPwd_fail, R.string.notice_pwdlength, R.string.Toast_regist_pwdnotsame,
				R.string.modify_pwd };
		String[][] entries = { { "wrong123", "newpass99", "newpass99" }, { "demo1234", "short1", "short1" },
				{ "demo1234", "newpass99", "newpass98" }, { "demo1234", "newpass99", "newpass99" } };
		for (int i = 0; i < notices.length; i++) {
			type(m, R.id.old_pwd, entries[i][0]);
			type(m, R.id.new_pwd1, entries[i][1]);
			type(m, R.id.new_pwd2, entries[i][2]);
			click(m, R.id.title_btn_right);
			assertEquals(app.getString(notices[i]), notice());
			// The stored password changes only at the last, valid row; the first three rows leave
			// demo1234.
			assertEquals(i < 3 ? "demo1234" : "newpass99", Utils.getValueFromPrefrence(app, "userpwd"));
		}
		// Confirming the success notice closes the screen.
		confirm();
		assertTrue(m.isFinishing());
	}

	@Test
	public void logOut() throws Exception {
		Activity_main main = more();
		click(main, R.id.login_out_Btn);
		assertEquals(app.getString(R.string.notice_login_out), notice());
		confirm();
		// Logging out clears both saved values.
		assertEquals("", Utils.getValueFromPrefrence(app, "username"));
		assertEquals("", Utils.getValueFromPrefrence(app, "userpwd"));
		assertTrue(main.isFinishing());
		Activity_login login = next(Activity_login.class);
		// The login screen still opens with the old credentials filled in.
		assertEquals("demo@example.com", text(login, R.id.userNameText));
		assertEquals("demo1234", text(login, R.id.passwdText));
	}

	@Test
	public void about() throws Exception {
		click(more(), R.id.more_about_layout);
		// Checks the exact version text shown.
		assertEquals("DSE Simpli-Fi V1.0", text(next(Activity_about.class), R.id.versionText));
	}

	@Test
	public void feedback() throws Exception {
		click(more(), R.id.more_feeback_layout);
		// Feedback starts a chooser that wraps a mail intent; the test unpacks it and checks the
		// address, subject and body against resources.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + app.getString(R.string.feedback_sendto), mail.getDataString());
		assertEquals(app.getString(R.string.feedback_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.feedback_content), mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}

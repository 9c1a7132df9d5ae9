/*
 * Registers a new account. The button validates the form, starts registration on a background
 * thread through HK_SDK_Service and arms a 15-second timeout. Results come back through the
 * IVideoDataCallBack methods, which receive calls because this activity is passed to
 * setCallBackData in onResume; they turn server codes into message numbers for UiHandler.
 * UiHandler cancels the timer, closes the loading dialog and shows a toast. On success the entered
 * name and password are returned to the calling activity.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class Activity_regist extends BaseActivity implements IVideoDataCallBack {

	private TitleBarView titleView;
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there even when the callbacks
	 * or the timer post from other threads.
	 */
	private UiHandler registHandler;
	private EditText regist_name;
	private EditText edit_new_password;
	private EditText edit_confire_password;
	private Button btnRegist;
	private String TAG = "Activity_regist";
	/**
	 * Timeout for the current attempt; each valid submit creates a new one, and every UiHandler
	 * case cancels it.
	 */
	private Timer timer;
	private LoadingDialog registDialog;
	private OnlineService ons;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_layout);
		initView();
		initTitleBar();
		registHandler = new UiHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This activity is passed as the callback target on every resume, so registration results
		// reach this screen while it is in front.
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		ons = null;
	}

	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.title_bar);
		titleView.setTitleText(R.string.regist);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
	}

	private void initView() {
		registDialog = new LoadingDialog(Activity_regist.this,
				R.layout.dialog_registing);
		regist_name = (EditText) findViewById(R.id.regist_name);
		edit_new_password = (EditText) findViewById(R.id.edit_new_password);
		edit_confire_password = (EditText) findViewById(R.id.edit_confire_password);
		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading dialog is shown before validation, so each rejected branch below
				// must close it again.
				registDialog.showDialog();
				final String username = regist_name.getText().toString();
				final String pwd1 = edit_new_password.getText().toString();
				String pwd2 = edit_confire_password.getText().toString();
				// the user name has to be an e-mail address
				Pattern pattern = Pattern
						.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
				Matcher matcher = pattern.matcher(username);

				// "".endsWith(s) is true only when s is empty, so each test asks whether the
				// trimmed field is blank; e.g. a name of "   " trims to "" and is rejected.
				if ("".endsWith(username.trim())
						|| "".endsWith(pwd1.trim())
						|| "".endsWith(pwd2.trim())) {
					ToastMessage(R.string.Toast_regist_empty);
					registDialog.closeDialog();
				} else if (!pwd1.trim().equals(pwd2.trim())) {
					ToastMessage(R.string.Toast_regist_pwdnotsame);
					registDialog.closeDialog();
				} else if (!matcher.matches()) {
					ToastMessage(R.string.Toast_regist_nameerror);
					registDialog.closeDialog();
				} else {
					new Thread() {

						@Override
						public void run() {
							// The untrimmed first password is sent, and the e-mail name is passed
							// both as the account name and as the fourth argument.
							HK_SDK_Service.regist(ons, username, pwd1, username);
						}

					}.start();
					timer = new Timer(true);
					TimerTask task = new TimerTask() {

						@Override
						public void run() {
							registHandler.sendEmptyMessage(4);
						}
					};
					// After 15000 ms, unless the timer was cancelled first, message 4 is posted
					// and shown as a disconnect toast.
					timer.schedule(task, 15000);
				}
			}
		});

	}

	class UiHandler extends Handler {
		public UiHandler() {

		}

		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 1:// 用户注册成功
				timer.cancel();
				registDialog.closeDialog();
				ToastMessage(R.string.Toast_regist_succ);
				// The caller receives result code 100011 with the untrimmed name and password as
				// extras.
				Intent returnIn = new Intent();
				returnIn.putExtra("username", regist_name.getText().toString());
				returnIn.putExtra("userpwd", edit_new_password.getText()
						.toString());
				setResult(100011, returnIn);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				break;
			case 2:
				timer.cancel();
				ToastMessage(R.string.Toast_regist_extist);
				registDialog.closeDialog();
				break;
			case 3:
				timer.cancel();
				ToastMessage(R.string.Toast_regist_fail);
				registDialog.closeDialog();
				break;
			case 4:
				timer.cancel();
				ToastMessage(R.string.Toast_login_disconnect);
				registDialog.closeDialog();
				break;
			}

		}

	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {

		// Type 0 carries the registration result: 0 maps to message 1 (success), 9 to message 2
		// (already exists), and any other code to message 3 (failure).
		if (Type == 0) {
			Log.i(TAG, "result:" + Result);

			if (Result == 0) {
				registHandler.sendEmptyMessage(1);
			} else if (Result == 9) {
				registHandler.sendEmptyMessage(2);
			} else {
				registHandler.sendEmptyMessage(3);
			}
		} else if (Type == 107) {
			// Type 107 payloads are stored as events unless empty.
			if (!"".equals(AttachValueBuf)) {
				DataUtil.insertEvent(Activity_regist.this, AttachValueBuf);
			}
		}

	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType,
			int hkid, int ChannelCount, int State, String AudioType) {
		// LAN callbacks for Devid "302" carry text in DevType, which is stored as an event when
		// non-empty.
		if (Devid.equals("302")) {
			if (!"".equals(DevType)) {
				DataUtil.insertEvent(Activity_regist.this, DevType);
			}
		}

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int regionId) {

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] data, int length) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String devId, byte[] data,
			int type, int length, int channel, int flags, int size) {

	}

	@Override
	public void OnCallbackFunForDataServer(String devId, ByteBuffer data,
			int type, int length, int channel, int flags) {

	}

	@Override
	public void OnCallbackFunForIPRateData(String info) {

	}

}

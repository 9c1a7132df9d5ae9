/*
 * Shows a device's settings menu, opens a sub-screen for each setting with the device record
 * attached, and renames the device. onCreate reads the DevInfo extra and builds the views.
 * onResume registers the activity as the OnlineService callback and asks the device for its FTP
 * info and six system info codes. A rename runs on a worker thread while a 10-second timer waits
 * to report failure. Results from that thread, from the SDK callback and from the timer all reach
 * UiHandler as message codes; it cancels the timer, closes the loading dialog and shows a toast.
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.example.fuvision.view.UISwitchButton;
import com.galraro.dse.R;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class Activity_deviceSetting extends BaseActivity implements
		View.OnClickListener, IVideoDataCallBack {
	private TitleBarView titleView;

	private RelativeLayout device_name_layout;
	private RelativeLayout device_pwd_layout;
	private RelativeLayout device_wifi_layout;
	private RelativeLayout device_record_layout;
	private RelativeLayout device_ftp_layout;
	private RelativeLayout device_alarm_layout;
	private RelativeLayout device_email_layout;
	private RelativeLayout device_system_layout;

	private TextView device_name_text;
	/**
	 * Device record from the launching intent. Almost every method reads it, and onClick passes it
	 * on to each sub-screen.
	 */
	private DevInfo devInfo;
	/**
	 * Built in onCreate, so it is bound to the main looper. Worker threads, timers and SDK
	 * callbacks post here to touch views on the UI thread.
	 */
	private UiHandler handler;
	private LoadingDialog mLoginingDlg;
	/**
	 * Name typed in the rename dialog, kept so UiHandler can return it as newAlias once the device
	 * accepts it.
	 */
	private String updateDevName;
	private OnlineService ons;
	/**
	 * Rename timeout, created only when a rename starts. Every message case in UiHandler cancels
	 * it before showing its outcome.
	 */
	private Timer timerr;
	private UISwitchButton switch_hd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicesetting_layout);
		// Precondition: the intent must carry a DevInfo under "devInfo", the same key onClick uses
		// for sub-screens. Otherwise initTitleBar fails at getAlias.
		devInfo = (DevInfo) this.getIntent().getSerializableExtra("devInfo");
		initTitleBar();
		initView();
		handler = new UiHandler();
		ons = OnlineService.getInstance();
		Constants.initConstant();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, so callbacks go to this screen again after returning from a
		// sub-screen that may have taken them.
		this.ons.setCallBackData(this);
		this.ons.doGetFtpInfo(devInfo.getDevid(), devInfo.getHkid());
		// The codes 0, 108, 200, 201, 207 and 208 are sent to the device one after another, as
		// they stand. Answers come back through the callback methods below.
		HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(),
				devInfo.getHkid(), 0);
		HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(),
				devInfo.getHkid(), 108);
		HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(),
				devInfo.getHkid(), 200);
		HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(),
				devInfo.getHkid(), 201);
		HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(),
				devInfo.getHkid(), 207);
		HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(),
				devInfo.getHkid(), 208);

	}

	private void initTitleBar() {
		titleView = (TitleBarView) this.findViewById(R.id.deviceSetting_title_bar);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		titleView.setTitleTextStr(devInfo.getAlias());
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		mLoginingDlg=new LoadingDialog(this, R.layout.dialog_loading);
		device_name_layout = (RelativeLayout) this
				.findViewById(R.id.device_name_layout);
		device_pwd_layout = (RelativeLayout) this
				.findViewById(R.id.device_pwd_layout);
		device_wifi_layout = (RelativeLayout) this
				.findViewById(R.id.device_wifi_layout);
		device_record_layout = (RelativeLayout) this
				.findViewById(R.id.device_record_layout);
		device_ftp_layout = (RelativeLayout) this.findViewById(R.id.device_ftp_layout);
		device_alarm_layout = (RelativeLayout) this
				.findViewById(R.id.device_alarm_layout);
		device_email_layout = (RelativeLayout) this
				.findViewById(R.id.device_email_layout);
		device_system_layout = (RelativeLayout) this
				.findViewById(R.id.device_system_layout);

		device_name_layout.setOnClickListener(this);
		device_pwd_layout.setOnClickListener(this);
		device_wifi_layout.setOnClickListener(this);
		device_record_layout.setOnClickListener(this);
		device_ftp_layout.setOnClickListener(this);
		device_alarm_layout.setOnClickListener(this);
		device_email_layout.setOnClickListener(this);
		device_system_layout.setOnClickListener(this);

		device_name_text = (TextView) this.findViewById(R.id.device_name_text);
		device_name_text.setText(devInfo.getAlias());
		
		switch_hd = (UISwitchButton) this.findViewById(R.id.switch_hd);
		// The per-device preference key is the device id followed by "HD". A stored "0" checks the
		// switch and "1" unchecks it. Any other value, or none, leaves the layout's default state.
		String openFlag =Utils.getValueFromPrefrence(this, devInfo.getDevid()+"HD");
		if ("0".equals(openFlag)) {
			switch_hd.setChecked(true);
		} else if ("1".equals(openFlag)) {
			switch_hd.setChecked(false);
		}
		switch_hd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same mapping in reverse: checked stores "0", unchecked stores "1".
				String strvalue=isChecked?"0":"1";
				Utils.setValueToPrefrence(Activity_deviceSetting.this, devInfo.getDevid()+"HD", strvalue);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Built before the switch, so every sub-screen receives the same "devInfo" extra that
		// onCreate reads.
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		switch (v.getId()) {
		case R.id.device_pwd_layout:
			Intent intent = new Intent(this, Activity_device_pwd.class);
			intent.putExtras(mBundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;

		case R.id.device_name_layout:
			alertModifyDeviceName();
			break;

		case R.id.device_wifi_layout:
			// Only devices with wType 2 open the Wi-Fi screen. Any other type gets the
			// alertOnlyNotInternet dialog, and the system entry below follows the same rule.
			if (devInfo.getwType() == 2) {
				Intent wifiintent = new Intent(this, Activity_device_wifi.class);
				wifiintent.putExtras(mBundle);
				startActivity(wifiintent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else {
				alertOnlyNotInternet();
			}

			break;
		case R.id.device_record_layout:
			Intent recordintent = new Intent(this, Activity_device_record.class);
			recordintent.putExtras(mBundle);
			startActivity(recordintent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.device_ftp_layout:
			Intent ftpintent = new Intent(this, Activity_device_ftp.class);
			ftpintent.putExtras(mBundle);
			startActivity(ftpintent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.device_alarm_layout:
			Intent alarmintent = new Intent(this, Activity_device_alarm.class);
			alarmintent.putExtras(mBundle);
			startActivity(alarmintent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.device_email_layout:
			Intent emailintent = new Intent(this, Activity_device_email.class);
			emailintent.putExtras(mBundle);
			startActivity(emailintent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.device_system_layout:
			if (devInfo.getwType() == 2) {
				Intent systemintent = new Intent(this,
						Activity_device_system.class);
				systemintent.putExtras(mBundle);
				startActivity(systemintent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else {
				alertOnlyNotInternet();
			}

			break;
		}

	}

	/**
	 * 修改设备名称
	 */
	private void alertModifyDeviceName() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.texteditor_dialog, null);
		final EditText nameText = (EditText) view.findViewById(R.id.editText);
		nameText.setText(devInfo.getAlias());
		nameText.setFocusable(true);
		nameText.setFocusableInTouchMode(true);
		nameText.requestFocus();

		Editable edit = nameText.getText();
		// Puts the caret after the current name. For an alias "Cam1" the selection is set to index
		// 4, so typing appends.
		if (edit instanceof Spannable) {
			Spannable spanText = (Spannable) edit;
			Selection.setSelection(spanText, edit.length());
		}
		// The keyboard is shown 180 ms later, once the dialog is up and the field can take input.
		// The timer runs off the UI thread, and ends once it has run.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) nameText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(nameText, 0);
				timer.cancel();
			}

		}, 180);
		new AlertDialog.Builder(this)
				.setTitle(null)
				.setView(view)
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								updateDevName = nameText.getText().toString();
								// An empty name stops here with a toast, and no timer or thread is
								// started.
								if ("".equals(updateDevName)) {
									ToastMessage(R.string.Toast_devicename_empty);
								} else {
									mLoginingDlg.showDialog();
									// A daemon timer. If nothing answers within 10000 ms, it posts
									// message 2 and the rename is reported as failed.
									timerr = new Timer(true);
									TimerTask task = new TimerTask() {
										@Override
										public void run() {
											handler.sendEmptyMessage(2);
										}
									};
									timerr.schedule(task, 10000);
									// The device call blocks, so it runs on its own thread. The
									// name is passed in as a copy of the field at this moment.
									new Thread(new updateNameThread(
											updateDevName)).start();
								}

							}

						})
				.setNegativeButton(getResources().getString(R.string.cancer),
						null).create().show();
	}
	
	public void alertOnlyNotInternet(){
		View view = LayoutInflater.from(this).inflate(
				R.layout.texteditor_dialog, null);
		final EditText nameText = (EditText) view.findViewById(R.id.editText);
		nameText.setText(devInfo.getAlias());
		new AlertDialog.Builder(this).setTitle(null)
			.setMessage(getResources().getString(R.string.Toast_notInternet))
			.setNegativeButton(getResources().getString(R.string.ok), null).create().show();
	}
	
	/**
	 * 修改设备名称
	 */
	class updateNameThread extends Thread {
		private String newname;

		public updateNameThread(String newnamem) {
			this.newname = newnamem;
		}

		@Override
		public void run() {
			Log.i("newname", "-------:" + newname);
			try {
				// The device takes the name as GB18030 bytes, and the length sent is the byte
				// count, not the character count. For example, "ab" is 2 bytes, while two common
				// Chinese characters are 4.
				byte[] nameBytes = newname.getBytes("GB18030");
				int result = ons.doWanUpdateDev(devInfo.getDevid(),
						nameBytes, nameBytes.length);
				Message msg = new Message();
				// Message 4 carries the SDK's return value in arg1. UiHandler treats 0 as success.
				msg.what = 4;
				msg.arg1 = result;
				handler.sendMessage(msg);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		Log.i("DeviceSetting", "Type:" + Type + ",Result:" + Result
				+ ",AttachValueBufSize:" + AttachValueBufSize
				+ ",AttachValueBuf:" + AttachValueBuf);
		// Type 112 answers map to message 1 when Result is 1 and to message 2 otherwise. They go
		// through the handler because this method may not run on the UI thread.
		if (Type == 112) {
			if (Result == 1) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		} else if (Type == 107) {
			// For type 107, a non-empty buffer is stored through DataUtil.insertEvent, and an
			// empty one is ignored.
			if (!"".equals(AttachValueBuf)) {
				DataUtil.insertEvent(Activity_deviceSetting.this, AttachValueBuf);
			}
		}
	}

	class UiHandler extends Handler {
		public UiHandler() {
			super();
		}

		public UiHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// Message 1: success reported by the callback. The screen closes through
			// activityfinish without returning the new name.
			case 1:
				timerr.cancel();
				ToastMessage(R.string.Toast_modify_succ);
				mLoginingDlg.closeDialog();
				activityfinish();
				break;
			// Message 2 comes from a failed type 112 answer or from the 10-second timeout,
			// whichever arrives first.
			case 2:
				timerr.cancel();
				ToastMessage(R.string.Toast_modify_fail);
				mLoginingDlg.closeDialog();
				break;
			case 3:
				timerr.cancel();
				ToastMessage(R.string.Toast_login_disconnect);
				mLoginingDlg.closeDialog();
				break;
			case 4:
				// On 0, the screen returns the device id and new alias to its caller with
				// RESULT_CODE2, then finishes with the slide-back animation. Any other value is
				// shown as a failure.
				int result = msg.arg1;
				if (result == 0) {
					timerr.cancel();
					ToastMessage(R.string.Toast_modify_succ);
					mLoginingDlg.closeDialog();
					Intent returnIn = new Intent();
					returnIn.putExtra("mDeviceId", devInfo.getDevid());
					returnIn.putExtra("newAlias", updateDevName);
					setResult(Activity_main.RESULT_CODE2, returnIn);
					finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				} else {
					timerr.cancel();
					ToastMessage(R.string.Toast_modify_fail);
					mLoginingDlg.closeDialog();
				}
				break;
			}
		}
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] buffer, int count) {

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int regionMonType) {

	}

	@Override
	public void OnCallbackFunForIPRateData(String str) {

	}

	@Override
	public void OnCallbackFunForDataServer(String devid, ByteBuffer buf,
			int buflen, int type, int chno, int ver) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String devid, byte[] buffer,
			int buflen, int type, int chno, int ver, int Timestamp) {

	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType, int hkid,
			int ChannelCount, int State, String AudioType) {
		// Only a Devid of "302" with a non-empty DevType is stored as an event. Every other LAN
		// report is ignored here.
		if (Devid.equals("302")) {
			if (!"".equals(DevType)) {
				DataUtil.insertEvent(Activity_deviceSetting.this, DevType);
			}
		}
	}
}

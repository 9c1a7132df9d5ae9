/*
 * Adds a camera over the network from a typed or QR-scanned id, an alias and a password. A confirm
 * tap checks the fields, starts a 20 s timeout and runs AddThread, which shows the loading dialog
 * and calls doWanAddDev. The answer comes back as a type 103 data callback. That callback cancels
 * the timer and posts a result code to AddDeviceHandler, which runs on the UI thread and shows the
 * outcome. On success a DevInfo built from the reply is returned to the caller with
 * Activity_main.RESULT_CODE once the user dismisses the alert. An optional "devInfo" extra
 * prefills the form.
 */
package com.example.fuvision.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class  Activity_addDevice extends BaseActivity implements IVideoDataCallBack{
	/**
	 * Request code for the QR scanner; onActivityResult matches on it.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	
	private OnlineService ons;
	private AddDeviceHandler handler;
	private RelativeLayout addDevice_confirm_Btn,addDevice_qrcode_Btn,addDevice_autoConn_Btn;
	private EditText device_alias_text,device_id_text,device_pwd_text;
	/**
	 * Shared by the confirm handler, which replaces it on each tap, and the type 103 callback,
	 * which cancels it.
	 */
	private Timer timer;
	private LoadingDialog mLodingDlg;
	private DevInfo devInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevice_layout);
		
		devInfo = (DevInfo) this.getIntent().getSerializableExtra("devInfo");
		
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		handler = new AddDeviceHandler();
		
		initTitleBar();
		initView();
		//初始化数据
		if(devInfo != null){
			initData();
		}
	}
	
	private TitleBarView adddevice_title_bar;
	/**
	 * 初始化titlebar
	 */
	private void initTitleBar(){
		adddevice_title_bar = (TitleBarView) this.findViewById(R.id.adddevice_title_bar);
		adddevice_title_bar.setBtnLeftImage(R.drawable.back_btn);
		adddevice_title_bar.setTitleText(R.string.addDevice_title);
		adddevice_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
	}
	
	private void initView(){
		
		mLodingDlg  = new LoadingDialog(Activity_addDevice.this,R.layout.dialog_loading);
		
		device_alias_text = (EditText) findViewById(R.id.device_alias_text);
		device_id_text = (EditText) findViewById(R.id.device_id_text);
		device_pwd_text = (EditText) findViewById(R.id.device_pwd_text);
		
		addDevice_confirm_Btn = (RelativeLayout) findViewById(R.id.addDevice_confirm_Btn);
		addDevice_qrcode_Btn = (RelativeLayout) findViewById(R.id.addDevice_qrcode_Btn);
		addDevice_autoConn_Btn = (RelativeLayout) findViewById(R.id.addDevice_autoConn_Btn);
		
		addDevice_confirm_Btn.setOnClickListener(new addBtnOnclick());
		addDevice_qrcode_Btn.setOnClickListener(new qrcodeBtnOnClick());
		
		
	}
	private void initData(){
		
		device_alias_text.setText(devInfo.getAlias());
		device_id_text.setText(devInfo.getDevid());
		// The password gets a fixed default rather than a value from devInfo.
		device_pwd_text.setText("9999");
		
		
	}
	
	
	class addBtnOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			String alias = device_alias_text.getText().toString();
			String id = device_id_text.getText().toString();
			String pwd = device_pwd_text.getText().toString();
			// Checks the raw text, so whitespace-only input passes here and is sent trimmed to
			// empty.
			if("".equals(alias) || "".equals(id) || "".equals(pwd)){
				ToastMessage(R.string.addDevice_paramserror);
				return;
			}
			 TimerTask timerTask = new TimerTask(){
				@Override
				public void run() {
					handler.sendEmptyMessage(6);
				}
			};
			// The daemon timer doesn't keep the process alive. It posts message 6 after 20 000 ms.
			// A timer left by an earlier tap is cancelled first.
			if(timer!=null)
				timer.cancel();
			timer = new Timer(true);
			timer.schedule(timerTask, 20000L);//20s超时
			// Runs the network add off the UI thread; AddThread's run method is used as the
			// Runnable.
			new Thread(new AddThread(id,alias,pwd)).start();
		}
	}
	/**
	 * 手机网络搜索设备
	 * @param id
	 * @param alias
	 * @param pwd
	 */
	class AddThread extends Thread{
		String id;//设备id
		String alias;//设备名称
		String pwd;//连接密码
		public AddThread(String id ,String alias ,String pwd){
			this.id = id;
			this.alias = alias;
			this.pwd = pwd;
		}
		public void run(){
			// Posts message 4 so the loading dialog is shown on the UI thread.
			handler.sendEmptyMessage(4);
			// Id and alias are trimmed and upper-cased, for example " ab12 " becomes "AB12". The
			// password is only trimmed, so its case is kept.
			ons.doWanAddDev(id.trim().toUpperCase(),alias.trim().toUpperCase(),pwd.trim());
						
		}
	}
	/**
	 * 添加设备handler
	 */
	class AddDeviceHandler extends Handler{
		public AddDeviceHandler(){
			super();
		}
		public AddDeviceHandler(Looper L){
			super(L);
		}
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			int what = msg.what;
			switch(what){
			case 1:
				mLodingDlg.closeDialog();
				// The key "newDeive" must match the one written in OnCallbackFunForComData.
				final DevInfo devinfo = (DevInfo) msg.getData().getSerializable("newDeive");
				Log.i("TEXT","=-===="+devinfo.toString());
				Utils.alertMessage(Activity_addDevice.this, R.string.addDevice_succ, null, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						//返回
						Intent returnIn = new Intent();
						returnIn.putExtra("returnNewDevice", devinfo);
						// The new device goes back only after the user taps the success alert,
						// using the result code Activity_main expects.
						Activity_addDevice.this.setResult(Activity_main.RESULT_CODE, returnIn);
						Activity_addDevice.this.finish();
						Activity_addDevice.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				});
				break;
			case 2:
				//失败
				mLodingDlg.closeDialog();
				Utils.alertMessage(Activity_addDevice.this, R.string.addDevice_fail, R.string.addDevice_nodevice, null);
				break;
			case 3:
				mLodingDlg.closeDialog();
				Utils.alertMessage(Activity_addDevice.this, R.string.addDevice_fail,null, null);
				break;
			case 4:
				mLodingDlg.showDialog();
				break;
			case 5:
				mLodingDlg.closeDialog();
				Utils.alertMessage(Activity_addDevice.this, R.string.addDevice_fail, R.string.access_dev_error, null);
				break;
			case 6:
				// Timeout from the 20 s timer; only the dialog closes, and a callback arriving
				// later still posts its own result.
				ToastMessage(R.string.Toast_login_disconnect);
				mLodingDlg.closeDialog();
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// The scan result (the code on a camera is its id) is written to the id field.
			// Cancelled scans are ignored.
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				device_id_text.setText(bundle.getString("result"));
			}
			break;

		default:
			break;
		}
	}
	
	class qrcodeBtnOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// 启动二维码扫描界面
			Intent intent = new Intent();
			intent.setClass(Activity_addDevice.this, Activity_QrCodeCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Activity_addDevice.this.startActivityForResult(intent, SCANNIN_GREQUEST_CODE);	
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		
	}
	
	/*--------------------------------------------Callback-------------------------------------------*/
	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		Log.i(Constants.Receive_TAG,"result:"+Result);
		// Type 103 is the answer to doWanAddDev.
		if( Type == 103){//添加设备
			// 已有结果，取消20s超时
			timer.cancel();
			if(Result == 1){
				//成功
				HashMap<String,String> map = DataUtil.formatData(AttachValueBuf);
				
				DevInfo addInfo = new DevInfo();
				addInfo.setDevid(map.get("devid"));
				addInfo.setDevFlag(map.get("DevFlag"));
				addInfo.setAudio(map.get("audio"));
				// The alias comes from the field as typed, not the upper-cased value sent to the
				// service.
				addInfo.setAlias(device_alias_text.getText().toString());
				addInfo.setChannel(Integer.valueOf(map.get("Count")));
				addInfo.setEncryptionpwd(map.get("devAccess"));
				addInfo.setPasswordstr(map.get("userAccess"));
				addInfo.setwType(1);
				
				// The DevInfo travels in the message's Bundle so the handler can use it on the UI
				// thread.
				Message msg = new Message();
				msg.what=1;
				Bundle bundle = new Bundle();
				bundle.putSerializable("newDeive", addInfo);
				msg.setData(bundle);
				handler.sendMessage(msg);
				
			}else if(Result == 2){
				//无设备
				handler.sendEmptyMessage(2);
				
			}else if(Result == 5){
				
				//访问密码错误
				
				handler.sendEmptyMessage(5);
				
				
			}
			else{
				// Any Result other than 1, 2 or 5 gets the generic failure message 3.
				handler.sendEmptyMessage(3);
			}
		}
		// Type 107 carries event text; an empty payload is not stored.
		if( Type == 107){
			if(!"".equals(AttachValueBuf)){
				DataUtil.insertEvent(this, AttachValueBuf);
			}
		}
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int FrameWidth, int FrameHeight, int Encode, int Time) {
		
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] Data, int Size) {
		
	}

	@Override
	public void OnCallbackFunForIPRateData(String IPRate) {
		
	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String videoType, int hkid,
			int channal, int status, String audioType) {
		// LAN callbacks for id "302" carry event text in videoType, which is stored when not
		// empty.
		if(devid.equals("302")){
			
			if(!"".equals(videoType)){
				DataUtil.insertEvent(this, videoType);
			}
		}
		
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int result) {
		
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId,
			byte[] Buf, int FrameWidth, int FrameHeight, int Encode,
			int Time, int Stamp) {
		
	}
}

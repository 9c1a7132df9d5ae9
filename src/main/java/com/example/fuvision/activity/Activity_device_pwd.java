/*
 * Lets the user change the device's access password. The save button checks the three fields,
 * shows a loading dialog, starts a 15-second timer and sends the new and old password through
 * OnlineService. The service reports back through OnCallbackFunForComData, which turns the result
 * into a message code for UiHandler. UiHandler cancels the timer, closes the dialog and shows the
 * outcome; code 4 is the timeout path. The service instance and callback are set up in onResume
 * and the field is cleared in onPause, so saving relies on the activity being resumed.
 */
package com.example.fuvision.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/*
 * 功能：设备-设备设置-设置设备访问密码
 * */
public class Activity_device_pwd extends BaseActivity implements IVideoDataCallBack{

	private TitleBarView titleView;//标题栏
	private DevInfo devInfo;//设备信息
	private LoadingDialog mLoginingDlg;
	private EditText old_pwd;//旧密码
	private EditText new_pwd1;//新密码
	private EditText new_pwd2;//确认新密码
	private Timer timer;
	private OnlineService ons;
	private UiHandler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd_layout);
		// The device id read from this extra is the target of the password request.
		devInfo = (DevInfo)getIntent().getSerializableExtra("devInfo");//设备信息
		initTitleBar();
		initView();
		handler = new UiHandler();
	}

	private void initTitleBar() {		
		titleView = (TitleBarView) findViewById(R.id.title_bar);
		titleView.setTitleText(R.string.device_pwd_title);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		titleView.setBtnRight(R.string.modify_pwd_save);
		titleView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String op = old_pwd.getText().toString();
				String np1 = new_pwd1.getText().toString();
				String np2 = new_pwd2.getText().toString();
				
				// Checks run in order: any empty field first, then a mismatch between the two new
				// entries, then the character rule.
				if("".equals(op) || "".equals(np1) || "".equals(np2)){
					ToastMessage(R.string.Toast_deviceSeting_pwd);	
				}else{
					if(!np1.equals(np2)){
						ToastMessage(R.string.Toast_deviceSeting_pwd2);
					}else{
						//教验新密码是不是符合规则,^[a-z0-9A-Z]+$"
						if(!Pattern.matches("^[a-z0-9A-Z]+$", np1)){
							ToastMessage(R.string.pwdvalidata);
						}else{
							mLoginingDlg.showDialog();
							// Timer(true) uses a daemon thread; if no reply comes within 15000 ms
							// the task posts 4. Whichever of reply or timeout arrives first
							// cancels the timer, and a second cancel has no effect.
							timer = new Timer(true);
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									handler.sendEmptyMessage(4);
								}
							};
							timer.schedule(task, 15000);
							
							// The new password goes before the old one in this call.
							ons.SetAccessPwdEX(devInfo.getDevid(), np1, op);
						}
					}
				}
			}
		});
	}
	
	private void initView(){
		mLoginingDlg = new LoadingDialog(Activity_device_pwd.this, R.layout.dialog_loading);
		old_pwd = (EditText)findViewById(R.id.old_pwd);
		new_pwd1 = (EditText)findViewById(R.id.new_pwd1);
		new_pwd2 = (EditText)findViewById(R.id.new_pwd2);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registering here makes this activity the receiver of the password reply each time it
		// comes to the front.
		ons = OnlineService.getInstance();
		ons.setCallBackData(Activity_device_pwd.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ons = null;
	}
	
	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		// For type 115, Result 1 posts 1 (success), 0 posts 2 (old password rejected) and any
		// other value posts 3 (general failure).
		if(Type==115){
			if(Result == 1){
				handler.sendEmptyMessage(1);
			}else if(Result == 0){
				handler.sendEmptyMessage(2);
			}else {
				handler.sendEmptyMessage(3);
			}
		}else if(Type==107){
			// Type 107 text is stored as an event only when it is non-empty.
			if(!"".equals(AttachValueBuf)){
				DataUtil.insertEvent(Activity_device_pwd.this, AttachValueBuf);
			}
		}
	}
	
	/**
	 * Built with the no-argument constructor in onCreate, so it handles messages on the main
	 * thread's looper, where dialogs and toasts may be touched.
	 */
	class UiHandler extends Handler{
		public UiHandler(){}
		
		public UiHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			int what = msg.what;
			
			switch (what) {
			case 1:
				timer.cancel();
				mLoginingDlg.closeDialog();
				Utils.alertSucc(Activity_device_pwd.this, 0);				
				break;
			case 2:
				timer.cancel();
				ToastMessage(R.string.Toast_oldPwd_fail);
				mLoginingDlg.closeDialog();
				break;
			case 3:
				timer.cancel();
				ToastMessage(R.string.Toast_modify_fail);
				mLoginingDlg.closeDialog();
				break;
			case 4:
				// 请求15s后超时
				timer.cancel();
				ToastMessage(R.string.Toast_login_disconnect);
				mLoginingDlg.closeDialog();
				
				break;
			}
		}
	}

	@Override
	public void OnCallbackFunForDataServer(String devId, ByteBuffer data,
			int type, int result, int size, int channel) {
		
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String devId, byte[] data,
			int type, int result, int size, int channel, int flag) {
		
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] data, int length) {
		
	}

	@Override
	public void OnCallbackFunForIPRateData(String rate) {
		
	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType,
			int hkid, int ChannelCount, int State, String AudioType) {
		// A LAN callback whose Devid is "302" is stored as an event, the same way as type 107
		// above, using DevType as the text.
		if(Devid.equals("302")){
			if(!"".equals(DevType)){
				DataUtil.insertEvent(Activity_device_pwd.this, DevType);				
			}
		}
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int state) {
		
	}
}

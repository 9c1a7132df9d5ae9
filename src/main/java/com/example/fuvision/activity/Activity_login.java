/*
 * Signs a user in, with the fields prefilled from saved preferences and a 15-second timer guarding
 * the reply. When the OnlineService type 0 callback returns Result 0, the code starts WAN
 * registration. OnCallbackFunForRegionMonServer then decides success or failure. Each outcome
 * posts to UiHandler, which cancels the timer and closes the dialog; on success it also saves the
 * credentials and opens Activity_main. Registration results come back through onActivityResult,
 * and the password-recovery call runs on a background thread between loading-dialog messages 4 and
 * 5.
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fuvision.util.Configure;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * 登陆界面
 *
 */
public class Activity_login extends BaseActivity implements View.OnClickListener ,IVideoDataCallBack{
	private String TAG="Activity_login";
	/**
	 * Used to start Activity_regist and checked together with RESULT_CODE in onActivityResult.
	 */
	private int REQUEST_CODE=1;
	private int RESULT_CODE=100011;
	private TitleBarView titleView;
	private EditText usernameEdit,passwordEdit;
	private Button loginBtn;
	private TextView regist_text,forget_text;
	
	private OnlineService ons;
	private UiHandler loginHandler;
	/**
	 * mLoginingDlg covers login and mLodingDlg covers password recovery.
	 */
	private LoadingDialog mLoginingDlg,mLodingDlg;
	
	/**
	 * Captured when the button is clicked. They are saved on success and used by
	 * doForgetPwdThread, which does not read the fields again.
	 */
	private String username,userpwd;
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
        initView();
        initTitleBar();
        loginHandler=new UiHandler();
	}
	protected void onResume() {
		// The callback is registered again on each resume, so it is in place before any login
		// click.
		ons=OnlineService.getInstance();
		ons.setCallBackData(this);
		
		super.onResume();
	}
	protected void onPause() 
	{
		super.onPause();
	}
	
	private void initView(){
		mLoginingDlg = new LoadingDialog(this,R.layout.dialog_logining);
		mLodingDlg = new LoadingDialog(this,R.layout.dialog_loading);
		usernameEdit=(EditText) findViewById(R.id.userNameText);
		passwordEdit=(EditText) findViewById(R.id.passwdText);
		loginBtn=(Button) findViewById(R.id.bnLogin);
		regist_text=(TextView) findViewById(R.id.regist_text);
		forget_text=(TextView) findViewById(R.id.forget_text);
		
		loginBtn.setOnClickListener(this);
		regist_text.setOnClickListener(this);
		forget_text.setOnClickListener(this);
		
		// A null or empty saved value leaves the field blank.
		String loginUsername=Utils.getValueFromPrefrence(this, "lastLoginUsername");
		String loginUserpwd=Utils.getValueFromPrefrence(this, "lastLoginUserpwd");
		if(loginUsername!=null&&!"".equals(loginUsername))
			usernameEdit.setText(loginUsername);
		if(loginUserpwd!=null&&!"".equals(loginUserpwd))
			passwordEdit.setText(loginUserpwd);
	}
	
	private void initTitleBar(){
		titleView=(TitleBarView) findViewById(R.id.title_bar);
		titleView.setTitleText(R.string.login);//登陆
	}
			
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.bnLogin:
			username=usernameEdit.getText().toString();
			userpwd=passwordEdit.getText().toString();
			// Both fields must be non-empty; otherwise only a toast is shown and no request or
			// timer starts.
			if(!"".equals(username)&&!"".equals(userpwd))
			{
				mLoginingDlg.showDialog();
				
				HK_SDK_Service.login(ons, username, userpwd);
				
				//设置定时器
				timer = new Timer(true);
				TimerTask task = new TimerTask()
				{
					public void run()
					{
						loginHandler.sendEmptyMessage(3);
					}
				};
				timer.schedule(task, 15000);
				
			}else{
				ToastMessage(R.string.Toast_login_empty);
			}
			break;
		case R.id.regist_text:
			Intent intent2 = new Intent(this, Activity_regist.class);
			// The new username and password come back through onActivityResult.
			startActivityForResult(intent2,REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			
			break;
		case R.id.forget_text:
			username=usernameEdit.getText().toString();
			// Recovery needs only the username, which is captured here for the background thread.
			if("".equals(username))
			{
				ToastMessage(R.string.Toast_login_usernameEmpty);
				break;
			}
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(
					R.layout.notice_dialog, null);
			TextView t1= (TextView) dialogView.findViewById(R.id.dialog_title1);
			t1.setText(getResources().getString(R.string.notice_forgetpwd));
			new AlertDialog.Builder(this)
					.setTitle(null)
					.setView(dialogView)
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									//获取密码
									new Thread(new doForgetPwdThread()).start();
									
								}
							}).setNegativeButton(getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
					
					.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Fills the fields only from results that Activity_regist returns with code 100011, using
		// the "username" and "userpwd" extras.
		if(requestCode==REQUEST_CODE&&resultCode==RESULT_CODE)//注册页面发过来的
		{
			String username=data.getStringExtra("username");
			String userpwd=data.getStringExtra("userpwd");
			Log.d(TAG, "username:"+username);
			usernameEdit.setText(username);
			passwordEdit.setText(userpwd);
		}
		
	}
	@Override
	public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf) {
		Log.v(TAG, "Type:"+Type+",Result:"+Result+",AttachValueBufSize:"+AttachValueBufSize+",AttachValueBuf:"+AttachValueBuf);
				switch(Type)
				{
				case 0:
					// Success here does not finish the login; it starts WAN registration, whose
					// result arrives in OnCallbackFunForRegionMonServer.
					if(Result==0)//登陆成功
					{
						Log.d(TAG, "登录成功......");	
						ons.doRegWanService();
						
					}else{
						Log.d(TAG, "登录失败......");	
						loginHandler.sendEmptyMessage(1);
					}
					break;
				default:
				}
		
		}


	@Override
	public void OnCallbackFunForDataServer(String devId, ByteBuffer data,
			int width, int height, int channel, int rfd) {
		
	}
	@Override
	public void OnCallbackFunForGetItem(byte[] item, int hkid) {
		
	}
	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType,
			int hkid, int ChannelCount, int State, String AudioType) {
		
	}
	@Override
	public void OnCallbackFunForIPRateData(String iprate) {
		
	}
	@Override
	public void OnCallbackFunForUnDecodeDataServer(String devFlag, byte[] rgbbuf,
			int bufSize, int sequence, int type, int handleIndex, int extra) {
		
	}
	
	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
		//注册互联网服务的结果
		if(iFlag==1)
		{
			Log.d(TAG, "注册互联网服务成功......");
			loginHandler.sendEmptyMessage(2);
			
		}else{
			Log.d(TAG, "注册互联网服务失败......");
			loginHandler.sendEmptyMessage(1);
		}
		
	}
	

	/**
	 * @Description:消息处理类
	 *
	 */
	class UiHandler extends Handler{
		public UiHandler(){
			super();
		}
		
		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage......:"+msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			// Reached from a failed login (type 0) or a failed WAN registration.
			case 1://登陆、注册失败
				timer.cancel();
				ToastMessage(R.string.Toast_login_fail);
				mLoginingDlg.closeDialog();
				break;
			case 2://注册互联网、登陆服务成功，跳入主界面
				if(timer!=null)
					timer.cancel();
				ToastMessage(R.string.Toast_login_succ);
				mLoginingDlg.closeDialog();
				
				Utils.setValueToPrefrence(Activity_login.this,"username", username);
				Utils.setValueToPrefrence(Activity_login.this,"userpwd", userpwd);

				Intent intent=new Intent(Activity_login.this,Activity_main.class);

				Bundle mBundle = new Bundle();
				// isLogin is sent as the String "true", not as a boolean.
				mBundle.putSerializable("isLogin","true");
				intent.putExtras(mBundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				// Finishing removes the login screen, so going back from the main screen does not
				// return here.
				finish();
				break;
			case 3://无响应
				timer.cancel();
				ToastMessage(R.string.Toast_login_disconnect);
				mLoginingDlg.closeDialog();
				break;
			case 4:
				mLodingDlg.showDialog();
				break;
			case 5:
				mLodingDlg.closeDialog();
				//显示找回密码提示
				LayoutInflater inflater = LayoutInflater.from(Activity_login.this);
				View dialogView = inflater.inflate(
						R.layout.notice_dialog, null);
				TextView t1= (TextView) dialogView.findViewById(R.id.dialog_title1);
				t1.setText(getResources().getString(R.string.Toast_login_findPwd));
				TextView t2= (TextView) dialogView.findViewById(R.id.dialog_title2);
				String message2=getResources().getString(R.string.Toast_login_findPwd_message);
				// The "%@" placeholder is replaced with the current username field text.
				message2=message2.replace("%@", usernameEdit.getText().toString());
				t2.setText(message2);
				t2.setVisibility(View.VISIBLE);
				new AlertDialog.Builder(Activity_login.this)
						.setTitle(null)
						.setView(dialogView)
						.setPositiveButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * 找回密码
	 */
	class doForgetPwdThread extends Thread{
		@Override
		public void run() {
			// Messages 4 and 5 show and close the loading dialog around the recovery call, which
			// gets username as both of its first two arguments.
			loginHandler.sendEmptyMessage(4);//showdialog
			//通过用户名找回密码
			ons.doForgotPassword(username, username, Configure.HOST);
			loginHandler.sendEmptyMessage(5);//closedialog
			super.run();
		}
		
	}
}

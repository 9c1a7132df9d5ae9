/*
 * Lets the user view and edit a device's alarm-email settings and send them to the device through
 * the shared OnlineService. onCreate registers this activity as the SDK callback, then asks the
 * device for its current settings; the reply arrives in OnCallbackFunForLanDate, is stored in
 * currEmailInfo, and is applied to the form through EmailUiHandler and getEmailInfo. The parsed
 * reply is kept in mailInfo so that fields the form doesn't show are sent back unchanged. The save
 * and test buttons build the same semicolon-separated key=value string and differ only in their
 * flag value and in whether empty addresses are accepted.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.regex.Pattern;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * Of the IVideoDataCallBack methods, only the common-data and LAN-data callbacks do anything here;
 * the rest are empty.
 */
public class Activity_device_email extends BaseActivity implements View.OnClickListener,IVideoDataCallBack {
	private TitleBarView titleView;
	private EmailUiHandler handler;
	private EditText emailsender_text;
	private EditText emailpwd_text;
	private EditText email_service;
	private EditText smtp_point_text;
	private EditText emailreceiver_text;
	private ImageView img_more_smtpname;
	private RelativeLayout device_emailencrypt_layout;
	private RelativeLayout emailtest_Btn;
	private TextView device_emailencrypt_text;
	
	private int REQUEST_CODE = 1;//itemList的requestCode，此值可以自己定义
	private int RESULT_CODE = 10439581;//选择第一个itemList的resultCode,此值可以自己定义
	private int RESULT_CODE2 = 10439582;//选择第二个itemList的resultCode,此值可以自己定义
	private int RESULT_CODE3 = 10439583;//选择第三个itemList的resultCode,此值可以自己定义
	
	/**
	 * Raw settings string from the latest callback with Devid "305", written by the callback and
	 * read by the handler.
	 */
	private String currEmailInfo;
	
	/**
	 * Settings last parsed from the device. It starts empty, so a save made before any reply sends
	 * count, ioin, sderror, sdmove, user and entype as empty strings.
	 */
	private HashMap<String,String> mailInfo = new HashMap<String,String>();
	
	private OnlineService ons;
	private DevInfo devInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceemail_layout);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		handler = new EmailUiHandler();
		initTitleBar();
		initView();
		// The callback must be registered before the request goes out, or the reply would not
		// reach this activity.
		ons.setCallBackData(this);
		HK_SDK_Service.getAlarmEmail(ons, devInfo);
	}
	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.deviceemail_title_bar);
		titleView.setTitleText(R.string.device_setting_emailSetup);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));// 设置事件监听  
	
		titleView.setBtnRight(R.string.modify_pwd_save);
		titleView.setBtnRightOnclickListener(this);
	}
	private void initView() {
		emailsender_text = (EditText) findViewById(R.id.emailsender_text);
		emailpwd_text = (EditText) findViewById(R.id.emailpwd_text);
		email_service = (EditText) findViewById(R.id.email_service);
		smtp_point_text = (EditText) findViewById(R.id.smtp_point_text);
		emailreceiver_text = (EditText) findViewById(R.id.emailreceiver_text);
		
		img_more_smtpname = (ImageView) findViewById(R.id.img_more_smtpname);
		device_emailencrypt_layout = (RelativeLayout) findViewById(R.id.device_emailencrypt_layout);
		emailtest_Btn = (RelativeLayout) findViewById(R.id.emailtest_Btn);
		device_emailencrypt_text = (TextView) findViewById(R.id.device_emailencrypt_text);
		
		img_more_smtpname.setOnClickListener(this);
		device_emailencrypt_layout.setOnClickListener(this);
		emailtest_Btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_more_smtpname:
			// Opens the SMTP service picker with nothing preselected; the choice comes back in
			// onActivityResult under RESULT_CODE.
			Intent smtpsIntent = new Intent(this,Activity_SelectItem.class);
			Bundle smtpsBundle = new Bundle();
			smtpsBundle.putString("currItemStr","");
			smtpsBundle.putInt("result_code",RESULT_CODE);
			smtpsBundle.putString("sss", "BB");
			smtpsBundle.putSerializable("datalist", Constants.smtp_services);
			smtpsIntent.putExtras(smtpsBundle);
			startActivityForResult(smtpsIntent, REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.device_emailencrypt_layout:
			Intent encryptIntent = new Intent(this,Activity_SelectItem.class);
			Bundle encryptBundle = new Bundle();
			// Passes the label now shown so the picker can mark the current encryption type.
			encryptBundle.putString("currItemStr",device_emailencrypt_text.getText().toString());
			encryptBundle.putInt("result_code",RESULT_CODE3);
			encryptBundle.putString("sss", "BB");
			encryptBundle.putSerializable("datalist", Constants.email_encrypt);
			encryptIntent.putExtras(encryptBundle);
			startActivityForResult(encryptIntent, REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
			break;
		case R.id.emailtest_Btn:
			// Test path: fields the user can edit come from the form, and the others come from the
			// device's last reply in mailInfo.
			String port1 = smtp_point_text.getText().toString();
			String count1 = "";
			String ioin1 = "";
			String sderror1 = "";
			String sdmove1 = "";
				count1 = mailInfo.get("count")==null?"":mailInfo.get("count");
				ioin1 = mailInfo.get("ioin")==null?"":mailInfo.get("ioin");
				sderror1 = mailInfo.get("sderror")==null?"":mailInfo.get("sderror");
				sdmove1 = mailInfo.get("sdmove")==null?"":mailInfo.get("sdmove");
			String sedmail1 = emailsender_text.getText().toString();
			String reemail1 = emailreceiver_text.getText().toString();
			String smtpser1 = email_service.getText().toString();
			String user1 = "";
				user1 = mailInfo.get("user")==null?"":mailInfo.get("user");
			String pwd1 = emailpwd_text.getText().toString();
			String emailinfo1 = "";
				emailinfo1 = mailInfo.get("emailinfo")==null?"":mailInfo.get("emailinfo");
			String entype1 = device_emailencrypt_text.getText().toString();
				// An empty label keeps the device's own entype code; otherwise the label maps to a
				// code, e.g. "USE_SSL" gives "1", "USE_TLS" gives "2" and any other label gives
				// "0".
				if("".equals(entype1)){
					entype1 = mailInfo.get("entype")==null?"":mailInfo.get("entype");
				}else{
					if("USE_SSL".equals(entype1)){
						entype1 = "1";
					}else if("USE_TLS".equals(entype1)){
						entype1 = "2";
					}else{
						entype1 = "0";
					}
				}
				
			// For a test, sender and receiver are both required, and each must match the pattern.
			if(!"".equals(sedmail1)){
				Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"); 
				if (!pattern.matcher(sedmail1).matches()) {
					ToastMessage(R.string.Toast_emailFormat_error);
					return ;
				}
			}else{
				ToastMessage(R.string.Toast_sendemail_empty);
				return ;
			}
			if(!"".equals(reemail1)){
				Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"); 
				if (!pattern.matcher(reemail1).matches()) {
					ToastMessage(R.string.Toast_emailFormat_error);
					return ;
				}
			}else{
				ToastMessage(R.string.Toast_recemail_empty);
				return ;
			}
			String flag1 = "2";
			// Each pair ends in ";", so a port of 25 with no count gives "port=25;count=;...", and
			// empty values are still sent as keys.
			String mailInfoStr1 =  "port="+port1+";"+"count="+count1+";"+"ioin="+ioin1+";"
					+ "sderror="+sderror1+";"+"sdmove="+sdmove1+";"+"sedemail="+sedmail1+";"+"reemail="+reemail1+";"
					+ "smtpser="+smtpser1+";"+"user="+user1+";"+"pwd="+pwd1+";"
					+ "flag="+flag1+";"
					+ "entype="+entype1+";";
			// the password is masked in the log
			Log.i(Constants.Send_TAG, "mailInfo:"+mailInfoStr1.replaceAll("pwd=[^;]*", "pwd=***"));
			
			// A return value of 0 counts as success; any other value shows the failure alert.
			if(0==HK_SDK_Service.setAlarmEmail(ons, devInfo, mailInfoStr1)){
				Utils.alertSucc(this, 0);
			}
			else{
				Utils.alertFail(this, 0);
			}
			break;
			
		case R.id.title_btn_right:
			// Save path: builds the same string as the test but with flag "0", and lets either
			// address be empty.
			String port = smtp_point_text.getText().toString();
			String count = "";
			String ioin = "";
			String sderror = "";
			String sdmove = "";
				count = mailInfo.get("count")==null?"":mailInfo.get("count");
				ioin = mailInfo.get("ioin")==null?"":mailInfo.get("ioin");
				sderror = mailInfo.get("sderror")==null?"":mailInfo.get("sderror");
				sdmove = mailInfo.get("sdmove")==null?"":mailInfo.get("sdmove");
			String sedmail = emailsender_text.getText().toString();
			String reemail = emailreceiver_text.getText().toString();
			String smtpser = email_service.getText().toString();
			String user = "";
				user = mailInfo.get("user")==null?"":mailInfo.get("user");
			String pwd = emailpwd_text.getText().toString();
			String emailinfo = "";
				emailinfo = mailInfo.get("emailinfo")==null?"":mailInfo.get("emailinfo");
				String flag = "0";
				String entype = device_emailencrypt_text.getText().toString();
				if("".equals(entype)){
					entype = mailInfo.get("entype")==null?"":mailInfo.get("entype");
				}else{
					if("USE_SSL".equals(entype)){
						entype = "1";
					}else if("USE_TLS".equals(entype)){
						entype = "2";
					}else{
						entype = "0";
					}
				}
			// Addresses are checked only when present, so empty sender or receiver fields still
			// reach the device.
			if(!"".equals(sedmail)){
				Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"); 
				if (!pattern.matcher(sedmail).matches()) {
					ToastMessage(R.string.Toast_emailFormat_error);
					return ;
				}
			}
			if(!"".equals(reemail)){
				Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"); 
				if (!pattern.matcher(reemail).matches()) {
					ToastMessage(R.string.Toast_emailFormat_error);
					return ;
				}
			}
			String mailInfoStr =  "port="+port+";"+"count="+count+";"+"ioin="+ioin+";"
					+ "sderror="+sderror+";"+"sdmove="+sdmove+";"+"sedemail="+sedmail+";"+"reemail="+reemail+";"
					+ "smtpser="+smtpser+";"+"user="+user+";"+"pwd="+pwd+";"
					+ "flag="+flag+";"
					+ "entype="+entype+";";
			// the password is masked in the log
			Log.i(Constants.Send_TAG, "mailInfo:"+mailInfoStr.replaceAll("pwd=[^;]*", "pwd=***"));
			
			if(0==HK_SDK_Service.setAlarmEmail(ons, devInfo, mailInfoStr)){
				Utils.alertSucc(this, 0);
			}
			else{
				Utils.alertFail(this, 0);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Created in onCreate on the UI thread, so messages sent from the SDK callback are handled on
	 * that thread, where the views can be changed.
	 */
	class EmailUiHandler extends Handler {// 获取收到的消息，并根据消息设置相应的状态显示
		
		public EmailUiHandler() {
			super();
		}
		public EmailUiHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			int what = msg.what;
			
			switch (what) {
				// Message 1 means a new settings string is waiting in currEmailInfo.
				case 1:
					if(currEmailInfo!=null){
						getEmailInfo();
					}
				break;
				default:
			}
		}
	}
	
	/**
	 * Parses currEmailInfo into a map and fills the form, using an empty string for each key that
	 * is missing.
	 */
	private void getEmailInfo(){
		HashMap<String, String> map = DataUtil.formatData(currEmailInfo);
		
		emailsender_text.setText(map.get("sedemail")==null?"":map.get("sedemail"));
		emailpwd_text.setText(map.get("pwd")==null?"":map.get("pwd"));
		email_service.setText(map.get("smtpser")==null?"":map.get("smtpser"));
		smtp_point_text.setText(map.get("port")==null?"":map.get("port"));
		emailreceiver_text.setText(map.get("reemail")==null?"":map.get("reemail"));
		
		// entype is a position in Constants.email_encrypt. A missing, non-numeric or unknown value
		// leaves the field empty, so save and test resend the device's own entype.
		try{
			device_emailencrypt_text.setText(Constants.email_encrypt.get(Integer.valueOf(map.get("entype")).intValue()).getName());
		}catch(NumberFormatException | IndexOutOfBoundsException e){
			device_emailencrypt_text.setText("");
		}
		// Replaces the stored settings, so later saves send back the hidden fields exactly as this
		// reply gave them.
		mailInfo = map;
	}
  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both pickers use REQUEST_CODE, so the result code tells which one answered.
		if(requestCode==REQUEST_CODE){
			if(resultCode==RESULT_CODE){
				String resultItemStr=data.getStringExtra("currItemStr");
				email_service.setText(resultItemStr);
				
				// smtp_services, smtp_port and encryptyIndex are read at the same index. The
				// chosen service's position selects its port and the position of its encryption
				// label. If no name matches, only the server field changes.
				for(int i=0;i<Constants.smtp_services.size();i++){
					if(Constants.smtp_services.get(i).getName().equals(resultItemStr)){
						smtp_point_text.setText(Constants.smtp_port.get(i));
						
						int encrytIndex = Constants.encryptyIndex.get(i);
						device_emailencrypt_text.setText(Constants.email_encrypt.get(encrytIndex).getName());
						return ;
					}
				}
			}else if(resultCode==RESULT_CODE2){
				data.getStringExtra("currItemStr");
			}
			else if (resultCode == RESULT_CODE3){
				// Shows the chosen label; it is turned into a numeric entype only when saving or
				// testing.
				String resultItemStr=data.getStringExtra("currItemStr");
				
				device_emailencrypt_text.setText(resultItemStr);
			}
		}
	}
	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		// Non-empty type-107 data is stored as an event.
		if(Type==107 && !"".equals(AttachValueBuf)){
      		DataUtil.insertEvent(this, AttachValueBuf);
      	}	
	}
	@Override
	public void OnCallbackFunForLanDate(String Devid, String Devtype,int hkid, int ChannelCount, int State, String AudioType) {
		// A Devid of "305" marks the email-settings reply, which arrives in the AudioType
		// argument; the view update is handed to the handler.
		if("305".equals(Devid)){
			// the password is masked in the log
        	Log.i(Constants.Receive_TAG, "AudioType:"+String.valueOf(AudioType).replaceAll("pwd=[^;]*", "pwd=***"));
        	currEmailInfo = AudioType;	
            handler.sendEmptyMessage(1);
		}else if(Devid.equals("302") && !"".equals(Devtype)){
			// A Devid of "302" with a non-empty Devtype is stored as an event.
			DataUtil.insertEvent(this, Devtype);
		}
	}
	@Override
	public void OnCallbackFunForUnDecodeDataServer(String sDevid, byte[] data,
			int type, int bl, int len, int channel, int result) {
	}
	@Override
	public void OnCallbackFunForRegionMonServer(int result) {
	}
	@Override
	public void OnCallbackFunForGetItem(byte[] AcceptData, int len) {
	}
	@Override
	public void OnCallbackFunForIPRateData(String IPRate) {
	}
	@Override
	public void OnCallbackFunForDataServer(String Devid, ByteBuffer buf,
			int Buffersize, int type, int channel, int result) {
	}
}

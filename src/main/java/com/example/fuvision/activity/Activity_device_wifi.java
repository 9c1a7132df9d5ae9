/*
 * Lets the user view and change a device's Wi-Fi settings: the on/off switch, the SSID, the
 * password, and a pick from a scanned list. onCreate registers the activity as the OnlineService
 * data callback and creates a UiHandler on the main thread. It then reads the current Wi-Fi
 * settings synchronously into the form and into the sub_ network fields. Tapping the more icon
 * sends a scan request and starts a 15-second timer. When the scan reply arrives, the callback
 * fills wifiSSIDs and posts message 2, which opens Activity_SelectItem. If no reply comes, the
 * timer posts message 1. The picked name comes back through onActivityResult, and the right title
 * button builds a key=value; string and sends it with setLanWifi.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.GraphicItem;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.example.fuvision.view.UISwitchButton;
import com.galraro.dse.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * 设备 WIFI 设置
 * */
public class Activity_device_wifi extends BaseActivity implements View.OnClickListener, IVideoDataCallBack {

	
	
	private TitleBarView 	titleView;
	private UISwitchButton switch_openwifi; //打开wifi功能
	private UISwitchButton switch_showpwd; //显示密码
	private EditText device_wifissid_text; //wifi设置 - ssid 文本框
	private EditText device_wifipwd_text; //wifi设置 - pwd 文本框
	private ImageView img_more_wifiname;  //图片 
	private LinearLayout devicewifiSetting_layout2;
	
	private OnlineService 	ons;
	
	private DevInfo devInfo;
	
	/** 加载 dialog */
	private LoadingDialog mLoginingDlg;
	
	/**
	 * A new timer is created on each scan tap. Both handler messages cancel it, so at most one of
	 * timeout or list display follows a scan.
	 */
	private Timer timer;
	
	/**
	 * Scan results and the timeout reach the UI only through this handler.
	 */
	private UiHandler handler;
	
	/**
	 * Filled by OnCallbackFunForLanDate and read by the save branch of onClick. Both lock on the
	 * list itself, and the same list object is handed to the picker.
	 */
	private ArrayList<GraphicItem> wifiSSIDs = new ArrayList<GraphicItem>();
	
	/**
	 * REQUEST_CODE and RESULT_CODE must match the pair checked in onActivityResult. RESULT_CODE is
	 * also passed to the picker in its bundle.
	 */
	private int REQUEST_CODE = 1;
	
	private int RESULT_CODE = 10439581;
	
	/** 设备 mac 地址 */
	private String sub_macAddress;
	/** 设备 ip 地址 */
	private String sub_ip;
	/** 设备 网关 地址 */
	private String sub_wet;
	/** 设备 子网络 掩码地址 */
	private String sub_mask;
	/** 设备 DNS 地址 */
	private String sub_dns;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicewifi_layout);
		devInfo = (DevInfo)getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		// Needed so the scan reply and alarm data reach the callback methods below.
		ons.setCallBackData(this);
		// Built on the main thread with no Looper argument, so it binds to the main looper and its
		// messages run on the UI thread even when posted from the timer thread.
		handler = new UiHandler();
		initTitleBar();
		initView();
		
		//获取设备信息
		HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 0);
		
		//获取wifi信息
		getWIFIInfo();
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	private void initTitleBar(){
		titleView = (TitleBarView)findViewById(R.id.devicewifi_title_bar);
		titleView.setTitleText(R.string.device_setting_wifiSetup);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		TitleLBtnOnclickListener titleLBtnOnclickListener = new TitleLBtnOnclickListener(this);
		titleView.setBtnLeftOnclickListener(titleLBtnOnclickListener);
		titleView.setBtnRight(R.string.modify_pwd_save);
		titleView.setBtnRightOnclickListener(this);
	}
	
	private void initView(){
		mLoginingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		switch_openwifi = (UISwitchButton)findViewById(R.id.switch_openwifi);
		switch_showpwd = (UISwitchButton)findViewById(R.id.switch_showpwd);
		device_wifissid_text = (EditText)findViewById(R.id.device_wifissid_text);
		device_wifipwd_text = (EditText)findViewById(R.id.device_wifipwd_text);
		img_more_wifiname = (ImageView)findViewById(R.id.img_more_wifiname);
		devicewifiSetting_layout2 = (LinearLayout)findViewById(R.id.devicewifiSetting_layout2);
		img_more_wifiname.setOnClickListener(this);
	}
	
	/** 
	 * 获取wifi信息 
	 * */
	private void getWIFIInfo(){
		// Asks with code 204 for the device id. The reply is turned into a map whose keys fill
		// both the form and the fields used later when saving.
		String result = ons.getLanSysInfo(204, devInfo.getDevid());
		Log.i(Constants.Receive_TAG, "result:"+result);
		HashMap<String, String> map = DataUtil.formatData(result);
		
		String open = map.get("open");
		if(open!=null){
			if("1".equals(open)){   //打开
				switch_openwifi.setChecked(true);
			}else{   //关闭
				switch_openwifi.setChecked(false);
				// The layout is hidden here by hand, because the switch listener is attached only
				// further down and would not react to this setChecked.
				devicewifiSetting_layout2.setVisibility(View.GONE);
			}
		}
		
		String sid = map.get("sid");
		if(sid!=null){
			// A literal "(null)" SSID is shown as an empty field instead.
			if("(null)".equals(sid)){
				sid = "";
			}
			device_wifissid_text.setText(sid);
		}
		
		//显示密码 默认为隐藏
		switch_showpwd.setChecked(false);
		device_wifipwd_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Both listeners are attached after the initial states are set, so those setChecked calls
		// do not trigger them.
		switch_openwifi.setOnCheckedChangeListener(new OpenWifiCheckedChangeListener());
		switch_showpwd.setOnCheckedChangeListener(new ShowPwdCheckedChangeListener());
		
		
		// Kept as read and sent back unchanged in the save string. The MAC is also needed for the
		// scan request.
		sub_ip = map.get("ip");
		sub_macAddress = map.get("mac");
		sub_wet = map.get("wet");
		sub_mask = map.get("mask");
		sub_dns = map.get("dns");
				
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_more_wifiname :
			//显示等待框
			mLoginingDlg.showDialog();
			// Passing true makes the timer thread a daemon, so it does not keep the process alive.
			timer = new Timer(true);
			//15秒后执行定时器睡醒执行程序
			TimerTask task = new TimerTask() {  
		        public void run() {  
		            handler.sendEmptyMessage(1);
		        } 
		    }; 
			// The delay is 15 * 1000 = 15000 ms. If the list has not arrived by then, message 1
			// reports a timeout.
			timer.schedule(task, 15*1000); 
			
			//获取wifi列表ssid
			ons.getLanGetWifiSid(devInfo.getHkid(), sub_macAddress, 0);
			
			break;
			
		case R.id.title_btn_right:
			
			String subStr = "ip=" + sub_ip + ";netwet=" + sub_wet
					+ ";netmask=" + sub_mask + ";dns=" + sub_dns + ";"
					+ "mac=" + sub_macAddress + ";";
			
		    String sid = device_wifissid_text.getText().toString();
		    String pswd = device_wifipwd_text.getText().toString();
		    subStr = subStr.concat("sid=").concat(sid).concat(";pswd=").concat(pswd).concat(";");
			String entype = "";
			String satyp = "";
			// The loop does not stop at a match, so if two entries share the typed SSID the last
			// one wins. With no match, entype and satyp stay empty.
			synchronized(wifiSSIDs){
				for(int i=0; i<wifiSSIDs.size(); i++){
					GraphicItem item = wifiSSIDs.get(i);
					if(item.getName().equals(sid)){
						// The item id is stored as "a&-&b" by the scan callback, so an id of
						// "3&-&4" gives entype "3" and satyp "4".
						entype = item.getId().split("&-&")[0];
						satyp = item.getId().split("&-&")[1];
					}
				}
			}
			subStr = subStr.concat("entype=").concat(entype).concat(";satyp=").concat(satyp).concat(";");
			Log.i(Constants.Send_TAG, "subStr:"+subStr);
			int result = 0;
			// The second argument is 1 when the switch is on and 0 when it is off. The same subStr
			// is sent in both cases.
			if(switch_openwifi.isChecked()){
				result = ons.setLanWifi(1, 1, subStr);  //打开
			}else{
				result = ons.setLanWifi(1, 0, subStr);  //关闭
			}
			// A return of 0 counts as success and any other value as failure.
			if(result==0){
				Utils.alertSucc(this, R.string.Toast_wifiOp_succ);
			}else{
				Utils.alertFail(this, 0);
			}
			
		    break;
		default:
			break;
		}
	}
	
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only a reply to this request that carries the agreed result code is taken. Its
		 // currItemStr replaces the SSID field, and the password is left as typed.
		 if(requestCode==REQUEST_CODE && resultCode==RESULT_CODE){
			 String resultItemStr = data.getStringExtra("currItemStr");
			 device_wifissid_text.setText(resultItemStr);
		 }
	 }
	
	
	class OpenWifiCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Shows or hides the SSID and password section to match the switch.
			if(isChecked){
				devicewifiSetting_layout2.setVisibility(View.VISIBLE);
			}else{
				devicewifiSetting_layout2.setVisibility(View.GONE);
			}
		}
		
	}
	
	class ShowPwdCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				// When shown, the input type is the visible-password variation alone. When hidden,
				// it goes back to the same class-plus-password type set in getWIFIInfo.
				device_wifipwd_text.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}else{
				device_wifipwd_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
		
	}
	
	
	/** 
	 * 通信回调接口 - 报警返回
	 */
	@Override
	public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf) {
		// Only type 107 with a non-empty buffer is stored as an event, and all other types are
		// ignored.
		if (107 == Type && !"".equals(AttachValueBuf)) {
			DataUtil.insertEvent(this, AttachValueBuf);
		}
	}
	
	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType,int hkid, int ChannelCount, int State, String AudioType){
         // For "301", DevType holds entries separated by ":", each made of at least three ";"
         // fields. For example, "Home;3;4:Lab;1;2" yields two items named Home and Lab with ids
         // "3&-&4" and "1&-&2". Empty entries are skipped.
         if("301".equals(Devid)){
        	 synchronized(wifiSSIDs){
        		 wifiSSIDs.clear();
        		 String wifiStr = DevType;
        		 String[] strs = wifiStr.split(":");
        		 for(String str : strs){
        			 if(!"".equals(str)){
        				 // An entry with fewer than three ";" fields makes the indexing throw an
        				 // ArrayIndexOutOfBoundsException inside the lock.
        				 wifiSSIDs.add(new GraphicItem(str.split(";")[1].concat("&-&")
                				   .concat(str.split(";")[2]), str.split(";")[0], false));
        			 }
        		 }
        	 }
        	 Log.i("ActivityAlarm", "wifiSSIDs:"+wifiSSIDs.size());
        	 // The list is rebuilt under the lock first, so when message 2 opens the picker it
        	 // sees the complete list.
        	 handler.sendEmptyMessage(2);
        	 
         }else if(Devid.equals("302")){    //获取报警信息
        	 // For "302", a non-empty DevType is stored as an event, the same way as type 107 in
        	 // OnCallbackFunForComData.
        	 if(!"".equals(DevType)){
        		 DataUtil.insertEvent(this, DevType);
        	 }
         }
    }
	
	/**
	 * This and the callbacks that follow have empty bodies, because this screen uses only the LAN
	 * and command data callbacks.
	 */
	@Override
	public void OnCallbackFunForDataServer(String ServerName, ByteBuffer DataBuf, int FrameType, int KeyFlag, 
                      int RecHeadHeight, int TimeStamp) {

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] name, int len) {

	}

	@Override
	public void OnCallbackFunForIPRateData(String data) {

	}


	@Override
	public void OnCallbackFunForRegionMonServer(int RegionID) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String ServerName,
			byte[] dataBuf, int ServerUniqueID, int frametype, int dataType,
			int reData, int isKeyFrame) {

	}
	
	class UiHandler extends Handler{

		public UiHandler(){
			
		}
		
		public UiHandler(Looper L){
			super(L);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 1:  //查询wifi列表时,超时--显示超时的消息
				timer.cancel();
				// The dialog opened by the scan tap is closed in this branch too, so the waiting
				// state always ends.
				ToastMessage(R.string.Toast_getwifiinfo_error);
				mLoginingDlg.closeDialog();
				break;
				
            case 2:  //查询wifi列表信息返回--显示列表
            	timer.cancel();      //set事件超时时钟timer kill
            	mLoginingDlg.closeDialog();
            	
            	Intent wifisIntent = new Intent(Activity_device_wifi.this, Activity_SelectItem.class);
				 Bundle d3 = new Bundle();
				 d3.putString("currItemStr", "");
				 d3.putInt("result_code", RESULT_CODE);
				 d3.putString("sss", "AA");
				 // The picker receives wifiSSIDs itself, so the names shown are the ones the save
				 // branch searches.
				 d3.putSerializable("datalist", wifiSSIDs);
				 wifisIntent.putExtras(d3);
				 // The result comes back to onActivityResult with REQUEST_CODE, and the returned
				 // name then fills the SSID field.
				 startActivityForResult(wifisIntent, REQUEST_CODE);  

				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;

			default:
				break;
			}
		}
		
	}
	
}

/*
 * Shows a device's network and firmware details and lets the user restart it, reset it or start a
 * firmware update. onCreate reads the DevInfo passed in the intent and gets the shared
 * OnlineService instance. It then builds the title bar and views, asks HK_SDK_Service for device
 * info, and calls getSystemInfo, which reads the system info synchronously and fills the text
 * views. getSystemInfo also stores the device MAC in macAddress, and each of the three action
 * dialogs sends that value with setLanSysInfo. So the actions rely on getSystemInfo having run
 * first. Each command is sent only when the user confirms the dialog with OK.
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.HashMap;

import x1.Studio.Core.OnlineService;

/**
 * 设备系统设置
 * */
public class Activity_device_system extends BaseActivity implements View.OnClickListener {

	
	
	private TitleBarView 	titleView;
	private RelativeLayout  restartDevice_Btn;
	private RelativeLayout  resetDevice_Btn;
	private RelativeLayout  updateFirmware_Btn;
	
	/**
	 * One instance serves both the synchronous read in getSystemInfo and the commands sent from
	 * the dialogs.
	 */
	private OnlineService 	ons;
	
	private TextView device_systemip_text; 	//系统 IP 文本
	private TextView device_systemgateway_text; 	//系统 网关 文本
	private TextView device_systemmac_text; 	//系统 mac 文本
	private TextView device_systemversion_text; 	//系统 版本号码 文本
	private TextView device_systemstatus_text; 	//系统 状态 文本
	
	private DevInfo devInfo;
	
	/** 设备 mac 地址 */
	private String macAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicesystem_layout);
		// The caller must put a DevInfo under the key "devInfo", because getDevid and getHkid are
		// called on it below without a null check.
		devInfo = (DevInfo)getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		
		initTitleBar();
		initView();
		
		//获取设备信息
		HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 0);
		
		// Must run after initView, because it writes into the text views that initView looks up.
		getSystemInfo();
		
	}
	
	private void initTitleBar(){
		titleView = (TitleBarView)findViewById(R.id.devicesystem_title_bar);
		titleView.setTitleText(R.string.device_setting_systemSetup);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		TitleLBtnOnclickListener titleLBtnOnclickListener = new TitleLBtnOnclickListener(this);
		titleView.setBtnLeftOnclickListener(titleLBtnOnclickListener);
	}
	
	private void initView(){
		device_systemip_text = (TextView)findViewById(R.id.device_systemip_text);
		device_systemgateway_text = (TextView)findViewById(R.id.device_systemgateway_text);
		device_systemmac_text = (TextView)findViewById(R.id.device_systemmac_text);
		device_systemversion_text = (TextView)findViewById(R.id.device_systemversion_text);
		device_systemstatus_text = (TextView)findViewById(R.id.device_systemstatus_text);
		
		restartDevice_Btn = (RelativeLayout)findViewById(R.id.restartDevice_Btn);
		resetDevice_Btn = (RelativeLayout)findViewById(R.id.resetDevice_Btn);
		updateFirmware_Btn = (RelativeLayout)findViewById(R.id.updateFirmware_Btn);
		
		restartDevice_Btn.setOnClickListener(this);
		resetDevice_Btn.setOnClickListener(this);
		updateFirmware_Btn.setOnClickListener(this);
		
	}
	
	/** 
	 * 获取系统信息 
	 * */
	private void getSystemInfo(){
		//201-获取系统信息
		String result = ons.getLanSysInfo(201, devInfo.getDevid());
		Log.i(Constants.Receive_TAG, "result:"+result);
		// Only the keys read below are used, and a key missing from the map leaves its text view
		// as the layout set it.
		HashMap<String, String> map = DataUtil.formatData(result);
		
		String ip = map.get("ip");
		if(ip!=null){
			device_systemip_text.setText(ip);
		}
		
		String wet = map.get("wet");
		if(wet!=null){
			device_systemgateway_text.setText(wet);
		}
		
		String mac = map.get("mac");
		if(mac!=null){
			device_systemmac_text.setText(mac);
		}
		
		// Assigned even when the key is absent, so macAddress is whatever the last read returned,
		// null included, and the dialogs pass it on as is.
		macAddress = mac;
		
		String ver = map.get("ver");
		if(ver!=null){
			// The version is shown with a fixed prefix, so a reply ver of "15" displays as
			// "V2.0.15".
			device_systemversion_text.setText("V2.0.".concat(ver));
		}
		
		String status = map.get("status");
		if(status!=null){
			// Only the exact string "200" shows the success text, and any other present value,
			// such as "0", shows the failure text.
			if("200".equals(status)){
				device_systemstatus_text.setText(getResources().getString(R.string.system_status_suc));
			}else{
				device_systemstatus_text.setText(getResources().getString(R.string.system_status_fail));
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.restartDevice_Btn :
			// All three actions inflate the same notice_dialog layout and differ only in the text
			// placed in dialog_title1 and the code sent on OK.
			View 	view1 = LayoutInflater.from(this).inflate(R.layout.notice_dialog, null);
			TextView notice_info = (TextView)view1.findViewById(R.id.dialog_title1);
			notice_info.setText(getResources().getString(R.string.notice_restartDevice));
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null)
			.setView(view1)
			.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Sends code 201 with the device's hkid and the stored MAC. A return of 0
					// shows the success alert and any other value shows the failure alert.
					int result = ons. setLanSysInfo(devInfo.getHkid(), 201, macAddress);
					if(result==0){
						Utils.alertSucc(Activity_device_system.this, 0);
					}else{
						Utils.alertFail(Activity_device_system.this, 0);
					}
				}
			}).setNegativeButton(getResources().getString(R.string.cancer), null).show();
			
			break;
			
       case R.id.resetDevice_Btn :
    	   
    	   View 	view2 = LayoutInflater.from(this).inflate(R.layout.notice_dialog, null);
    	   TextView notice_info2 = (TextView)view2.findViewById(R.id.dialog_title1);
			notice_info2.setText(getResources().getString(R.string.notice_resetDevice));
			
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(null)
			.setView(view2)
			.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Same flow as the restart dialog, but sends code 202 after the reset notice
					// is confirmed.
					int result = ons. setLanSysInfo(devInfo.getHkid(), 202, macAddress);
					if(result==0){
						Utils.alertSucc(Activity_device_system.this, 0);
					}else{
						Utils.alertFail(Activity_device_system.this, 0);
					}
				}
			}).setNegativeButton(getResources().getString(R.string.cancer), null).show();
    	   
    	   break;
    	   
       case R.id.updateFirmware_Btn :
    	   
    	   View 	view3 = LayoutInflater.from(this).inflate(R.layout.notice_dialog, null);
    	   TextView notice_info3 = (TextView)view3.findViewById(R.id.dialog_title1);
			notice_info3.setText(getResources().getString(R.string.notice_fireupdate));
			
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setTitle(null)
			.setView(view3)
			.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Same flow again, sending code 106 after the firmware-update notice is
					// confirmed.
					int result = ons. setLanSysInfo(devInfo.getHkid(), 106, macAddress);
					if(result==0){
						Utils.alertSucc(Activity_device_system.this, 0);
					}else{
						Utils.alertFail(Activity_device_system.this, 0);
					}
				}
			}).setNegativeButton(getResources().getString(R.string.cancer), null).show();
    	   
    	   break;

		default:
			break;
		}
	}
	
}

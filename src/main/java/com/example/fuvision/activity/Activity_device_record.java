/*
 * Shows and edits a device's recording settings: record mode, clip split size, audio recording and
 * SD card capacity, plus SD card formatting. On create it calls getSysDevInfo with 108, then
 * getSysInfo reads key/value text via getLanSysInfo(202, ...). getSysInfo parses that text with
 * DataUtil.formatData, folds it into a DeviceRecord and fills the views through initViewData.
 * Record modes are GraphicItem id/name pairs picked by locale country; the screen shows names
 * while the device uses ids. Saving maps the shown name back to an id and builds a
 * semicolon-separated argument string. Mode choice goes through Activity_SelectItem and returns in
 * onActivityResult.
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.DeviceRecord;
import com.example.fuvision.entity.GraphicItem;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.TitleBarView;
import com.example.fuvision.view.UISwitchButton;
import com.galraro.dse.R;

import java.util.ArrayList;
import java.util.HashMap;

import x1.Studio.Core.OnlineService;

public class Activity_device_record extends BaseActivity implements View.OnClickListener{
	/**
	 * onActivityResult updates the mode only when both this request code and RESULT_CODE match;
	 * RESULT_CODE is also handed to the picker as "result_code".
	 */
	final int REQUEST_CODE = 1;
	final int RESULT_CODE = 10439581;
	
	private DevInfo devInfo;//设备信息
	private TitleBarView titleView;//标题栏
	private RelativeLayout device_recordmodel_layout;//录像模式布局
	private TextView device_recordmodel_text;//录像模式值
	private EditText device_recorddivide_text;//录像分割值
	private TextView device_sdcardtotal_text;//sd卡总容量值
	private TextView device_sdcardused_text;//sd卡已用容量值
	private TextView device_sdcardfree_text;//sd卡剩余容量值
	private OnlineService ons;
	private RelativeLayout sdcardFormat_Btn;//SD卡格式化按钮
	private UISwitchButton switch_audio;//打开音频
	/**
	 * Holds the display name of the mode, not its id; the id is looked up again when saving.
	 */
	private String currItemStr;//当前选择的录像模式
	private ArrayList<GraphicItem> modelStrlist;//录像模式集合
	/**
	 * Set in initViewData when the reported card size is missing or "0"; decides whether the
	 * format button only informs or asks to format.
	 */
	private boolean isNoSdcard = false;//是否没有SD卡
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicerecord_layout);
		devInfo = (DevInfo)getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		initTitleBar();
		initView();
		// The 108 request is sent before getSysInfo reads, so the read follows the request.
		HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 108);
		getSysInfo();
	}


	private void initTitleBar() {		
		titleView = (TitleBarView) findViewById(R.id.devicerecord_title_bar);
		titleView.setTitleText(R.string.device_setting_recordSetup);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		titleView.setBtnRight(R.string.modify_pwd_save);
		titleView.setBtnRightOnclickListener(this);			
	}
	
	private void initView(){
		Log.i("Record", "language:" + this.getResources().getConfiguration().locale.getCountry());
		device_recordmodel_layout = (RelativeLayout)findViewById(R.id.device_recordmodel_layout);
		device_recordmodel_layout.setOnClickListener(this);
		device_recordmodel_text = (TextView)findViewById(R.id.device_recordmodel_text);
		switch_audio = (UISwitchButton)findViewById(R.id.switch_audio);
		device_recorddivide_text = (EditText)findViewById(R.id.device_recorddivide_text);
		device_sdcardtotal_text = (TextView)findViewById(R.id.device_sdcardtotal_text);
		device_sdcardused_text = (TextView)findViewById(R.id.device_sdcardused_text);
		device_sdcardfree_text = (TextView)findViewById(R.id.device_sdcardfree_text);
		sdcardFormat_Btn = (RelativeLayout)findViewById(R.id.sdcardFormat_Btn);
		sdcardFormat_Btn.setOnClickListener(this);
		
		// Locale.getCountry gives an upper-case country code; CN, TW and JP each get their own
		// list and every other country gets the English list.
		if (this.getResources().getConfiguration().locale.getCountry().equals("CN")){
			modelStrlist = Constants.Record_Model_CN;
		}else if (this.getResources().getConfiguration().locale.getCountry().equals("TW")){
			modelStrlist = Constants.Record_Model_TW;
		}else if (this.getResources().getConfiguration().locale.getCountry().equals("JP")){
			modelStrlist = Constants.Record_Model_JA;
		}else{
			modelStrlist = Constants.Record_Model_EN;
		}
	}
	
	private void initViewData(DeviceRecord dr){		
		// A null field keeps whatever the view already shows, so a partial reply does not blank
		// the screen.
		device_recorddivide_text.setText(dr.getDevideSize() == null ? device_recorddivide_text.getText().toString(): dr.getDevideSize());
		// A null or "0" total size is treated as no card, and all three capacity views show the
		// no-card text instead of numbers.
		if(dr.getSdkAllSize() == null || "0".equals(dr.getSdkAllSize())){
			isNoSdcard = true;
			device_sdcardtotal_text.setText(this.getResources().getString(R.string.Toast_noSDcard));
			device_sdcardused_text.setText(this.getResources().getString(R.string.Toast_noSDcard));
			device_sdcardfree_text.setText(this.getResources().getString(R.string.Toast_noSDcard));
		}else{
			device_sdcardtotal_text.setText(dr.getSdkAllSize() == null ? device_sdcardtotal_text.getText().toString(): dr.getSdkAllSize());
			device_sdcardused_text.setText(dr.getSdkUsed() == null ? device_sdcardused_text.getText().toString(): dr.getSdkUsed());
			device_sdcardfree_text.setText(dr.getSdkFree() == null ? device_sdcardfree_text.getText().toString(): dr.getSdkFree());				
		}
		
		// Scans the whole list and keeps the last item whose id matches; if none matches,
		// currItemStr keeps its earlier value.
		if(dr.getRecordModel() != null){
			for(int i = 0; i < modelStrlist.size(); i++){
				GraphicItem item = modelStrlist.get(i);
				if(item.getId().equals(dr.getRecordModel())){
					currItemStr = item.getName();
				}
			}
		}
		device_recordmodel_text.setText(currItemStr);
		
		if(dr.getRecordAudio() != null){
			// "0" turns the switch off and any other integer turns it on.
			int audio = Integer.valueOf(dr.getRecordAudio());
			if(audio == 0){
				switch_audio.setChecked(false);
			}else{
				switch_audio.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_recordmodel_layout:
			// The picker gets the current name, the result code and the whole locale list, so it
			// can mark the current choice.
			Intent recordMedel = new Intent(Activity_device_record.this,Activity_SelectItem.class);
			Bundle bundle = new Bundle();
			bundle.putString("currItemStr", currItemStr);
			bundle.putInt("result_code", RESULT_CODE);
			bundle.putSerializable("datalist", modelStrlist);
			recordMedel.putExtras(bundle);
			startActivityForResult(recordMedel, REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.title_btn_right:
			String model = device_recordmodel_text.getText().toString();
			String devide = device_recorddivide_text.getText().toString();
			boolean audioCheck = switch_audio.isChecked();
			
			if("".equals(devide)){
				ToastMessage(R.string.Toast_devideSize_error);
			}else{				
				// The split value must be 10 to 200 inclusive: "60" is saved, while "5" or "250"
				// only shows the error toast.
				if(Integer.valueOf(devide) >= 10 && Integer.valueOf(devide) <= 200){
					// Stays empty if the shown name matches no item, which then falls to the
					// all-zero branch below, the same flags as mode "4".
					String recordModelId = "";
					for(int i = 0; i < modelStrlist.size(); i++){
						GraphicItem item = modelStrlist.get(i);
						if(model.equals(item.getName())){
							recordModelId = item.getId();
						}
					}
					
					String cargs = "";
					// Ids 1, 2 and 3 set auto, move and outmove to 1 respectively. This is the
					// reverse of the mapping in getSysInfo, which checks auto first.
					if("1".equals(recordModelId)){
						cargs = "move=0;outmove=0;auto=1;";
					} else if("2".equals(recordModelId)){
						cargs = "move=1;outmove=0;auto=0;";
					}else if("3".equals(recordModelId)){
						cargs = "move=0;outmove=1;auto=0;";
					}else{
						cargs = "move=0;outmove=0;auto=0;";
					}
					
					// Example: mode id "2", split "60" with audio on gives
					// "move=1;outmove=0;auto=0;loopwr=1;splite=60;audio=1;".
					cargs = cargs + "loopwr=1;splite="+devide+";audio="+(audioCheck ?"1":"0")+";";
					Log.i(Constants.Send_TAG, "cargs:" + cargs);
					
					int res = HK_SDK_Service.setSysInfo(ons, devInfo.getHkid(), devInfo.getDevid(),108, cargs);
					// A return value of 0 counts as success; anything else shows the failure
					// alert.
					if(res == 0){                                            
						Utils.alertSucc(Activity_device_record.this, 0);
					}else{
						Utils.alertFail(Activity_device_record.this, 0);
					}
				}else{
					ToastMessage(R.string.Toast_devideSize_error);
					return;
				}
			}
			break;
		case R.id.sdcardFormat_Btn:
			
			// Without a card, the dialog has only an OK button that does nothing, so no format
			// request is sent.
			if(isNoSdcard){
				LayoutInflater factory = LayoutInflater.from(this);
				final View view = factory.inflate(R.layout.notice_dialog, null);
				TextView t1 = (TextView)view.findViewById(R.id.dialog_title1);
				t1.setText(this.getResources().getString(R.string.Toast_noSDcard));
				
				new AlertDialog.Builder(Activity_device_record.this)
				.setTitle(null)
				.setView(view)
				.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
			}else{
				LayoutInflater factory = LayoutInflater.from(this);
				final View view = factory.inflate(R.layout.notice_dialog, null);
				TextView t1 = (TextView)view.findViewById(R.id.dialog_title1);
				t1.setText(this.getResources().getString(R.string.notice_format_sdcard));
				
				new AlertDialog.Builder(Activity_device_record.this)
				.setTitle(null)
				.setView(view)
				.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int result = HK_SDK_Service.formatSDcard(ons, devInfo.getHkid(),devInfo.getDevid());
						if(result == 0){
							ToastMessage(R.string.Toast_formatSdcard_success);
							// After a successful format, the info is requested and read again so
							// the capacity views show the new values.
							HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 108);
							getSysInfo();
						}else{
							ToastMessage(R.string.Toast_formatSdcard_fail);
						}
					}
				}).setNegativeButton(this.getResources().getString(R.string.cancer), null).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned intent is read only when both codes match, so other results leave the mode
		// unchanged.
		if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE){
			currItemStr = data.getStringExtra("currItemStr");
			device_recordmodel_text.setText(currItemStr);
		}
		
	}
	
	//获取设备录像信息
	public void getSysInfo(){
		// The parsed map is expected to carry the keys auto, move, outmove, audio, splite, size,
		// use and leftsize.
		String result = ons.getLanSysInfo(202, devInfo.getDevid());
		Log.i(Constants.Receive_TAG, "result:" + result);
		HashMap<String, String> map = DataUtil.formatData(result);
		String model = "";
		// Priority is auto, then move, then outmove, with "4" when none is 1. For example, auto
		// "0" with move "1" and outmove "1" gives "2".
		if(map.get("auto") != null && Integer.valueOf(map.get("auto")) == 1){
			model = "1";
		}else if(map.get("move") != null && Integer.valueOf(map.get("move")) == 1){
			model = "2";
		}else if(map.get("outmove") != null && Integer.valueOf(map.get("outmove")) == 1){
			model = "3";
		}else{
			model = "4";
		}
		
		// Keys missing from the reply stay null in the record, which initViewData treats as
		// keeping the current view text.
		DeviceRecord dr = new DeviceRecord();
		dr.setRecordModel(model);
		dr.setRecordAudio(map.get("audio"));
		dr.setDevideSize(map.get("splite"));
		dr.setSdkAllSize(map.get("size"));
		dr.setSdkUsed(map.get("use"));
		dr.setSdkFree(map.get("leftsize"));
		dr.setRecordAudio(map.get("audio"));
		initViewData(dr);
	}
}

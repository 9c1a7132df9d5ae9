/*
 * Lets the user view and edit a camera device's alarm settings: motion sensitivity, the thermal
 * ("humanfee") switch, sound sensitivity and an alarm-image value. onCreate loads the device from
 * the intent and asks for its system info. It then reads the current alarm settings with command
 * 205 and turns the parsed key/value map into switch states and row texts. Tapping a row opens
 * Activity_SelectItem, and onActivityResult writes the picked name back into that row's text. The
 * save button turns the switches and texts back into codes and sends one semicolon-separated
 * string with the same command 205.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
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

public class Activity_device_alarm extends BaseActivity implements View.OnClickListener {
	private DevInfo devInfo;
	private OnlineService ons;
	private TitleBarView titleView;
	private UISwitchButton switch_move, switch_humanfee,switch_voice;
	private RelativeLayout device_alarmimages_layout,device_moveSensitive_layout,device_voiceSensitive_layout;
	private TextView device_voiceSensitive_text,device_moveSensitive_text,device_alarmimages_text;
	
	/**
	 * All three pickers share REQUEST_CODE. The result code passed to the picker is what tells
	 * onActivityResult which row text to update.
	 */
	private int REQUEST_CODE = 1, RESULT_CODE1 = 10439581,RESULT_CODE2 = 10439582,RESULT_CODE3 = 10439583;
	/**
	 * The list order carries meaning: for motion, position 0/1/2 maps to device code 3/2/1. For
	 * sound, position 0/1/2 maps to audio code 2/3/4.
	 */
	private ArrayList<GraphicItem> MoveSensitivity,SoundSensitivity,AlarmImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicealarm_layout);

		// devInfo must be present, because its ids are read right away for both device calls.
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		initTitleBar();
		initView();
		// initView and initItemData must run before getSysAlarmInfo, because that method writes to
		// these views and indexes these lists.
		initItemData();
		HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 0);
		getSysAlarmInfo();
	}

	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.devicealarm_title_bar);
		titleView.setTitleText(R.string.device_setting_alarmSetup);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		titleView.setBtnRight(R.string.modify_pwd_save);
		titleView.setBtnRightOnclickListener(this);
	}

	private void initView() {
		switch_move = (UISwitchButton) findViewById(R.id.switch_move);
		switch_humanfee = (UISwitchButton) findViewById(R.id.switch_humanfee);
		switch_voice = (UISwitchButton) findViewById(R.id.switch_voice);
		
		device_moveSensitive_layout = (RelativeLayout) findViewById(R.id.device_moveSensitive_layout);
		device_alarmimages_layout = (RelativeLayout) findViewById(R.id.device_alarmimages_layout);
		device_voiceSensitive_layout = (RelativeLayout) findViewById(R.id.device_voiceSensitive_layout);
		
		device_moveSensitive_layout.setOnClickListener(this);
		device_alarmimages_layout.setOnClickListener(this);
		device_voiceSensitive_layout.setOnClickListener(this);
		
		device_moveSensitive_text = (TextView) findViewById(R.id.device_moveSensitive_text);
		device_alarmimages_text = (TextView) findViewById(R.id.device_alarmimages_text);
		device_voiceSensitive_text = (TextView) findViewById(R.id.device_voiceSensitive_text);
	}
	
	private void initItemData(){
		
		// Only the sensitivity labels differ by country: CN, TW, or English for any other country.
		// AlarmImages is the same list in all three branches.
		if(getResources().getConfiguration().locale.getCountry().equals("CN")){
			MoveSensitivity = Constants.MoveSensitivity_CN;
			SoundSensitivity= Constants.SoundSensitivity_CN;
			AlarmImages = Constants.AlarmImages;
		}else if(getResources().getConfiguration().locale.getCountry().equals("TW")){
			MoveSensitivity = Constants.MoveSensitivity_TW;
			SoundSensitivity= Constants.SoundSensitivity_TW;
			AlarmImages = Constants.AlarmImages;
		}else{
			MoveSensitivity = Constants.MoveSensitivity_EN;
			SoundSensitivity= Constants.SoundSensitivity_EN;
			AlarmImages = Constants.AlarmImages;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_moveSensitive_layout:
			Intent intent1 = new Intent(Activity_device_alarm.this, Activity_SelectItem.class);
			Bundle d1 = new Bundle();
			// The row's current text goes to the picker under "currItemStr", and the picker's
			// reply is read back under the same key.
			d1.putString("currItemStr", device_moveSensitive_text.getText().toString());
			d1.putString("sss", "CC");
			d1.putSerializable("datalist", MoveSensitivity);
			// The picker gets its result code here, so its reply can be routed to the right row.
			d1.putInt("result_code", RESULT_CODE1);
			intent1.putExtras(d1);
			startActivityForResult(intent1, REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.device_alarmimages_layout:
			Intent intent2 = new Intent(Activity_device_alarm.this, Activity_SelectItem.class);
			Bundle d2 = new Bundle();
			d2.putString("currItemStr", device_alarmimages_text.getText().toString());
			d2.putString("sss", "CC");
			d2.putSerializable("datalist", AlarmImages);
			d2.putInt("result_code", RESULT_CODE2);
			intent2.putExtras(d2);
			startActivityForResult(intent2, REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.device_voiceSensitive_layout:
			Intent intent3 = new Intent(Activity_device_alarm.this, Activity_SelectItem.class);
			Bundle d3 = new Bundle();
			d3.putString("currItemStr", device_voiceSensitive_text.getText().toString());
			d3.putString("sss", "CC");
			d3.putSerializable("datalist", SoundSensitivity);
			d3.putInt("result_code", RESULT_CODE3);
			intent3.putExtras(d3);
			startActivityForResult(intent3, REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;

		case R.id.title_btn_right:
			// Motion off sends "0". Otherwise the shown text is matched by name against
			// MoveSensitivity, and positions 0/1/2 give "3"/"2"/"1". A text that matches nothing
			// leaves index at 0, so "3" is sent. A match past position 2 leaves sens empty.
			String sens = "";
			if (switch_move.isChecked()) {
				int index = 0;
				for (int i = 0; i < MoveSensitivity.size(); i++) {
					GraphicItem item = MoveSensitivity.get(i);
					if(item.getName().equals(device_moveSensitive_text.getText().toString())){
						index = i;
						break;
					}
				}
				
				if(index == 0){
					sens = "3";
				}else if(index == 1){
					sens = "2";
				}else if(index == 2){
					sens = "1";
				}
			} else {
				sens = "0";
			}
			String thermal;
			// A disabled switch means the device reported thermal "0", and that "0" is sent back
			// unchanged. When enabled, checked sends "2" and unchecked sends "1".
			boolean pFeel = switch_humanfee.isEnabled();
			if (!pFeel) {
				thermal = "0";
			} else {
				if (switch_humanfee.isChecked()) {
					thermal = "2";
				} else {
					thermal = "1";
				}
			}
			String audio = "";
			// Sound follows the same disabled rule, and unchecked sends "1". When checked, list
			// position 0/1/2 gives "2"/"3"/"4", which is the reverse of the mapping in
			// getSysAlarmInfo. An unmatched text falls back to position 0, so "2" is sent.
			if (!switch_voice.isEnabled()) {
				audio = "0";
			} else {
				if (switch_voice.isChecked()) {
					int index = 0;
					for (int i = 0; i < SoundSensitivity.size(); i++) {
						GraphicItem item = SoundSensitivity.get(i);
						if(item.getName().equals(device_voiceSensitive_text.getText().toString())){
							index = i;
							break;
						}
					}
					
					if(index == 0){
						audio = "2";
					}else if(index == 1){
						audio = "3";
					}else if(index == 2){
						audio = "4";
					}
				} else {
					audio = "1";
				}
			}
			// The image count is sent exactly as shown. That is either the device's own "pic"
			// value or a name picked from AlarmImages.
			String pic = device_alarmimages_text.getText().toString();
			StringBuilder alarmBuff = new StringBuilder();
			// For example, motion on at list position 1, thermal enabled and checked, and sound on
			// at position 0 give "sens=2;thermal=2;audio=2;pic=<text>;sd=0;devid=<id>;". The sd
			// field is always sent as 0.
			alarmBuff.append("sens=").append(sens).append(";");
			alarmBuff.append("thermal=").append(thermal).append(";");
			alarmBuff.append("audio=").append(audio).append(";");
			alarmBuff.append("pic=").append(pic).append(";");
			alarmBuff.append("sd=0").append(";");
			alarmBuff.append("devid=").append(devInfo.getDevid()).append(";");
			String buff = alarmBuff.toString();
			Log.i(Constants.Send_TAG, "set:" + buff);
			// 205 is the same command id that getSysAlarmInfo reads with. Only a return of 0
			// counts as success.
			int result = HK_SDK_Service.setSysInfo(ons, devInfo.getHkid(), devInfo.getDevid(), 205, buff);
			if (result == 0) {
				Utils.alertSucc(Activity_device_alarm.this, 0);
			} else {
				Utils.alertFail(Activity_device_alarm.this, 0);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the three picker result codes are handled. Any other result, such as the picker
		// being left without a choice, changes nothing.
		if(requestCode == REQUEST_CODE){
			if(resultCode == RESULT_CODE1){
				String resultItemStr = data.getStringExtra("currItemStr");
				device_moveSensitive_text.setText(resultItemStr);
			}else if(resultCode == RESULT_CODE2){
				String resultItemStr = data.getStringExtra("currItemStr");
				device_alarmimages_text.setText(resultItemStr);
			}else if(resultCode == RESULT_CODE3){
				String resultItemStr = data.getStringExtra("currItemStr");
				device_voiceSensitive_text.setText(resultItemStr);
			}
		}
	}

	public void getSysAlarmInfo() {
		
		// Reads the current alarm settings with the same command 205 that the save button writes.
		String result = ons.getLanSysInfo(205, devInfo.getDevid());
		Log.i(Constants.Receive_TAG, "result:" + result);
		// Keys missing from the parsed map are skipped, so the matching views keep their layout
		// defaults.
		HashMap<String, String> map = DataUtil.formatData(result);
		String sens = map.get("sens");
		// Motion "0" turns the switch off and shows list position 0. Codes "3"/"2"/"1" turn it on
		// and show positions 0/1/2. Any other non-zero code turns it on but leaves the text as it
		// was.
		if (sens != null) {
			if ("0".equals(sens)) {
				switch_move.setChecked(false);
				device_moveSensitive_text.setText(MoveSensitivity.get(0).getName());
			} else {
				switch_move.setChecked(true);
				if ("1".equals(sens))
					device_moveSensitive_text.setText(MoveSensitivity.get(2).getName());
				else if ("2".equals(sens))
					device_moveSensitive_text.setText(MoveSensitivity.get(1).getName());
				else if ("3".equals(sens))
					device_moveSensitive_text.setText(MoveSensitivity.get(0).getName());
			}
		}

		String thermal = map.get("thermal");
		if (thermal != null) {
			// Thermal "0" both unchecks and disables the switch, and the save button reads the
			// disabled state back as "0". Nothing in this method enables it again.
			if ("0".equals(thermal)) {
				switch_humanfee.setChecked(false);
				switch_humanfee.setEnabled(false);
			} else {
				if ("1".equals(thermal)) {
					switch_humanfee.setChecked(false);
				} else if ("2".equals(thermal)) {
					switch_humanfee.setChecked(true);
				}
			}
		}
		
		device_alarmimages_text.setText(map.get("pic"));
		
		String audio = map.get("audio");
		if (audio != null) {
			// Sound "0" disables the switch the same way. Codes "1" and "2" both show position 0,
			// with the switch off for "1" and on for "2". Codes "3"/"4" turn it on and show
			// positions 1/2.
			if ("0".equals(audio)) {
				switch_voice.setChecked(false);
				switch_voice.setEnabled(false);
				device_voiceSensitive_text.setText(SoundSensitivity.get(0).getName());
			} else {
				if ("1".equals(audio)) {
					switch_voice.setChecked(false);
					device_voiceSensitive_text.setText(SoundSensitivity.get(0).getName());
				} else if ("2".equals(audio)) {
					switch_voice.setChecked(true);
					device_voiceSensitive_text.setText(SoundSensitivity.get(0).getName());
				} else if ("3".equals(audio)) { 
					switch_voice.setChecked(true);
					device_voiceSensitive_text.setText(SoundSensitivity.get(1).getName());
				} else if ("4".equals(audio)) { 
					switch_voice.setChecked(true);
					device_voiceSensitive_text.setText(SoundSensitivity.get(2).getName());
				}
			}
		}
	}
}

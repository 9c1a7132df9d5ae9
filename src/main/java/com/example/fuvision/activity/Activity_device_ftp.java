/*
 * Shows and edits a device's FTP backup settings. On start it asks the device for its system
 * information, then reads back the FTP record through OnlineService, parses it into a DeviceFtp
 * and fills four fields. The save button checks that all four fields are filled, builds a
 * semicolon-separated key=value string and sends it with doSetFtpInfo, showing success when that
 * call returns 0.
 */
package com.example.fuvision.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.DeviceFtp;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

import java.util.HashMap;

import x1.Studio.Core.OnlineService;

public class Activity_device_ftp extends BaseActivity {
	private TitleBarView titleView;
	private EditText ftp_address_text;
	private EditText ftp_point_text;
	private EditText ftp_username_text;
	private EditText ftp_pwd_text;

	private OnlineService ons;
	private DevInfo devInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceftp_layout);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		initTitleBar();
		initView();
		// The system information request is made before getSysFtpInfo reads the FTP record from
		// the same service.
		HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 0);
		getSysFtpInfo();
	}
	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.deviceftp_title_bar);
		titleView.setTitleText(R.string.device_setting_ftpBackup);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));// 设置事件监听  
	
		titleView.setBtnRight(R.string.modify_pwd_save);
		titleView.setBtnRightOnclickListener(new saveListene());
	}
	private void initView() {
		ftp_address_text = (EditText) findViewById(R.id.ftp_address_text);
		ftp_point_text = (EditText) findViewById(R.id.ftp_point_text);
		ftp_username_text = (EditText) findViewById(R.id.ftp_username_text);
		ftp_pwd_text = (EditText) findViewById(R.id.ftp_pwd_text);
	}
	
	/**
	 * A null value leaves that field's current text in place instead of clearing it.
	 */
	private void initViewData(DeviceFtp vo){
		ftp_address_text.setText(vo.getAddress()==null?ftp_address_text.getText().toString():vo.getAddress());
		ftp_point_text.setText(vo.getPoint()==null?ftp_point_text.getText().toString():vo.getPoint());
		ftp_username_text.setText(vo.getUsername()==null?ftp_username_text.getText().toString():vo.getUsername());
		ftp_pwd_text.setText(vo.getUserpwd()==null?ftp_pwd_text.getText().toString():vo.getUserpwd());
		
	}
	
	private void getSysFtpInfo(){
		// Read synchronously in onCreate, so the fields show whatever the service holds at that
		// moment.
		String result = ons.getLanSysInfo(208, devInfo.getDevid());
			// the password is masked in the log
			Log.i(Constants.Receive_TAG, "result:"+String.valueOf(result).replaceAll("ftppswd=[^;]*", "ftppswd=***"));
		// Maps the device's keys ftpserver, port, ftpuser and ftppswd onto the DeviceFtp fields.
		HashMap<String, String> map = DataUtil.formatData(result);
		DeviceFtp vo = new DeviceFtp();
			vo.setAddress(map.get("ftpserver"));
			vo.setPoint(map.get("port"));
			vo.setUsername(map.get("ftpuser"));
			vo.setUserpwd(map.get("ftppswd"));
		initViewData(vo);
	}

	class saveListene implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String address = ftp_address_text.getText().toString().trim();
			String point = ftp_point_text.getText().toString().trim();
			String username = ftp_username_text.getText().toString().trim();
			String pwd = ftp_pwd_text.getText().toString().trim();
			// Values are trimmed first, so a field of only spaces counts as empty and blocks the
			// save.
			if("".equals(address) || "".equals(point) || "".equals(username) || "".equals(pwd)){
				ToastMessage(R.string.Toast_info_empty);  
			}else{
				// Concatenating null gives the text "codetype=null;", and open is always sent as
				// 1.
				String buf = "ftpserver="+address+";"+"open=1;"
			    		+"codetype="+null+";"+"ftpuser="+username+";"+"ftppswd="+pwd+";"
			    		+"port="+point+";";
				// the password is masked in the log
				Log.i(Constants.Send_TAG, "buf:"+buf.replaceAll("ftppswd=[^;]*", "ftppswd=***"));
				// A result of 0 counts as success; any other value shows the failure alert.
				int result = ons.doSetFtpInfo(devInfo.getDevid(),devInfo.getHkid(),buf);
		    	if(result==0){
		    		Utils.alertSucc(Activity_device_ftp.this, 0);
		    	}
				else{
					Utils.alertFail(Activity_device_ftp.this, 0);
				}
			}
		}
	}
}

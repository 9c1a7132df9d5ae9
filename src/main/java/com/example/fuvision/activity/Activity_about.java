package com.example.fuvision.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

/**
 * Shows the app's version name from the package manager.
 */
public class Activity_about extends BaseActivity{
		
	private TitleBarView download_title_bar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleBar();
		TextView version = (TextView)findViewById(R.id.versionText);
		
		PackageManager packageManager = getPackageManager(); 
		try {
			PackageInfo packInfo;
			 // The version is looked up by a fixed package name. If that name isn't found, the
			 // text keeps its layout value.
			 packInfo = packageManager.getPackageInfo("com.galraro.dse",0);
			 String versionName = packInfo.versionName;
				version.setText("DSE Simpli-Fi V"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	
		
	}
	private void initTitleBar(){
		download_title_bar = (TitleBarView)findViewById(R.id.about_title_bar);
		download_title_bar.setBtnLeftImage(R.drawable.back_btn);
		download_title_bar.setTitleText(R.string.more_about);
		download_title_bar.setBtnLeftOnclickListener( new TitleLBtnOnclickListener(Activity_about.this));
	}
}

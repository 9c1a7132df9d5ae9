/*
 * Shows an about screen with a back button and a version line built from the installed package's
 * versionName, for example "DSE Simpli-Fi V1.2" for versionName "1.2".
 */
package com.example.fuvision.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

public class Activity_about extends BaseActivity{
		
	private TitleBarView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleBar();
		TextView version = (TextView)findViewById(R.id.versionText);
		
		PackageManager packageManager = getPackageManager(); 
		try {
			PackageInfo packInfo;
			 // Looks up a fixed package name. If it is not installed under that name, the
			 // exception is only printed and the text view keeps its layout default.
			 packInfo = packageManager.getPackageInfo("com.galraro.dse",0);
			 String versionName = packInfo.versionName;
				version.setText("DSE Simpli-Fi V"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	
		
	}
	private void initTitleBar(){
		titleView = (TitleBarView)findViewById(R.id.about_title_bar);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setTitleText(R.string.more_about);
		titleView.setBtnLeftOnclickListener( new TitleLBtnOnclickListener(Activity_about.this));
	}
}

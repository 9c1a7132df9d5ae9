/*
 * View holder for one device list row; its public fields cache that row's image, text and layout
 * views so each is looked up once and reused from the view tag.
 */
package com.example.fuvision.entity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DevItemHolder {

	public ImageView deviceOnline_img;
	public TextView deviceOnline_text;
	public ImageView device_preImage;
	public ImageView device_warning;
	public TextView device_name;
	public ImageView device_playBtn;
	public ImageView device_settingBtn;
	public ImageView device_fileBtn;
	public ImageView device_removeBtn;
	public LinearLayout device_settingLay;
	public LinearLayout device_fileLay;
	public LinearLayout device_removeLay;
	
	
}

/*
 * View holder caching an event row's time, device name, detail and selection views.
 */
package com.example.fuvision.entity;

import android.widget.ImageView;
import android.widget.TextView;

public class EventItemHolder {
	
	public TextView event_time;
	public TextView event_devicename;
	public TextView evnet_detail;
	public ImageView event_select;
}

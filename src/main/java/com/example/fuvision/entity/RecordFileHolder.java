/*
 * View holder caching a record file row's time and size text views.
 */
package com.example.fuvision.entity;

import android.widget.TextView;

public class RecordFileHolder {

	public TextView file_time;
	public TextView file_size;

}

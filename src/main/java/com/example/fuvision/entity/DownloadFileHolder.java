/*
 * View holder for a downloadable file row that caches its icon, time, status, size and progress
 * views for reuse from the view tag.
 */
package com.example.fuvision.entity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadFileHolder {

	public ImageView download_img;
	public TextView file_time;
	public TextView file_status;
	public LinearLayout download_progress_layout;
	public TextView download_progress_text;
	public ProgressBar download_progressbar;
	public TextView file_size;


}

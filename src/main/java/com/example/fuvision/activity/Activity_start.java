/*
 * Shows the splash screen while a background thread makes sure the data, thumbnail and log folders
 * exist and loads cached device thumbnails into Utils.devicePreMap. After a 500 ms pause it posts
 * message 1 to uiHandler on the main thread. uiHandler opens Activity_main when both a saved
 * username and password are in preferences, and Activity_login otherwise, finishing the splash
 * either way.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.example.fuvision.util.Configure;
import com.example.fuvision.util.Utils;
import com.galraro.dse.R;

import java.io.File;

public class Activity_start extends BaseActivity {
	private uiHandler handler;
	private boolean isLogin=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER); 
		setContentView(R.layout.activity_start_layout);
		
		handler = new uiHandler();

		new Thread(new programInit()).start();

	}

	/**
	 * Extends Thread but is only handed to new Thread as a Runnable; sleep() is static, so it
	 * still pauses the thread that runs it.
	 */
	class programInit extends Thread {

		@Override
		public void run() {

			File file = new File(Configure.LOCAL_DATA_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}

			File file_thumbnail = new File(Configure.DEVICE_Thumbnail_PATH);
			if (!file_thumbnail.exists()) {
				file_thumbnail.mkdirs();
			} else {
				// preload the cached device thumbnails, keyed by device id
				File[] thuns = file_thumbnail.listFiles();
				for (File f : thuns) {
					// A file named "Thumbnail_X.png" yields device id X, and the path is rebuilt
					// from that id; e.g. "Thumbnail_A1.png" maps key A1 to that image.
					String devId = f.getName()
							.replace("Thumbnail_", "")
							.replace(".png", "");
					String thumbnailPath = Configure.DEVICE_Thumbnail_PATH
							+ "Thumbnail_" + devId + ".png";
					Utils.devicePreMap.put(devId,
							Drawable.createFromPath(thumbnailPath));
				}

			}

			file = new File(Configure.LOG_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}

			try {
				// Holds the splash for at least 500 ms after the folder setup before navigating.
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(1);

		}

	}

	class uiHandler extends Handler {

		public uiHandler() {

		}

		public uiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;

			switch (what) {
			case 1:

				String username = Utils.getValueFromPrefrence(
						Activity_start.this, "username");
				String userpwd = Utils.getValueFromPrefrence(
						Activity_start.this, "userpwd");
				
				// Both values must be non-null and non-empty; an empty stored password alone sends
				// the user to login.
				if(username != null && !"".equals(username) && userpwd != null && !"".equals(userpwd)){
					isLogin = true;
				}else{
					isLogin = false;
				}
				
				if (isLogin) {
					Intent loginIntent = new Intent(Activity_start.this,
							Activity_main.class);
					startActivity(loginIntent);
					finish();
				} else {
					Intent login1Intent = new Intent(Activity_start.this,
							Activity_login.class);
					startActivity(login1Intent);
					finish();
				}
				break;
			}
		}

	}
}

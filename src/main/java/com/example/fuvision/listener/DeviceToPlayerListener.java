/*
 * Click handler that opens the player screen for one device: the DevInfo given to the constructor
 * goes into the intent as a serializable extra under "devInfo", then a slide transition runs on
 * the same activity.
 */
package com.example.fuvision.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.fuvision.activity.Activity_player;
import com.example.fuvision.entity.DevInfo;
import com.galraro.dse.R;

public class DeviceToPlayerListener implements View.OnClickListener{

	private DevInfo de;
	private Activity activity;
	
	public DeviceToPlayerListener(DevInfo des, Activity activity){
		de = des;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent playerIntent = new Intent();
		playerIntent.setClass(activity, Activity_player.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", de);
		playerIntent.putExtras(mBundle);
		activity.startActivity(playerIntent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

}

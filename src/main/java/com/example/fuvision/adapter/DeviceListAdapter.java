/*
 * Builds the device list rows from a list of DevInfo, showing each device's name, online state,
 * preview image and action buttons. getView picks the row's look and listeners from the device
 * status ("1" means online) and its wType. Online rows open the settings screen directly through
 * the fragment's activity, while the file and remove actions are posted as messages (what 4 and
 * what 2) to the handler given to the constructor. Rows are recycled through a DevItemHolder kept
 * in the view tag, so each call sets again, or clears, every listener a branch may set.
 */
package com.example.fuvision.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_addDevice;
import com.example.fuvision.activity.Activity_deviceSetting;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.DevItemHolder;
import com.example.fuvision.fragment.FragmentDevice;
import com.example.fuvision.util.Utils;
import com.galraro.dse.R;

import java.util.ArrayList;

/**
 * The adapter keeps the list instance it was given, not a copy, so changes the owner makes to that
 * list appear once the adapter is told the data changed.
 */
public class DeviceListAdapter extends BaseAdapter {
	
	private ArrayList<DevInfo> list;
	private FragmentDevice fragment;
	/**
	 * Receives the file (what 4) and remove (what 2) messages posted from row clicks; the adapter
	 * never handles them itself.
	 */
	private Handler handler;
	
	public DeviceListAdapter(FragmentDevice fragment,ArrayList<DevInfo> list,Handler handler){
		this.fragment = fragment;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is reordered or an item is
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// de and listPosition are final so the anonymous listeners below can capture them; each
		// listener keeps the values for the position this row was last bound to.
		final DevInfo de = list.get(position);
		final int listPosition = position;
		DevItemHolder holder;
		if(convertView == null){
			// Inflates with a null parent, so the layout's root layout parameters are not applied
			// by the ListView.
			convertView = LayoutInflater.from(fragment.view.getContext()).inflate(R.layout.device_listitem, null);
			holder = new DevItemHolder();
			holder.device_preImage = (ImageView)convertView.findViewById(R.id.device_preImage);
			holder.device_playBtn = (ImageView)convertView.findViewById(R.id.device_playBtn);
			holder.device_name = (TextView)convertView.findViewById(R.id.device_name);
			holder.deviceOnline_img = (ImageView)convertView.findViewById(R.id.deviceOnline_img);
			holder.deviceOnline_text = (TextView)convertView.findViewById(R.id.deviceOnline_text);
			holder.device_settingBtn = (ImageView)convertView.findViewById(R.id.device_settingBtn);
			holder.device_fileBtn = (ImageView)convertView.findViewById(R.id.device_fileBtn);
			holder.device_removeBtn = (ImageView)convertView.findViewById(R.id.device_removeBtn);
			holder.device_warning = (ImageView)convertView.findViewById(R.id.device_warning);
			holder.device_settingLay = (LinearLayout)convertView.findViewById(R.id.device_settingLay);
			holder.device_fileLay = (LinearLayout)convertView.findViewById(R.id.device_fileLay);
			holder.device_removeLay = (LinearLayout)convertView.findViewById(R.id.device_removeLay);
			// The holder is cached in the tag so a recycled view skips the findViewById calls.
			convertView.setTag(holder);
		}else{
			holder = (DevItemHolder) convertView.getTag();
		}
		
		holder.device_name.setText(de.getAlias());
		
		if(de.getwType()==1){
			holder.device_warning.setVisibility(View.GONE);
		}else{
			holder.device_warning.setVisibility(View.VISIBLE);
		}
		
		int wtype = de.getwType();
		// A recycled row's remove listeners are dropped; the branches below attach them only
		// where this device may be removed.
		holder.device_removeLay.setOnClickListener(null);
		holder.device_removeBtn.setOnClickListener(null);
		// The status is compared as a string; any value other than "1", including null, takes the
		// offline branch.
		if("1".equals(de.getStatus())){
			holder.deviceOnline_text.setText(fragment.getActivity().getResources().getString(R.string.online));
			holder.deviceOnline_img.setImageResource(R.drawable.online);
			holder.device_settingBtn.setImageResource(R.drawable.device_settingbtn);
			holder.device_fileBtn.setImageResource(R.drawable.device_filebtn);
			holder.device_removeBtn.setImageResource(R.drawable.device_remove_btn);
			holder.device_warning.setImageResource(R.drawable.device_waringbtn);

			// The layout and the icon inside it both open Activity_deviceSetting with the DevInfo
			// under "devInfo"; the result returns to the activity with Activity_main.REQUEST_CODE.
			holder.device_settingLay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent settingIntent = new Intent();
					settingIntent.setClass(fragment.getActivity(), Activity_deviceSetting.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("devInfo",de);
					settingIntent.putExtras(mBundle);
					fragment.getActivity().startActivityForResult(settingIntent, Activity_main.REQUEST_CODE);
					fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				
				}
			});
			
			holder.device_settingBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent settingIntent = new Intent();
					settingIntent.setClass(fragment.getActivity(), Activity_deviceSetting.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("devInfo",de);
					settingIntent.putExtras(mBundle);
					fragment.getActivity().startActivityForResult(settingIntent, Activity_main.REQUEST_CODE);
					fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			
			// Opening files is handed to the handler: it receives what 4 with the DevInfo in the
			// message data bundle.
			holder.device_fileLay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Message mesg = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("devInfo", de);
					mesg.setData(bundle);
					mesg.what=4;
					handler.sendMessage(mesg);
				}
			});
			
			holder.device_fileBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					Message mesg = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("devInfo", de);
					mesg.setData(bundle);
					mesg.what=4;
					handler.sendMessage(mesg);
				}
			});
			
			// The warning shows, and remove stays disabled, only when all three conditions hold.
			// For example wType 2, isLogin "x" and getWanInLan() 0 shows the warning; the same
			// device with getWanInLan() 1, or with isLogin null or empty, hides it and gets the
			// remove listeners.
			if(wtype == 2 && (Activity_main.isLogin != null && !"".equals(Activity_main.isLogin)) && de.getWanInLan()==0){
				//广域网设备，且账号已登陆
				holder.device_warning.setVisibility(View.VISIBLE);
			}else{
				holder.device_warning.setVisibility(View.GONE);
				// Remove sends the position captured when this row was bound, in arg1, rather than
				// the DevInfo itself.
				holder.device_removeLay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message message = new Message();
						message.what = 2;
						message.arg1 = listPosition;
						handler.sendMessage(message);					
					}
				});
				
				holder.device_removeBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message message = new Message();
						message.what = 2;
						message.arg1 = listPosition;
						handler.sendMessage(message);
					}
				});
			}
			
			// The warning listener is set on every online row, but a view that is GONE receives no
			// clicks. The dialog's OK opens Activity_addDevice with the same DevInfo; cancel only
			// closes it.
			holder.device_warning.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					LayoutInflater inFlater = LayoutInflater.from(fragment.getActivity());
					View dview = inFlater.inflate(R.layout.notice_dialog, null);	
					
					TextView t1 = (TextView)dview.findViewById(R.id.dialog_title1);
					t1.setText(de.getAlias());
					
					TextView t2 = (TextView)dview.findViewById(R.id.dialog_title2);
					t2.setText(fragment.getActivity().getResources().getString(R.string.add_device_notice));
					t2.setVisibility(View.VISIBLE);

					new AlertDialog.Builder(fragment.getActivity())
			        .setTitle(null)
			        .setView(dview)
			        .setPositiveButton(fragment.getActivity().getResources().getString(R.string.ok),
			               new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int which) {			
								     Intent addDeviceIntent = new Intent();
								     addDeviceIntent.setClass(fragment.getActivity(), Activity_addDevice.class);
								     Bundle mBundle = new Bundle();
								     mBundle.putSerializable("devInfo", de);
								     addDeviceIntent.putExtras(mBundle);
								     fragment.getActivity().startActivityForResult(addDeviceIntent, Activity_main.REQUEST_CODE);
								     fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			                   }
			               })
			        .setNegativeButton(fragment.getActivity().getResources().getString(R.string.cancer), null)
			        .show();
				}
			});
		}else{
			holder.deviceOnline_text.setText(fragment.getActivity().getResources().getString(R.string.offline));
			holder.deviceOnline_img.setImageResource(R.drawable.offline);
			holder.device_settingBtn.setImageResource(R.drawable.device_settingbtn_offline);
			holder.device_fileBtn.setImageResource(R.drawable.device_filebtn_offline);
			holder.device_removeBtn.setImageResource(R.drawable.device_remove_offline);
			// Offline rows never show the warning, whatever wType is.
			holder.device_warning.setVisibility(View.GONE);
			
			// Clears the setting and file listeners so a recycled row does not keep the ones set
			// while the device was online.
			holder.device_settingBtn.setOnClickListener(null);
			holder.device_fileBtn.setOnClickListener(null);
			holder.device_settingLay.setOnClickListener(null);
			holder.device_fileLay.setOnClickListener(null);
			
			// Offline devices can be removed only when wType is 1; for any other wType the remove
			// listeners cleared above stay null.
			if(wtype == 1){
				holder.device_removeLay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message message = new Message();
						message.what = 2;
						message.arg1 = listPosition;
						handler.sendMessage(message);					
					}
				});
				
				holder.device_removeBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message message = new Message();
						message.what = 2;
						message.arg1 = listPosition;
						handler.sendMessage(message);
					}
				});
			}
		}
		
		// Preview drawables are looked up by device id in the shared Utils.devicePreMap; a missing
		// entry falls back to device_default, so a recycled row does not keep another device's
		// image.
		if(Utils.devicePreMap.get(de.getDevid())!=null){
			holder.device_preImage.setImageDrawable(Utils.devicePreMap.get(de.getDevid()));
		}else{
			holder.device_preImage.setImageResource(R.drawable.device_default);
		}
		
		return convertView;
	}
}

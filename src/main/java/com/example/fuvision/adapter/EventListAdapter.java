/*
 * Builds the event list rows from EventInfo items, showing the device name, event time, a detail
 * line and a selection mark. Whether the mark shows follows the static FragmentEvent.isShowSelect
 * flag for all rows, and its image follows each item's own isSelect().
 */
package com.example.fuvision.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fuvision.entity.EventInfo;
import com.example.fuvision.entity.EventItemHolder;
import com.example.fuvision.fragment.FragmentEvent;
import com.galraro.dse.R;

import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter {

	private ArrayList<EventInfo> list;
	private FragmentEvent fragment;
	private Handler handler;
		
	public EventListAdapter(FragmentEvent fragment,ArrayList<EventInfo> list,Handler handler){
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
		// Ids are positions, so they shift when events are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventInfo de = list.get(position);
		EventItemHolder holder;
		if(convertView ==null){
			convertView = LayoutInflater.from(fragment.view.getContext()).inflate(R.layout.event_listitem, null);
			holder = new EventItemHolder();
			holder.event_select = (ImageView)convertView.findViewById(R.id.event_select);
			holder.event_devicename = (TextView)convertView.findViewById(R.id.event_devicename);
			holder.event_time = (TextView)convertView.findViewById(R.id.event_time);
			holder.evnet_detail = (TextView)convertView.findViewById(R.id.event_detail);
			convertView.setTag(holder);
		}else{
			holder = (EventItemHolder)convertView.getTag();
		}
		
		// The flag is static and read on each bind, so changing it shows only after the rows are
		// bound again.
		if(FragmentEvent.isShowSelect){
			holder.event_select.setVisibility(View.VISIBLE);
		}else{
			holder.event_select.setVisibility(View.GONE);
		}
		
		// The image is set even when the mark is hidden, so a row that later shows the mark
		// already has the right image.
		if(de.isSelect()){
			holder.event_select.setImageResource(R.drawable.file_select);
		}else{
			holder.event_select.setImageResource(R.drawable.file_unselect_gray);
		}
		holder.event_devicename.setText(de.getDevName());
		holder.event_time.setText(de.getEventTime());
		
		// Only event type "1" has a detail text, the motion alarm string.
		if("1".equals(de.getEventType())){
			holder.evnet_detail.setText(fragment.view.getContext().getResources().getString(R.string.moveevent_alarm));
		}else{
			// Other types get an empty string so a recycled row never keeps the alarm text.
			holder.evnet_detail.setText("");
		}
		
		return convertView;
	}

	
}

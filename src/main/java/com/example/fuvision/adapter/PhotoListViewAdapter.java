/*
 * Shows one row per PhotoListViewEntity: a date heading over a nested GridView whose
 * PhotoGrideAdapter is cached per row position in adapterMap. Clicks in a row's grid take one of
 * two paths chosen by the entity's setFlag. In selection mode, changeSelectListener toggles the
 * item, updates FragmentAlbum.deleteFileList, sends message 1 to the handler and refreshes that
 * grid. Otherwise photoListItemClickListener opens a video in an external viewer or the images in
 * Activity_albumImagePager. setEdit, setCancer, selectAll and selectNo each only refresh every
 * cached grid adapter, so callers must change the entities' flags before calling them.
 */
package com.example.fuvision.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_albumImagePager;
import com.example.fuvision.entity.BitmapEntity;
import com.example.fuvision.entity.BitmapTempEntity;
import com.example.fuvision.entity.PhotoListViewEntity;
import com.example.fuvision.fragment.FragmentAlbum;
import com.example.fuvision.util.DataUtil;
import com.galraro.dse.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PhotoListViewAdapter extends BaseAdapter {

	private ArrayList<PhotoListViewEntity> listViewdatas;
	private Context context;
	private int type;
	private Handler hander;
	LayoutInflater inflater;


	/**
	 * Keys are row positions as strings, such as "0" and "1". A cached adapter keeps the list it
	 * was built with, so giving a row a new grid list needs a fresh adapter.
	 */
	private HashMap<String, PhotoGrideAdapter> adapterMap;
	
	public PhotoListViewAdapter(Context context, ArrayList<PhotoListViewEntity> listViewdatas,int type,LayoutInflater inflater, Handler hander) {
		super();
		 this.context = context;
		 this.listViewdatas = listViewdatas;
		 this.type = type;
		 this.inflater = inflater;
		 
		 this.hander = hander;
		 adapterMap = new HashMap<String, PhotoGrideAdapter>();
	}

	@Override
	public int getCount() {
		return listViewdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listViewdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * While true, getView reuses a cached grid adapter. When false, the next getView replaces the
	 * adapter for that position and sets it back to true.
	 */
	private boolean flag = true;

	/**
	 * Only grids already shown have cached adapters; rows not yet shown build theirs from current
	 * entity state on first display.
	 */
	public void setEdit(){
		Set<String> set = adapterMap.keySet();
		Iterator<String> it = set.iterator();
		while(it.hasNext()){
			String s = it.next();
			PhotoGrideAdapter adap = adapterMap.get(s);
			adap.notifyDataSetChanged();
		}
	}
	
	public void setCancer(){
		Set<String> set = adapterMap.keySet();
		Iterator<String> it = set.iterator();
		while(it.hasNext()){
			String s = it.next();
			PhotoGrideAdapter adap = adapterMap.get(s);
			adap.notifyDataSetChanged();
		}
	}
	
	public void selectAll(){
		Set<String> set = adapterMap.keySet();
		Iterator<String> it = set.iterator();
		while(it.hasNext()){
			String s = it.next();
			PhotoGrideAdapter adap = adapterMap.get(s);
			adap.notifyDataSetChanged();
		}
	}
	
	public void selectNo(){
		Set<String> set = adapterMap.keySet();
		Iterator<String> it = set.iterator();
		while(it.hasNext()){
			String s = it.next();
			PhotoGrideAdapter adap = adapterMap.get(s);
			adap.notifyDataSetChanged();
		}
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		 
		PhotoListViewEntity le = listViewdatas.get(position);
		ViewHolder holder;

		if (convertView == null) {
			// With a null root, layout attributes on the row layout's top view are not applied
			// against the list.
			convertView= LayoutInflater.from(context).inflate(R.layout.photo_gridview, null);
			holder = new ViewHolder();
			holder.gridview = (GridView) convertView.findViewById(R.id.GridView1);
			holder.textView = (TextView) convertView.findViewById(R.id.gridTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The lookup uses the row position, so a recycled row view gets the adapter for its new
		// position, not the one it showed before.
		PhotoGrideAdapter adapter = adapterMap.get(String.valueOf(position));
		if(flag){
			if(adapter==null){
				adapter = new PhotoGrideAdapter(context, le.getGridviewdatas(), inflater);
				adapterMap.put(String.valueOf(position), adapter);
			}
		}else{
			adapter = new PhotoGrideAdapter(context, le.getGridviewdatas(), inflater);
			adapterMap.put(String.valueOf(position), adapter);
			flag = true;
		}


		holder.gridview.setAdapter(adapter);
		// The date must have at least 8 characters, split as 4, 2 and 2 characters joined by
		// dashes, so "12345678" becomes "1234-56-78". A shorter string throws
		// StringIndexOutOfBoundsException.
		holder.textView.setText(le.getDate().substring(0,4) + "-" + le.getDate().substring(4,6) + "-" + le.getDate().substring(6,8));
		// The listener is set again on every bind because a recycled row may carry the other
		// mode's listener.
		if(le.isSetFlag()){
			holder.gridview.setOnItemClickListener(new changeSelectListener(le.getGridviewdatas(),adapter));
		}else{
			// convertList makes a new snapshot of names and paths on each bind, so the open
			// listener does not see later changes to the entities.
			holder.gridview.setOnItemClickListener(new photoListItemClickListener(convertList(le.getGridviewdatas())));
		}
		
		return convertView;
	}

	class ViewHolder {
		public GridView gridview;
		public TextView textView;
	}

	  class photoListItemClickListener implements AdapterView.OnItemClickListener { 
	      
	        ArrayList<BitmapTempEntity> list; 
	        public photoListItemClickListener(ArrayList<BitmapTempEntity> list) { 
	            super(); 
	            this.list = list; 
	        } 
	  
	        @Override 
	        public void onItemClick(AdapterView<?> parent, View view, int position, 
	                long id) { 
	        	
	        	// The grid position indexes this list directly because convertList keeps the grid
	        	// data's order.
	        	BitmapTempEntity entity = list.get(position);
	        	// The same check as the grid's video badge, so ".AVI" is a video too.
	        	if(DataUtil.isVideoFile(entity.getFileName())){
	        		Intent intent = new Intent(Intent.ACTION_VIEW); 
	 	        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 				intent.putExtra("oneshot", 0);
	 				intent.putExtra("configchange", 0);
	 	        	Uri uri = Uri.fromFile(new File(list.get(position).getFilePath())); 
	 	        	intent.setDataAndType(uri, "video/*");
	 	        	context.startActivity(intent);
			 	}else{
	            String filep = "file://"+list.get(position).getFilePath() ;
	            
	      
	            // only images go to the pager, videos are skipped
	            ArrayList<String> ll  = new ArrayList<String>();
	            for(int i =0 ; i< list.size();i++){
	            	if(!DataUtil.isVideoFile(list.get(i).getFileName())){
	            		ll.add("file://"+list.get(i).getFilePath());
	            	}
	            }
	            // Example: the grid holds image a, video b and image c, and c is clicked at grid
	            // position 2; ll becomes [a, c] and dataposition is 1. If two entries share a
	            // path, indexOf returns the first one.
	            int dataposition  = ll.indexOf(filep) ;
	            
	            int size = ll.size();
	            String[] arr  = ll.toArray(new String[size]);
	 
	            Intent intent = new Intent(context, Activity_albumImagePager.class);
	            intent.putExtra("dataArray", arr);
	            intent.putExtra("dataPosition", dataposition);
	            context.startActivity(intent);
		 	}
	        } 
	    } 
	
	  /**
	   * Copies only name, path and type into new BitmapTempEntity objects in the same order;
	   * bitmaps and selection state are not carried over.
	   */
	  public ArrayList<BitmapTempEntity> convertList(ArrayList<BitmapEntity> list){
		  
		  ArrayList<BitmapTempEntity> tempList = new ArrayList<BitmapTempEntity>();
		  for(int i = 0;i<list.size();i++){
			  
			  BitmapEntity be = list.get(i);
			  BitmapTempEntity bte = new BitmapTempEntity();
			  bte.setFileName(be.getFileName());
			  bte.setFilePath(be.getFilePath());
			  bte.setType(be.getType());
			  tempList.add(bte);
		  }
		  return tempList;
	  }
	
	class changeSelectListener implements AdapterView.OnItemClickListener {
		ArrayList<BitmapEntity> list ;
		PhotoGrideAdapter adapter ;
		public changeSelectListener(ArrayList<BitmapEntity>list,PhotoGrideAdapter adapter){
			this.list = list;
			this.adapter = adapter;
		}
		/**
		 * @param parent
		 *            The AdapterView where the click happened.
		 * @param view
		 *            The view within the AdapterView that was clicked (this
		 *            will be a view provided by the adapter)
		 * @param position
		 *            The position of the view in the adapter.
		 * @param id
		 *            The row id of the item that was clicked.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// This entity is the same object in the grid adapter's list, so the toggle shows once
			// that adapter is notified.
			BitmapEntity en = list.get(position);
			
			if(en.isSelect()){
				en.setSelect(false);
				// deleteFileList is tracked by file name, and toggling keeps it matched to the
				// entity's select state.
				FragmentAlbum.deleteFileList.remove(en.getFileName());
			}else{
				en.setSelect(true);
				FragmentAlbum.deleteFileList.add(en.getFileName());
			}
			
			// The handler is told before the grid redraws; what message 1 triggers is up to the
			// handler's owner.
			hander.sendEmptyMessage(1);
			adapter.notifyDataSetChanged();
		}

	}
	
	
}

/*
 * Binds a list of BitmapEntity items to grid cells, drawing each item's own bitmap or a
 * placeholder, a selected or unselected mark, and, for video file names, a badge with the file
 * time. The constructor keeps the caller's list, builds display options and initializes the shared
 * ImageLoader singleton. getView reads the bitmap straight from the entity and reuses cell views
 * through a ViewHolder kept in the view tag.
 */
package com.example.fuvision.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fuvision.entity.BitmapEntity;
import com.example.fuvision.util.DataUtil;
import com.galraro.dse.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class PhotoGrideAdapter extends  BaseAdapter {
	/**
	 * The caller's list is kept by reference, so changes made elsewhere to these entities appear
	 * after notifyDataSetChanged; PhotoListViewAdapter's selection listener relies on this.
	 */
	private ArrayList<BitmapEntity> dataList;
	private Context context;
	LayoutInflater inflater;
	
	  String[] imageUrls = new String[10]; 
	  DisplayImageOptions options; 
	 ImageLoader imageLoader = ImageLoader.getInstance();
	
	public PhotoGrideAdapter(Context context, ArrayList<BitmapEntity> dataList, LayoutInflater inflater) {
		super();
		 this.context = context;
		 this.dataList = dataList;
		 this.inflater = inflater;
		 
		 // The same placeholder drawable covers loading, empty URI and failure. RGB_565 stores 2
		 // bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory but drops alpha.
		 options = new DisplayImageOptions.Builder()
         .showStubImage(R.drawable.picture_no)
         .showImageForEmptyUri(R.drawable.picture_no)
         .showImageOnFail(R.drawable.picture_no)
         .cacheInMemory(true)
         .cacheOnDisc(true)
         .bitmapConfig(Bitmap.Config.RGB_565)  
         
         .build();
		  // The application context is used so the loader configuration does not hold on to the
		  // activity passed in.
		  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( context.getApplicationContext())  
         .build();  
		 imageLoader.init(config); 
		
	}

	@Override
	public int getCount() {
		 // A null list is not handled here and would throw, so callers must pass a list.
		 return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		 
		
		BitmapEntity entity = dataList.get(position);
		ViewHolder holder;
		// Inflating with the parent but attachToRoot false applies the grid's layout params
		// without adding the view twice.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.image);
			holder.video_file_type_img = (ImageView)convertView.findViewById(R.id.video_file_type_img);
			holder.file_select_img = (ImageView)convertView.findViewById(R.id.file_select_img);
			holder.file_time_text = (TextView)convertView.findViewById(R.id.file_time_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both branches set an image because a recycled cell may still show the previous item's
		// bitmap.
		if(entity.getBitmap() == null){
			holder.imageView.setImageResource(R.drawable.picture_no);
		}else{
			holder.imageView.setImageBitmap(entity.getBitmap());
		}
	
		if(entity.isSelect()){
			holder.file_select_img.setImageResource(R.drawable.file_select);
		}else{
			holder.file_select_img.setImageResource(R.drawable.file_unselect);
		}
		
		// isSelectFlag controls whether the mark is shown at all, separately from isSelect, which
		// only picks selected or unselected.
		if(entity.isSelectFlag()){
			holder.file_select_img.setVisibility(View.VISIBLE);
		}else{
			holder.file_select_img.setVisibility(View.GONE);
		}
		
		// The else branch hides the badge and time so a recycled cell that showed a video does not
		// keep them; the time text is only set for videos.
		if(DataUtil.isVideoFile(entity.getFileName())){
			holder.video_file_type_img.setVisibility(View.VISIBLE);
			holder.file_time_text.setVisibility(View.VISIBLE);
			holder.file_time_text.setText(entity.getFileTime());
		}else{
			holder.video_file_type_img.setVisibility(View.GONE);
			holder.file_time_text.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the four child views per inflated cell so findViewById runs once per cell, not on
	 * every bind.
	 */
	class ViewHolder {
		ImageView imageView;
		ImageView video_file_type_img;
		ImageView file_select_img;
		TextView file_time_text;
	}
}

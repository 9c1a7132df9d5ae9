/*
 * Static helpers shared across the app's screens. They build timestamp strings and media file
 * names with a random suffix, and store strings in the private "dse" preferences. Other helpers
 * switch the app language from the stored "currLan" value, play a camera-click sound and show
 * three notice dialogs built from the notice_dialog layout. chooseLanguage reads "currLan" through
 * the preference helpers.
 */
package com.example.fuvision.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galraro.dse.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class Utils {

	/**
	 * The pattern gives month and day, each followed by its Chinese character, then hour and
	 * minute in 24-hour form.
	 */
	public static SimpleDateFormat mdSdf = new SimpleDateFormat("MM月dd日 HH:mm");
	public static HashMap<String, Drawable> devicePreMap = new HashMap<String, Drawable>();
	
	/**
	 * format is any SimpleDateFormat pattern, applied to the current moment in the default locale.
	 * An invalid pattern throws IllegalArgumentException.
	 */
	public static String getCurrentTime(String format) {
		Date date = new Date();  
		SimpleDateFormat sdf = new SimpleDateFormat(format,  
		Locale.getDefault());  
		return sdf.format(date);
	}
	
	public static String getCurrentTime() {
		return getCurrentTime("yyyyMMddHHmmss"); 
	}
	
	/**
	 * Splits the 14-digit yyyyMMddHHmmss stamp into yyyy_MM_ddHHmmss, with no underscore between
	 * day and hour. It then appends "_", a number from 1000 to 9998 (nextInt gives 0 to 8998, plus
	 * 1000) and ".jpg".
	 */
	public static String getPhotoName(){
		String data = getCurrentTime("yyyyMMddHHmmss");
		int d = new Random().nextInt(8999) + 1000;
		String result = data.substring(0, 4) + "_" + data.substring(4, 6) + "_" +  data.substring(6, 8) + data.substring(8) +  "_" + String.valueOf(d) + ".jpg";
		return result;
	}
	
	/**
	 * Builds the name the same way as getPhotoName but ends it with ".avi".
	 */
	public static String getVideoName(){
		String data = getCurrentTime("yyyyMMddHHmmss");
		int d = new Random().nextInt(8999) + 1000;
		String result = data.substring(0, 4) + "_" + data.substring(4, 6) + "_" +  data.substring(6, 8) + data.substring(8) +  "_" + String.valueOf(d) + ".avi";
		return result;
	}
	
	/**
	 * commit writes synchronously and its boolean result is ignored. The value is always stored as
	 * a string.
	 */
	public static void setValueToPrefrence(Context context, String key, String data){
		SharedPreferences sp = context.getSharedPreferences("dse", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();  
	    editor.putString(key, data);     
	    editor.commit();
	}
	
	/**
	 * A missing key reads as "", which chooseLanguage treats as Chinese.
	 */
	public static String getValueFromPrefrence(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences("dse", Activity.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	
	// An empty or "0" stored language means Chinese; anything else means English.
	public static void chooseLanguage(Context base, Context prefContext){
		// The preference is read through prefContext, but only base's resources are updated.
		// Locale.setDefault changes the whole process.
		String currlan = Utils.getValueFromPrefrence(prefContext, "currLan");
		if("".equals(currlan) || "0".equals(currlan)){
			Locale.setDefault(Locale.CHINESE);
			Configuration config = base.getResources().getConfiguration();
			config.locale = Locale.CHINESE;
			base.getResources().updateConfiguration(config,  
			 base.getResources().getDisplayMetrics());
		}else{
			Locale.setDefault(Locale.ENGLISH);
			Configuration config = base.getResources().getConfiguration();
			config.locale = Locale.ENGLISH;
			base.getResources().updateConfiguration(config,  
			 base.getResources().getDisplayMetrics());
		}
	}
	
	/**
	 * Plays only when the notification stream volume is above zero, so a muted device stays
	 * silent.
	 */
	public static void shootSound(Context context)  {  
	    MediaPlayer shootMP = null;  
	    AudioManager meng = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);   
	    int volume = meng.getStreamVolume( AudioManager.STREAM_NOTIFICATION);   
	  
	    if (volume != 0){  
	        if (shootMP == null)  {
	        	// MediaPlayer.create returns null when the file cannot be loaded, and the check
	        	// below then skips playback.
	        	shootMP = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));  
	        }
	        if (shootMP!= null)  {
	        	// Each call makes a new player, and this listener releases it once the sound has
	        	// finished.
	        	shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        		@Override
	        		public void onCompletion(MediaPlayer mp) {
	        			mp.release();
	        		}
	        	});
	        	shootMP.start();  
	        }
	    }  
	}
	
	
	/**
	 * Shows the success text, plus a second line when messageId is non-null and non-zero. Pressing
	 * OK finishes the activity with a slide animation.
	 */
	public static void alertSucc(final Activity activity, Integer messageId){
		View view = LayoutInflater.from(activity).inflate(R.layout.notice_dialog, null, false);
		TextView t1 = (TextView) view.findViewById(R.id.dialog_title1);
		t1.setText(activity.getResources().getString(R.string.notice_opration_succ));
		if(messageId != null && messageId !=0){
			TextView t2 = (TextView) view.findViewById(R.id.dialog_title2);
			t2.setText(activity.getResources().getString(messageId));
			t2.setVisibility(View.VISIBLE);
		}
		new AlertDialog.Builder(activity)
        .setTitle(null)
        .setView(view)
        .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
        	  activity.finish();
              activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
          }
        })
        .show();
	}
	
	/**
	 * Works like alertSucc but shows the failure text. OK only closes the dialog, and the activity
	 * stays open.
	 */
	public static void alertFail(final Activity activity, Integer messageId){
		View view = LayoutInflater.from(activity).inflate(R.layout.notice_dialog, null, false);
		TextView t1 = (TextView) view.findViewById(R.id.dialog_title1);
		t1.setText(activity.getResources().getString(R.string.notice_opration_fail));
		if(messageId != null && messageId !=0){
			TextView t2 = (TextView) view.findViewById(R.id.dialog_title2);
			t2.setText(activity.getResources().getString(messageId));
			t2.setVisibility(View.VISIBLE);
		}
		new AlertDialog.Builder(activity)
        .setTitle(null)
        .setView(view)
        .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
          // The handler is empty: the dialog dismisses itself on the button press and nothing else
          // happens.
          public void onClick(DialogInterface dialog, int whichButton) {
        	  
          }
        })
        .show();
	}
	
	/**
	 * messageId1 must be a valid string resource id, because it is unboxed and looked up without a
	 * check. clickListener runs when OK is pressed; if it is null, the button just dismisses the
	 * dialog.
	 */
	public static void alertMessage(final Activity activity, Integer messageId1, Integer messageId2, android.content.DialogInterface.OnClickListener clickListener){
		View view = LayoutInflater.from(activity).inflate(R.layout.notice_dialog, null, false);
		TextView t1 = (TextView) view.findViewById(R.id.dialog_title1);
		t1.setText(activity.getResources().getString(messageId1));
		if(messageId2 != null && messageId2 !=0){
			TextView t2 = (TextView) view.findViewById(R.id.dialog_title2);
			t2.setText(activity.getResources().getString(messageId2));
			t2.setVisibility(View.VISIBLE);
		}
		new AlertDialog.Builder(activity)
        .setTitle(null)
        .setView(view)
        .setPositiveButton(activity.getResources().getString(R.string.ok),clickListener)
        .show();
	}
	
}

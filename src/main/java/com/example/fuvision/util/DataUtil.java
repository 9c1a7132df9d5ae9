/*
 * Static helpers for alarm messages and media files. formatData splits pushed
 * "key=value;key=value" text into a map. insertEvent stores an alarm event in the event table and
 * then calls MessageNotify when the "MessageNotify" preference is "YES". isVideoFile and
 * getVideoTime inspect local videos, and formatRecordFile turns a record name and size into
 * display fields.
 */
package com.example.fuvision.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.entity.EventInfo;
import com.example.fuvision.entity.RecordFileEntity;
import com.galraro.dse.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DataUtil {

    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 格式化推送消息（key=value;key=value）
     */
    public static HashMap<String, String> formatData(String msg) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Null or empty text gives an empty map. For example, "a=1;;b=2;c=x=y" yields {a=1, b=2}:
        // the empty piece is skipped, and "c=x=y" splits into three parts, so it is dropped. A
        // repeated key keeps its last value.
        if (msg != null && !"".equals(msg)) {
            String[] sp = msg.split(";");
            for (String s : sp) {
                if (!"".equals(s)) {
                    String[] split = s.split("=");
                    if (split.length == 2) {
                        map.put(split[0], split[1]);
                    }
                }
            }
        }
        return map;
    }


    /**
     * 插入到数据库
     */
    public static void insertEvent(Context context, String alert) {
        String EventTime = sdf.format(new Date());
        // The device name is the text before the first ";", or the whole alert if it has none; a
        // null alert throws here.
        String devicename = alert.split(";")[0];
        EventInfo info = new EventInfo();
        info.setDevName(devicename);
        info.setEventTime(EventTime);
        info.setEventType("1");
        TableDeviceEventUtil dbUtil = new TableDeviceEventUtil(context);
        ArrayList<EventInfo> list = dbUtil.query(info);
        // Inserts only when querying with this info returns an empty list; the notification below
        // is sent either way.
        if (list.size() == 0) {
            dbUtil.insert(info);
        }

        //消息提醒
        if ("YES".equals(Utils.getValueFromPrefrence(context, "MessageNotify"))) {
            MessageNotify(context, devicename, EventTime);
        }
    }

    public static void MessageNotify(Context context, String devicename, String EventTime) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        // 创建一个Notification
        int icon = R.drawable.icon;// icon 图标资源id
        CharSequence tickerText = context.getResources().getString(R.string.moveevent_alarm);// 状态栏显示的通知文本提示
        long when = System.currentTimeMillis();// 通知产生的时间，会在通知信息里显示
        Notification notification = new Notification(icon, tickerText, when);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        CharSequence contentTitle = context.getResources().getString(R.string.moveevent_alarm);// 通知栏标题
        CharSequence contentText = devicename + "   " + EventTime;//通知栏内容
        Intent notificationIntent = new Intent(context, Activity_main.class); // 点击该通知后要跳转的Activity
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // 用mNotificationManager的notify方法通知用户生成标题栏消息通知
        mNotificationManager.notify(1, notification);

        // The default notification sound plays separately through a Ringtone. Because notify above
        // always uses id 1, each new alarm replaces the earlier notification instead of adding
        // another.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rt = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
        rt.play();
    }

    /**
     * An album video: the name ends with .avi or .mov, in any letter case.
     */
    public static boolean isVideoFile(String name) {
        // A null name throws, and "CLIP.MOV" matches because the name is lower-cased first.
        String lower = name.toLowerCase();
        return lower.endsWith(".avi") || lower.endsWith(".mov");
    }

    /**
     * 读取视频信息，返回标题到时长（秒）的映射
     *
     * @param context
     */
    public static HashMap<String, Long> getVideoTime(Context context) {
        HashMap<String, Long> videoMap = new HashMap<String, Long>();
        // Queries every external video with all columns; a null cursor gives an empty map.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // Duration is read in milliseconds as an int and divided by 1000 with integer
                // division, so 90500 becomes 90 seconds. Videos that share a title overwrite each
                // other, and the last row wins.
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                Log.i("VideoInfo", "title:" + title + ",album:" + album + ",artist:" + artist + ",displayName:" + displayName + ",mimeType:" + mimeType + ",duration:" + duration);
                videoMap.put(title, duration / 1000);
            }
            cursor.close();
        }
        return videoMap;
    }

    /**
     * SD卡录像（304回调）：名称不足14位补0，前14位为时间，大小按KB或MB显示
     */
    public static RecordFileEntity formatRecordFile(String name, String size) {
        RecordFileEntity entity=new RecordFileEntity();

        //文件名不足14位时补0
        if(name.length()<14){
            int add=14-name.length();
            for(int i=0;i<add;i++)
            {
                name=name+"0";
            }
        }

        entity.setFileName(name);

        entity.setFileTimeStr(name.substring(0,4)+"-"+name.substring(4,6)+"-"+
                name.substring(6,8)+" "+name.substring(8,10)+":"+name.substring(10,12)+":"+
                name.substring(12,14));
        // The size is parsed as a float and divided down to megabytes, and the KB branch runs only
        // when that quotient is exactly 0, as for "0". For example, "1048576" gives "1.00  MB",
        // with two spaces because the format ends in one.
        if(Float.valueOf(size)/1024/1024==0)
        {
            entity.setFileSize(String.format("%.2f ", Float.valueOf(size)/1024)+" KB");
        }else
        {
            entity.setFileSize(String.format("%.2f ", Float.valueOf(size)/1024/1024)+" MB");
        }

        // Long.valueOf needs an integer string, so a size such as "12.5" throws
        // NumberFormatException here even though Float accepted it.
        entity.setVideoSize(Long.valueOf(size));
        return entity;
    }

}

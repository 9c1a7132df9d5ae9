/*
 * Static settings: a host name and three storage folders, each built once at class load from the
 * external storage root and ending in "/" so file names can be appended.
 */
package com.example.fuvision.util;

import android.os.Environment;

/**
 * 本地配置类
 */
public class Configure {
	public static String HOST = "p2p.server.example";
	//应用存储文件路径
	public static String LOCAL_DATA_PATH	  = Environment.getExternalStorageDirectory()+"/DSE/Data/";
	public static String LOG_PATH  			  = Environment.getExternalStorageDirectory()+"/DSE/Log/";
	public static String DEVICE_Thumbnail_PATH = Environment.getExternalStorageDirectory()+"/Fuvision/thumbnail/";
}

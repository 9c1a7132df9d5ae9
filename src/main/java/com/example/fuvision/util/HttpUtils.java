/*
 * Performs plain HTTP GETs and reads a response body into a String; DownloadManager builds its
 * download URL from downLoadFile and streams through getInptStream.
 */
package com.example.fuvision.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http请求类，外网和局域网通用
 */
public class HttpUtils {
	/**
	 * Shared by all calls and overwritten on each one.
	 */
	private static URL url;
	
	/**
	 * DownloadManager replaces the FileNameXXX placeholder with the device file name.
	 */
	public static String downLoadFile = "snapshot/FileNameXXX";
	// 版本检查地址，可由系统属性 fuvision.checkVersion 指定
	public static String CheckVersion = System.getProperty("fuvision.checkVersion", "http://203.0.113.10:8089/VersionControl/");
	
	/**
	 * get请求，得到inputstream
	 * @param URL_PATH
	 * @return
	 */
	public static InputStream getInptStream(String URL_PATH){
		try {
			url = new URL(URL_PATH);
			Log.i("DownLoadFile", "URL_PATH:"+URL_PATH);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.connect();
			int response = httpURLConnection.getResponseCode();
			System.out.println(response+"..");
			// On 200 the connection stays open and the caller owns the stream and must close it;
			// any other code disconnects and falls through to null.
			if (response == HttpURLConnection.HTTP_OK) {
				return httpURLConnection.getInputStream();
			}
			httpURLConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when the URL is malformed or connecting fails; the exception is only
		// printed.
		return null;
	}
	
	/**
	 * 将输入流读取为字符串
	 * @param inputStream
	 * @return
	 */
	public static String dealResponseResult(InputStream inputStream) {
		String resultData = "";
		if(inputStream!=null){
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int len = 0;
			try {
				// A read error stops the loop and keeps the bytes read so far.
				while ((len = inputStream.read(data)) != -1) {
					byteArrayOutputStream.write(data, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Decoded with the platform default charset.
			resultData = new String(byteArrayOutputStream.toByteArray());
		}
		return resultData;
	}

}

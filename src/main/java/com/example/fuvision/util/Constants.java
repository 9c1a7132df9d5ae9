/*
 * Shared static lists of choice items and mail settings, filled by initConstant and emptied by
 * clearConstant. Each list is a public mutable field, so every caller sees the same instances.
 * initConstant clears everything first, so calling it again rebuilds the lists rather than
 * doubling them. The SMTP server, port and encryption index lists are parallel: position i in each
 * describes the same server.
 */
package com.example.fuvision.util;

import com.example.fuvision.entity.GraphicItem;

import java.util.ArrayList;

public class Constants {
	/**
	 * Each tag string equals its own field name.
	 */
	public static String Receive_TAG = "Receive_TAG";
	public static String Send_TAG    = "Send_TAG";
		
	//判断是否有新图片，如果有新图片需要刷新界面
	public static boolean refreshPhotoFlag = false;
	public static boolean isInitLan   	   = false;
	
	//录像模式
	public static ArrayList<GraphicItem> Record_Model_EN  = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> Record_Model_CN  = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> Record_Model_TW  = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> Record_Model_JA  = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> MoveSensitivity_EN  = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> MoveSensitivity_CN  = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> MoveSensitivity_TW  = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> AlarmImages  = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> SoundSensitivity_EN  = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> SoundSensitivity_CN  = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> SoundSensitivity_TW  = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> smtp_services  		= new ArrayList<GraphicItem>();
									     
	public static ArrayList<String> smtp_port                = new ArrayList<String>();

	public static ArrayList<GraphicItem> email_encrypt  		= new ArrayList<GraphicItem>();

	public static ArrayList<Integer> encryptyIndex              = new  ArrayList<Integer>();		
	public Constants(){
	}
	
	/**
	 * Fills each list in a fixed order, building every item from an id string, a text and false.
	 * Record modes use ids "1" to "4" in every language, and the SMTP servers use ids "0" to "13",
	 * which match their list positions.
	 */
	public static void initConstant(){
		//清空已存在的数据
		clearConstant();
		//录像模式
		Record_Model_CN.add(new GraphicItem("1","连续录像",false));
		Record_Model_CN.add(new GraphicItem("2","移动侦测录像",false));
		Record_Model_CN.add(new GraphicItem("3","I/O报警录像",false));
		Record_Model_CN.add(new GraphicItem("4","关闭",false));
		
		Record_Model_TW.add(new GraphicItem("1","Continuous record",false));
		Record_Model_TW.add(new GraphicItem("2","Motion detection record",false));
		Record_Model_TW.add(new GraphicItem("3","I/O alarm record",false));
		Record_Model_TW.add(new GraphicItem("4","Turn off",false));
		
		Record_Model_EN.add(new GraphicItem("1","Continuous record",false));
		Record_Model_EN.add(new GraphicItem("2","Motion detection record",false));
		Record_Model_EN.add(new GraphicItem("3","I/O alarm record",false));
		Record_Model_EN.add(new GraphicItem("4","Turn off",false));
		
		Record_Model_JA.add(new GraphicItem("1","ビデオ続ける",false));
		Record_Model_JA.add(new GraphicItem("2","移動検出ビデオ",false));
		Record_Model_JA.add(new GraphicItem("3","外部警報ビデオ",false));
		Record_Model_JA.add(new GraphicItem("4","ビデオ停止",false));
		//移动侦测灵敏度
		MoveSensitivity_EN.add(new GraphicItem("1","High",false));
		MoveSensitivity_EN.add(new GraphicItem("2","Middle",false));
		MoveSensitivity_EN.add(new GraphicItem("3","Low",false));
		
		MoveSensitivity_CN.add(new GraphicItem("1","高",false));
		MoveSensitivity_CN.add(new GraphicItem("2","中",false));
		MoveSensitivity_CN.add(new GraphicItem("3","低",false));
		
		MoveSensitivity_TW.add(new GraphicItem("1","High",false));
		MoveSensitivity_TW.add(new GraphicItem("2","Middle",false));
		MoveSensitivity_TW.add(new GraphicItem("3","Low",false));
		//报警图片张数
		AlarmImages.add(new GraphicItem("1","0",false));
		// AlarmImages ids run one ahead of their texts: id "1" carries "0", and so on up to id "4"
		// with "3".
		AlarmImages.add(new GraphicItem("2","1",false));
		AlarmImages.add(new GraphicItem("3","2",false));
		AlarmImages.add(new GraphicItem("4","3",false));
		//声音侦测灵敏度
		SoundSensitivity_EN.add(new GraphicItem("1","Low(>80dB)",false));
		// Low maps to the loudest band (>80dB) and High to the quietest (60dB~70dB), in every
		// language list.
		SoundSensitivity_EN.add(new GraphicItem("2","Middle(70dB~80dB)",false));
		SoundSensitivity_EN.add(new GraphicItem("3","High(60dB~70dB)",false));
		
		SoundSensitivity_CN.add(new GraphicItem("1","低(>80dB)",false));
		SoundSensitivity_CN.add(new GraphicItem("2","中(70dB~80dB)",false));
		SoundSensitivity_CN.add(new GraphicItem("3","高(60dB~70dB)",false));
		
		SoundSensitivity_TW.add(new GraphicItem("1","Low(>80dB)",false));
		SoundSensitivity_TW.add(new GraphicItem("2","Middle(70dB~80dB)",false));
		SoundSensitivity_TW.add(new GraphicItem("3","High(60dB~70dB)",false));
		//邮箱服务器
		smtp_services.add(new GraphicItem("0","smtp.sina.com",false));
		smtp_services.add(new GraphicItem("1","smtp.sohu.com",false));
		smtp_services.add(new GraphicItem("2","smtp.126.com",false));
		smtp_services.add(new GraphicItem("3","smtp.139.com",false));
		smtp_services.add(new GraphicItem("4","smtp.163.com",false));
		smtp_services.add(new GraphicItem("5","smtp.qq.com",false));
		smtp_services.add(new GraphicItem("6","smtp.mail.yahoo.com",false));
		smtp_services.add(new GraphicItem("7","smtp.mail.yahoo.com.cn",false));
		smtp_services.add(new GraphicItem("8","smtp.live.com",false));
		smtp_services.add(new GraphicItem("9","smtp.gmail.com",false));
		smtp_services.add(new GraphicItem("10","smtp.foxmail.com",false));
		smtp_services.add(new GraphicItem("11","smtp.21cn.com",false));
		smtp_services.add(new GraphicItem("12","smtp.china.com",false));
		smtp_services.add(new GraphicItem("13","smtp.tom.com",false));
		
		// One port string per server, in smtp_services order: positions 7, 8 and 9
		// (smtp.mail.yahoo.com.cn, smtp.live.com, smtp.gmail.com) use "587", and all others use
		// "25". Both lists hold 14 entries, so one index works for either.
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("587");
		smtp_port.add("587");
		smtp_port.add("587");
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("25");
		
		// encryptyIndex holds values 0 to 2, which match positions in this three-item list rather
		// than its ids "1" to "3".
		email_encrypt.add(new GraphicItem("1","NO_SECURITY",false));
		email_encrypt.add(new GraphicItem("2","USE_SSL",false));
		email_encrypt.add(new GraphicItem("3","USE_TLS",false));

		// One value per server, in smtp_services order: positions 6 and 7 (the two Yahoo hosts)
		// get 1, position 9 (smtp.gmail.com) gets 2, and the rest get 0. So smtp.gmail.com pairs
		// with port "587" and value 2, the position of USE_TLS in email_encrypt.
		encryptyIndex.add(0);
		encryptyIndex.add(0);
		encryptyIndex.add(0);
		encryptyIndex.add(0);
		encryptyIndex.add(0);
		encryptyIndex.add(0);
		encryptyIndex.add(1);
		encryptyIndex.add(1);
		encryptyIndex.add(0);
		encryptyIndex.add(2);
		encryptyIndex.add(0);
		encryptyIndex.add(0);
		encryptyIndex.add(0);
		encryptyIndex.add(0);
	 }
	
	/**
	 * 清空已存在的数据
	 */
	public static void clearConstant(){
		// Empties every list that initConstant fills but keeps the same list objects, so
		// references held elsewhere see them empty.
		Record_Model_EN.clear();
		Record_Model_CN.clear();
		Record_Model_TW.clear();
		Record_Model_JA.clear();
		
		MoveSensitivity_EN.clear();
		MoveSensitivity_CN.clear();
		MoveSensitivity_TW.clear();
		
		AlarmImages.clear();
		
		SoundSensitivity_EN.clear();
		SoundSensitivity_CN.clear();
		SoundSensitivity_TW.clear();
		smtp_services.clear();
		smtp_port.clear();
		email_encrypt.clear();
		encryptyIndex.clear();
	}
}

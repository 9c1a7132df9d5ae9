/*
 * Wraps the OnlineService SDK calls for device login, registration, live video and audio, SD-card
 * recordings, settings and light control. Almost every method picks the LAN call when the device's
 * hkid is nonzero and the WAN call, addressed by device id, when it is zero; login and
 * registration pass Configure.HOST. Open calls return a call id string that the matching close
 * method needs, and close must get a DevInfo with the same hkid so that it takes the same branch
 * as the call it ends.
 */
package com.example.fuvision.util;

import android.media.AudioManager;
import android.util.Log;

import com.example.fuvision.entity.DevInfo;

import x1.Studio.Core.OnlineService;

/**
 * 调用SDK SERVICE
 */
public class HK_SDK_Service {
	/**
	 * 用户登录
	 */
	public static void login(OnlineService ons, String username, String password){
		ons.login(username, password, Configure.HOST);
	}
	
	/**
	 * 注册
	 */
	public static void regist(OnlineService ons, String username, String password, String email){
		ons.doRegistrationUser(username, password, email, Configure.HOST);
	}
	
	/**
	 * 获取设备列表
	 */
	public static void getDeviceList(OnlineService ons, DevInfo vo){
	}
	
	/**
	 * 开启视频
	 */
	public static String callVideo(OnlineService ons, DevInfo vo, int is_HD){
		String videoCallId = "";
		if(vo.getHkid() != 0 ){//局域网
			Log.i("HK_SDK_Service","呼叫局域网:"+vo.toString());
			// The LAN call takes hkid along with the device id, flag, channel and HD setting; the
			// WAN call omits hkid.
			videoCallId = ons.callLanVideo(vo.getDevid(), vo.getHkid(), vo.getDevFlag(), vo.getChannel(), is_HD);
		}else{
			Log.i("HK_SDK_Service","呼叫互联网:"+vo.toString());
			videoCallId = ons.callWanVideo(vo.getDevid(), vo.getDevFlag(), vo.getChannel(), is_HD);
		}
		// This id is the value to pass to closeVideo later.
		return videoCallId;
	}
	
	/**
	 * 关闭视频
	 */
	public static void closeVideo(OnlineService ons, DevInfo vo, String videoCallId){
		if(vo.getHkid() != 0 ){//局域网
			ons.closeLanVideo(videoCallId);
		}else{
			// The WAN close needs the device id as well as the call id; the LAN close needs only
			// the call id.
			ons.closeWanVideo(vo.getDevid(), videoCallId);
		}
	}
	
	/**
	 * 关闭听音
	 */
	public static void closeAudio(OnlineService ons, DevInfo vo, String videoCallId){
		if(vo.getHkid() != 0 ){//局域网
			ons.closeLanAudio(videoCallId);
		}else{
			ons.closeWanAudio(vo.getDevid(), videoCallId);
		}
	}
	
	/**
	 * 关闭说话
	 */
	public static void closeAudioSay(OnlineService ons, DevInfo vo, String videoCallId){
		if(vo.getHkid() != 0 ){//局域网
			ons.closeLanAudioSay(videoCallId);
		}else{
			ons.closeWanAudioSay(vo.getDevid(), videoCallId);
		}
	}
	
	/**
	 * 获取设备系统信息
	 */
	public static int getSysDevInfo(OnlineService ons, String devId, int hkid, int nType){
		if(hkid != 0 ){//局域网
			// nType is used only by the WAN call; the LAN call passes hkid and devId instead.
			return ons.getLanSysDevInfo(hkid, devId);
		}else{
			return ons.getWanSysDevInfo(devId, nType);
		}
	}
	
	/**
	 * 格式化SD卡
	 */
	public static int formatSDcard(OnlineService ons, int hkid, String devId){
		if(hkid != 0 ){//局域网
			// LAN formatting is addressed by hkid alone, WAN formatting by devId alone.
			return ons.doLanFormatSD(hkid);
		}else{
			return ons.doWanFormatSD(devId);
		}
	}

	/**
	 * 设置设备信息
	 */
	public static int setSysInfo(OnlineService ons, int hkid, String devId, int nType, String cBufInfo) {
		if(hkid != 0){
			// devId is unused on the LAN branch, so callers must pass the identifier that the
			// branch they mean uses.
			return ons.setLanSysInfo(hkid, nType, cBufInfo);
		}else{
			return ons.setWanSysInfo(devId, nType, cBufInfo);
		}
	}
	
	/**
	 * 查询邮件设置信息
	 */
	public static int getAlarmEmail(OnlineService ons, DevInfo devInfo) {
		if(devInfo.getHkid() != 0){
			return ons.getLanAlarmEmail(devInfo.getHkid());
		}else{
			return ons.getWanAlarmEmail(devInfo.getDevid());
		}
	}
	
	/**
	 * 设置邮件设置信息
	 */
	public static int setAlarmEmail(OnlineService ons, DevInfo devInfo, String EmailInfo) {
		if(devInfo.getHkid() != 0){
			return ons.setLanAlarmEmail(devInfo.getHkid(), EmailInfo);
		}else{
			return ons.setWanAlarmEmail(devInfo.getDevid(), EmailInfo);
		}
	}
	
	/**
	 * 开启、关闭灯
	 */
	@Deprecated
	public static int lightOperation(OnlineService ons, DevInfo devInfo, int iState) {
		if(devInfo.getHkid() != 0){
			// Both branches send the same fixed first argument together with iState;
			// setLightStatus below uses the PTZ calls instead.
			return ons.SetLanLevel(0xcc, devInfo.getDevid(), devInfo.getHkid(), iState);
		}else{
			return ons.setWanLevel(0xcc, devInfo.getDevid(), iState);
		}
	}
	
	/**
	 * 说话
	 */
	public static String audioSay(OnlineService ons, DevInfo devInfo) {
		// Returns the talk call id from whichever branch applies; both pass the device's audio
		// value, and closeAudioSay ends the call.
		return (devInfo.getHkid() != 0)?ons.callLanAudioSay(devInfo.getHkid(),devInfo.getAudio()):ons.callWanAudioSay(devInfo.getDevid(),devInfo.getAudio());
	}
	
	/**
	 * 听音
	 */
	public static String audioListen(OnlineService ons, DevInfo devInfo, AudioManager mAudioManager) {
	    // Called on every listen request before the LAN or WAN listen call.
	    ons.regionAudioDataServer();
		return (devInfo.getHkid() != 0)?ons.callLanAudioListen(devInfo.getHkid(),mAudioManager, devInfo.getAudio()):ons.callWanAudioListen(devInfo.getDevid(),mAudioManager,devInfo.getAudio());
	}
	
	/**
	 * 镜像翻转，先垂直翻转,再水平翻转就是180度
	 * @param ons
	 * @param devInfo
	 * @return
	 */
	public static int setVideoReversal(OnlineService ons, DevInfo devInfo) {
		if(devInfo.getHkid() != 0){
			ons.doLanVideoReversal(devInfo.getHkid(), (short)1);
			// Two reversal calls are sent, type 1 and then type 2; only the second result is
			// returned.
			return ons.doLanVideoReversal(devInfo.getHkid(), (short)2);
		}else{
			ons.doWanVideoReversal(devInfo.getDevid(), (short)1);
			return ons.doWanVideoReversal(devInfo.getDevid(), (short)2);
		}
	}
	
	/**
	 * 读取SD卡录像
	 * @param ons
	 * @param devInfo
	 * @return
	 */
	public static int readSDData(OnlineService ons, DevInfo devInfo) {
	    int result = 0;
		if(devInfo.getHkid() != 0){
		    Log.i("HK_SDK_Service","doLanReadSdData Hkid:" + devInfo.getHkid());
			// The LAN and WAN reads pass different fixed numeric arguments after the device key;
			// the result code of the chosen call is returned.
			result = ons.doLanReadSdData(devInfo.getHkid(), 1, 20);
		}else{
		    Log.i("HK_SDK_Service","doWanSDReadData devId:" + devInfo.getDevid());
			result = ons.doWanSDReadData(devInfo.getDevid(), 1, 99999999);
		}
		return result;
	}
	
	/**
	 * 调用SD卡录像
	 * @param ons
	 * @param devInfo
	 * @param selFileName
	 * @return
	 */
	public static String callSDData(OnlineService ons, DevInfo devInfo, String selFileName) {
		String videoCallId = "";
		if(devInfo.getHkid() != 0){
		    Log.i("HK_SDK_Service", "callLanSdData:" + devInfo.getHkid());
			// selFileName is passed unchanged with the device channel; the returned id identifies
			// the playback call.
			videoCallId = ons.callLanSdData(devInfo.getHkid(), selFileName, devInfo.getChannel());
		}else{
			videoCallId = ons.callWanSdData(devInfo.getDevid(), selFileName, devInfo.getChannel());
		}
		return videoCallId;
	}
	
	/**
	 * 灯控制
	 * @param ons
	 * @param devInfo
	 * @param iOrder
	 */
	public static void setLightStatus(OnlineService ons, DevInfo devInfo, int iOrder){
		if(devInfo.getHkid() != 0){
			// iOrder goes to the PTZ call as the command, with a fixed 0 as the last argument.
			ons.setLanPTZ(devInfo.getHkid(), iOrder, 0);
		}else{
			ons.setWanPTZ(devInfo.getDevid(), iOrder, 0);
		}
	}
}

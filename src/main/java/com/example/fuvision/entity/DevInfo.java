/*
 * Serializable holder for one device's identity, status, channel, type and password fields,
 * exposed through plain getters and setters. toString joins most fields as name:value pairs
 * separated by commas for logging.
 */
package com.example.fuvision.entity;

import java.io.Serializable;

public class DevInfo implements Serializable{

	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable. Changing it makes those
	 * objects fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 2268915209687175099L;
	private String DevFlag;
	private String alias;
	private String devid;
	private String audio;
	private String status;
	private int channel;
	private int wType;
	/**
	 * hkid, lanType and wanInLan start at 0 explicitly; channel and wType also default to 0 until
	 * set.
	 */
	private int hkid = 0;
	private String encryptionpwd;
	private String passwordstr;
	private int lanType = 0;
	private int wanInLan = 0;
	
	
 	@Override
 	public String toString(){
 		// Leaves out lanType and wanInLan, labels encryptionpwd as entPwd, and prints unset
 		// strings as "null".
 		return "DevFlag:"+getDevFlag() + ",alias:" + getAlias() + ",devid:" + getDevid() + ",audio:" + getAudio()
 		 + ",status:"+ getStatus() + ",channel:"+ getChannel() + ",wType:"+ getwType() + ",hkid:"+ getHkid() 
 		 + ",entPwd:"+ getEncryptionpwd() +",passwordstr:" + getPasswordstr();
 		
 	}

	public String getDevFlag() {
		return DevFlag;
	}

	public void setDevFlag(String devFlag) {
		DevFlag = devFlag;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * The accessor name keeps a lowercase w, so anything that looks it up by name must use
	 * getwType.
	 */
	public int getwType() {
		return wType;
	}

	public void setwType(int wType) {
		this.wType = wType;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getHkid() {
		return hkid;
	}

	public void setHkid(int hkid) {
		this.hkid = hkid;
	}

	public String getEncryptionpwd() {
		return encryptionpwd;
	}

	public void setEncryptionpwd(String encryptionpwd) {
		this.encryptionpwd = encryptionpwd;
	}

	public String getPasswordstr() {
		return passwordstr;
	}

	public void setPasswordstr(String passwordstr) {
		this.passwordstr = passwordstr;
	}

	public int getLanType() {
		return lanType;
	}

	public void setLanType(int lanType) {
		this.lanType = lanType;
	}

	public int getWanInLan() {
		return wanInLan;
	}

	public void setWanInLan(int wanInLan) {
		this.wanInLan = wanInLan;
	}
	
	
}

/*
 * Serializable record of a device's alarm settings: movement and sound sensitivity and the image
 * alarm kept as strings, plus three check settings kept as ints, read and written through plain
 * accessors.
 */
package com.example.fuvision.entity;

import java.io.Serializable;

public class DeviceAlarm implements Serializable{

	/**
	 * A fixed serialVersionUID keeps stored or passed instances readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -2240706790408750498L;
	
	private String moveSensitive;
	private String imageAlarm;
	private String soundSensitive;
	/**
	 * The three check fields default to 0 until set.
	 */
	private int moveCheck;
	private int pfeelCheck;
	private int soundCheck;
	
	public String getMoveSensitive() {
		return moveSensitive;
	}
	public void setMoveSensitive(String moveSensitive) {
		this.moveSensitive = moveSensitive;
	}
	public String getImageAlarm() {
		return imageAlarm;
	}
	public void setImageAlarm(String imageAlarm) {
		this.imageAlarm = imageAlarm;
	}
	public String getSoundSensitive() {
		return soundSensitive;
	}
	public void setSoundSensitive(String soundSensitive) {
		this.soundSensitive = soundSensitive;
	}
	public int getMoveCheck() {
		return moveCheck;
	}
	public void setMoveCheck(int moveCheck) {
		this.moveCheck = moveCheck;
	}
	public int getPfeelCheck() {
		return pfeelCheck;
	}
	public void setPfeelCheck(int pfeelCheck) {
		this.pfeelCheck = pfeelCheck;
	}
	public int getSoundCheck() {
		return soundCheck;
	}
	public void setSoundCheck(int soundCheck) {
		this.soundCheck = soundCheck;
	}
	
	
}

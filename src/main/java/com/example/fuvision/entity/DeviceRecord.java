/*
 * Serializable record of a device's recording settings and storage figures, keyed by devid, with
 * plain getters and setters.
 */
package com.example.fuvision.entity;

import java.io.Serializable;

public class DeviceRecord implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible; changing it breaks reading
	 * older ones.
	 */
	private static final long serialVersionUID = 6208368981728773869L;
	
	private String devid;
	private String recordModel;
	private String recordAudio;
	private String devideSize;
	/**
	 * Storage sizes are kept as strings, so any arithmetic or comparison needs the caller to parse
	 * them first.
	 */
	private String sdkAllSize;
	private String sdkUsed;
	private String sdkFree;
	public String getRecordModel() {
		return recordModel;
	}
	public void setRecordModel(String recordModel) {
		this.recordModel = recordModel;
	}
	public String getRecordAudio() {
		return recordAudio;
	}
	public void setRecordAudio(String recordAudio) {
		this.recordAudio = recordAudio;
	}
	public String getDevideSize() {
		return devideSize;
	}
	public void setDevideSize(String devideSize) {
		this.devideSize = devideSize;
	}
	public String getSdkAllSize() {
		return sdkAllSize;
	}
	public void setSdkAllSize(String sdkAllSize) {
		this.sdkAllSize = sdkAllSize;
	}
	public String getSdkUsed() {
		return sdkUsed;
	}
	public void setSdkUsed(String sdkUsed) {
		this.sdkUsed = sdkUsed;
	}
	public String getSdkFree() {
		return sdkFree;
	}
	public void setSdkFree(String sdkFree) {
		this.sdkFree = sdkFree;
	}
	public String getDevid() {
		return devid;
	}
	public void setDevid(String devid) {
		this.devid = devid;
	}

	
	
}

/*
 * Serializable record of one recorded file, holding remote and local names, its size as text and
 * as a long, a time string, and download progress and status, with plain accessors.
 */
package com.example.fuvision.entity;

import java.io.Serializable;

public class RecordFileEntity implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 4398331926219522864L;
	private String fileName;
	private String localname;
	private String fileSize;
	private long videoSize;
	private String fileTimeStr;
	/**
	 * Progress and status both start at 0 for a file that has not been downloaded.
	 */
	private int downProgress = 0;
	private int downloadStatus = 0;
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public String getFileTimeStr() {
		return fileTimeStr;
	}
	public void setFileTimeStr(String fileTimeStr) {
		this.fileTimeStr = fileTimeStr;
	}
	public int getDownProgress() {
		return downProgress;
	}
	public void setDownProgress(int downProgress) {
		this.downProgress = downProgress;
	}
	public int getDownloadStatus() {
		return downloadStatus;
	}
	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
	public String getLocalname() {
		return localname;
	}
	public void setLocalname(String localname) {
		this.localname = localname;
	}
	public long getVideoSize() {
		return videoSize;
	}
	public void setVideoSize(long videoSize) {
		this.videoSize = videoSize;
	}
	
	
}

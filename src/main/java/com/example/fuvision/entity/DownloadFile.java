/*
 * Mutable record of one file download with public fields for id, names, time code, sizes, state
 * and a cancel flag, and no behavior.
 */
package com.example.fuvision.entity;

public class DownloadFile {

	public int downloadID;
	public String filename;
	public String localname;
	public String timecode;
	public long totalSize;
	public int downloadState;
	public boolean isCancer = false;
	public int downloadSize;
	public String filepath; 

	public DownloadFile(){};
}

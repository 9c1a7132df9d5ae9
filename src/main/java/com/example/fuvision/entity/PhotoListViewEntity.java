/*
 * One date group in the photo list: a date string, its BitmapEntity items for the nested grid, and
 * setFlag, which PhotoListViewAdapter reads to choose selection clicks over opening files.
 */
package com.example.fuvision.entity;

import java.util.ArrayList;

public class PhotoListViewEntity {

	private String date;
	private ArrayList<BitmapEntity>gridviewdatas;
	/**
	 * Starts false, so a new group opens files on click until the flag is set true.
	 */
	private boolean setFlag = false;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public ArrayList<BitmapEntity> getGridviewdatas() {
		return gridviewdatas;
	}
	public void setGridviewdatas(ArrayList<BitmapEntity> gridviewdatas) {
		this.gridviewdatas = gridviewdatas;
	}
	public boolean isSetFlag() {
		return setFlag;
	}
	public void setSetFlag(boolean setFlag) {
		this.setFlag = setFlag;
	}
	
	
}

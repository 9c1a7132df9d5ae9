/*
 * A mutable holder with no logic. Each field is read and written only through its accessor, and
 * both flags start false, so a new entry is neither marked nor selected.
 */
package com.example.fuvision.entity;

import android.graphics.Bitmap;

/**
 * One local photo or video of the album: name, path, thumbnail, video length and the edit-mode
 * flags (selectFlag shows the mark, select picks its state).
 */
public class BitmapEntity {

	/**
	 * fileName and filePath are stored separately; nothing here derives one from the other.
	 */
	private String fileName;
	private String filePath;
	private String fileTime;
	private Bitmap bitmap;
	private int type;
	private boolean select = false;
	private boolean selectFlag = false;

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileTime() {
		return fileTime;
	}
	public void setFileTime(String fileTime) {
		this.fileTime = fileTime;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public int getType() {
		return type;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	public boolean isSelectFlag() {
		return selectFlag;
	}
	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}
}

/*
 * A plain mutable holder with no bitmap field, so keeping one does not keep a decoded image in
 * memory.
 */
package com.example.fuvision.entity;

/**
 * Copy of a BitmapEntity without its bitmap, held by the open-mode click listener.
 */
public class BitmapTempEntity {

	private String fileName;
	private String filePath;
	private int type;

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
	public void setType(int type) {
		this.type = type;
	}
}

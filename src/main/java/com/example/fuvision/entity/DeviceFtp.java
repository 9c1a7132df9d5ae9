/*
 * A serializable value object, so it can travel in an Intent or Bundle extra. All five fields,
 * point included, are strings, and none is checked or defaulted here; a field that is never set
 * stays null.
 */
package com.example.fuvision.entity;

import java.io.Serializable;

/**
 * 设备 FTP 设置：服务器地址、端口、用户名、密码、设备id
 */
public class DeviceFtp implements Serializable {

	/**
	 * A fixed version id; instances serialized earlier stay readable only while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String address;
	private String point;
	private String username;
	private String userpwd;
	private String devid;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}
}

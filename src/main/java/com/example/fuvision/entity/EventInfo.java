/*
 * A mutable holder with no logic. The time and type are kept as strings exactly as given, and
 * select starts false until an editing list sets it.
 */
package com.example.fuvision.entity;

/**
 * 事件：设备名、事件时间、事件类型，以及列表编辑时的选中标记
 */
public class EventInfo {

	private String devName;
	private String eventTime;
	private String eventType;
	private boolean select;

	public String getDevName() {
		return devName;
	}
	public void setDevName(String devName) {
		this.devName = devName;
	}
	public String getEventTime() {
		return eventTime;
	}
	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}

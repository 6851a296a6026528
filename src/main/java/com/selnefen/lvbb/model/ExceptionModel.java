/*
 * Mutable holder for one alert's title, content, time and position, all as Strings.
 */
package com.selnefen.lvbb.model;

public class ExceptionModel {

	private String id;
	private String msgTitle;
	private String msgContent;
	/**
	 * msgTime is plain text; DateTimeHelper.formatLvbbExceptionDate rewrites such text as
	 * yyyy-MM-dd HH:mm:ss.
	 */
	private String msgTime;
	/**
	 * lat and lng are kept as text.
	 */
	private String lat;
	private String lng;

	public void setId(String id) {
		this.id = id;
	}
	public String getMsgTitle() {
		return msgTitle;
	}
	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public String getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
}

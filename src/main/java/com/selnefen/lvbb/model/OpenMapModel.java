/*
 * Minimal holder of an address and a position, with lat and lng as text that must be parsed for
 * any numeric use.
 */
package com.selnefen.lvbb.model;

public class OpenMapModel {

	private String stationAddress;
	private String lat;
	private String lng;

	public String getStationAddress() {
		return stationAddress;
	}
	public void setStationAddress(String stationAddress) {
		this.stationAddress = stationAddress;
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

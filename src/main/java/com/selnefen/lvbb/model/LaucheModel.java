/*
 * Mutable holder for one station record with the same fields as ChargeStationModel except cost.
 * All are Strings, set and read through setters and getters.
 */
package com.selnefen.lvbb.model;

public class LaucheModel {

	private String stationName;
	private String city;
	private String stationAddress;
	/**
	 * distance is text, so ordering by it needs parsing; as Strings, "10" sorts before "9".
	 */
	private String distance;
	private String imgUrl;
	private String bigImgUrl;
	/**
	 * lat and lng are text, unlike BeanLocation.Locationbean's doubles; a map needs them parsed
	 * first.
	 */
	private String lat;
	private String lng;
	/**
	 * businessHours and phoneNumber are stored as given, with no format checks.
	 */
	private String businessHours;
	private String phoneNumber;

	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getStationAddress() {
		return stationAddress;
	}
	public void setStationAddress(String stationAddress) {
		this.stationAddress = stationAddress;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getBigImgUrl() {
		return bigImgUrl;
	}
	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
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
	public String getBusinessHours() {
		return businessHours;
	}
	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}

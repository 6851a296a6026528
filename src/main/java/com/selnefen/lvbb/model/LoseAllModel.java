/*
 * Mutable holder for one case record with vehicle, owner, photo, place, time, position and closing
 * fields, set through setters.
 */
package com.selnefen.lvbb.model;

public class LoseAllModel {

	/**
	 * id, missingId and vehicleId are ints here, while PoliceTrackModel.Trackbean keeps the same
	 * names as Strings, so moving data between them needs conversion.
	 */
	private int id;
	private int missingId;
	private int vehicleId;
	/**
	 * userId is the only long field, so it can hold ids beyond int range.
	 */
	private long userId;
	private String lvbbId;
	private String plateNumber;
	private String vehicleBrand;
	private String vehicleColor;
	private String ownerName;
	/**
	 * photoUrl is a plain link string; nothing here checks or fetches it.
	 */
	private String photoUrl;
	private String addresss;
	/**
	 * createTime and closedTime are raw text; DateTimeHelper can reformat text of the yyyy-MM-dd
	 * HH:mm:ss shape.
	 */
	private String createTime;
	/**
	 * distance, lastLat and lastLng are doubles and stay 0.0 until set, while Trackbean holds
	 * distance as a String.
	 */
	private double distance;
	private double lastLat;
	private double lastLng;
	/**
	 * caseStatus stays 0 until setCaseStatus runs.
	 */
	private int caseStatus;
	private String caseRecord;
	private String closedAddress;
	private String closedTime;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMissingId() {
		return missingId;
	}
	public void setMissingId(int missingId) {
		this.missingId = missingId;
	}
	public int getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getLvbbId() {
		return lvbbId;
	}
	public void setLvbbId(String lvbbId) {
		this.lvbbId = lvbbId;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}
	public String getVehicleBrand() {
		return vehicleBrand;
	}
	public void setVehicleBrand(String vehicleBrand) {
		this.vehicleBrand = vehicleBrand;
	}
	public String getVehicleColor() {
		return vehicleColor;
	}
	public void setVehicleColor(String vehicleColor) {
		this.vehicleColor = vehicleColor;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getAddresss() {
		return addresss;
	}
	public void setAddresss(String addresss) {
		this.addresss = addresss;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public void setLastLat(double lastLat) {
		this.lastLat = lastLat;
	}
	public void setLastLng(double lastLng) {
		this.lastLng = lastLng;
	}
	public void setCaseStatus(int caseStatus) {
		this.caseStatus = caseStatus;
	}
	public void setCaseRecord(String caseRecord) {
		this.caseRecord = caseRecord;
	}
	public void setClosedAddress(String closedAddress) {
		this.closedAddress = closedAddress;
	}
	public void setClosedTime(String closedTime) {
		this.closedTime = closedTime;
	}
}

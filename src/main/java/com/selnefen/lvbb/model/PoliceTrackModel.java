/*
 * Answer bean listing tracked cases; each Trackbean gives read-only access to case, vehicle,
 * owner, place and time fields.
 */
package com.selnefen.lvbb.model;

import java.util.List;

public class PoliceTrackModel extends Basebean {

	private List<Trackbean> result;

	public List<Trackbean> getResult() {
		return result;
	}

	/** A tracked case; startTime is in Unix seconds. */
	public static class Trackbean {
		/** officers tracking the case */
		private int counts;
		private String photoUrl;
		private String vehicleId;
		private String plateNumber;
		private String id;
		private String lvbbId;
		private String missingId;
		private String createTime;
		private String addresss;
		/**
		 * To show it with DateTimeHelper.getDate, parse it and multiply by 1000, since getDate
		 * takes milliseconds; 1000 seconds becomes 1000000.
		 */
		private String startTime;
		private String ownerName;
		/**
		 * Every field except counts is a String, so distance and ids need parsing for arithmetic,
		 * and counts is 0 when never set.
		 */
		private String distance;
		private String vehicleBrand;

		public int getCounts() {
			return counts;
		}
		public String getPhotoUrl() {
			return photoUrl;
		}
		public String getVehicleId() {
			return vehicleId;
		}
		public String getPlateNumber() {
			return plateNumber;
		}
		public String getId() {
			return id;
		}
		public String getLvbbId() {
			return lvbbId;
		}
		public String getMissingId() {
			return missingId;
		}
		public String getCreateTime() {
			return createTime;
		}
		public String getAddresss() {
			return addresss;
		}
		public String getStartTime() {
			return startTime;
		}
		public String getOwnerName() {
			return ownerName;
		}
		public String getDistance() {
			return distance;
		}
		public String getVehicleBrand() {
			return vehicleBrand;
		}
	}
}

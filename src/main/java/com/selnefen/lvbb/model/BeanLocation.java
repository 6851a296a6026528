/*
 * Location answer. result carries coordinates, time, address and two status fields held as JSON
 * text, which decode into accstatusbean and deviceStatusbean. Unlike the other answer beans it
 * does not extend Basebean, so no status or returnMessage is read here.
 */
package com.selnefen.lvbb.model;

public class BeanLocation {

	private Locationbean result;

	public Locationbean getResult() {
		return result;
	}

	public static class Locationbean {
		/**
		 * Doubles, so a coordinate never set reads as 0.0 rather than null.
		 */
		private double lat;
		private double lng;
		private String time;
		private String address;
		/** JSON text of an accstatusbean */
		private String accStatus;
		/** JSON text of a deviceStatusbean */
		private String deviceStatus;

		public double getLat() {
			return lat;
		}
		public double getLng() {
			return lng;
		}
		public String getTime() {
			return time;
		}
		public String getAddress() {
			return address;
		}
		public String getAccStatus() {
			return accStatus;
		}
		public String getDeviceStatus() {
			return deviceStatus;
		}
	}

	public static class accstatusbean {
		private int status;
		private String accduration;

		public int getStatus() {
			return status;
		}
		public String getAccduration() {
			return accduration;
		}
	}

	public static class deviceStatusbean {
		private int status;
		private String stopduration;

		public int getStatus() {
			return status;
		}
		public String getStopduration() {
			return stopduration;
		}
	}
}

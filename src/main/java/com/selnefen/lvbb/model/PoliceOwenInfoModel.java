/*
 * Answer bean whose result holds an owner's name, phone and address as text; like Basebean it has
 * getters only.
 */
package com.selnefen.lvbb.model;

public class PoliceOwenInfoModel extends Basebean {

	private OwenInfobean result;

	public OwenInfobean getResult() {
		return result;
	}

	public static class OwenInfobean {
		private String ownerName;
		private String ownerPhone;
		private String ownerAddress;

		public String getOwnerName() {
			return ownerName;
		}
		public String getOwnerPhone() {
			return ownerPhone;
		}
		public String getOwnerAddress() {
			return ownerAddress;
		}
	}
}

/*
 * Answer bean listing positions, each a pair of doubles that stay 0.0 if the answer leaves them
 * out.
 */
package com.selnefen.lvbb.model;

import java.util.List;

public class OthersPoliceLocationModel extends Basebean {

	private List<outherpolicebean> result;

	public List<outherpolicebean> getResult() {
		return result;
	}

	public static class outherpolicebean {
		private double lat;
		private double lng;

		public double getLat() {
			return lat;
		}
		public double getLng() {
			return lng;
		}
	}
}

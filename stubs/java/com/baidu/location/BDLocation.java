// Stand-in for the Baidu location SDK's BDLocation: one fix as the LocationClient stand-in made it.
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	float radius;
	String time;
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getTime() {
		return time;
	}

	public String getAddrStr() {
		return addrStr;
	}
}

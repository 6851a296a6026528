// Stand-in for the Baidu map SDK's BitmapDescriptor: keeps the drawable resource it was made from.
package com.baidu.mapapi.map;

/**
 * Unlike the SDK's BitmapDescriptor, this holds only a resource id and no bitmap.
 */
public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Empty here; the SDK frees the bitmap.
	 */
	public void recycle() {
	}
}

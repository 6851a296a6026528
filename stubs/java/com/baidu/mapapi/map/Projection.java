// Stand-in for the Baidu map SDK's Projection: a Web Mercator projection around the map's centre and zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;
import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng p) {
		double scale = 256 * Math.pow(2, status.zoom);
		return new Point((int) Math.round(width / 2.0 + (x(p) - x(status.target)) * scale), (int) Math.round(height / 2.0 + (y(p) - y(status.target)) * scale));
	}

	private static double x(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	private static double y(LatLng p) {
		double s = Math.sin(Math.toRadians(p.latitude));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}

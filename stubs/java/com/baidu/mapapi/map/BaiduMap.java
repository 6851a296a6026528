// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, status, type, my-location data, info window and listeners it is given.
package com.baidu.mapapi.map;

import android.view.View;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final View view;
	/**
	 * Public for tests; the real BaiduMap has no such field.
	 */
	public final List<Overlay> overlays = new ArrayList<Overlay>();
	public MapStatus status = new MapStatus(new LatLng(0, 0), 12);
	public int mapType = MAP_TYPE_NORMAL;
	public boolean myLocationEnabled;
	public MyLocationData myLocationData;
	public InfoWindow infoWindow;
	public OnMarkerClickListener onMarkerClickListener;
	public OnMapClickListener onMapClickListener;

	BaiduMap(View view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = new MapStatus(update.target != null ? update.target : status.target, Float.isNaN(update.zoom) ? status.zoom : update.zoom);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Applied at once; the real SDK animates.
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public Overlay addOverlay(OverlayOptions options) {
		// Polylines come back as plain Overlay here; the real SDK returns a Polyline.
		Overlay overlay = options instanceof MarkerOptions ? new Marker(this, (MarkerOptions) options) : new Overlay(this, options);
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}
}

// Stand-in for the Baidu map SDK's Overlay: something put on a BaiduMap, with the options it was made from.
package com.baidu.mapapi.map;

public class Overlay {
	private final BaiduMap map;
	public final OverlayOptions options;

	Overlay(BaiduMap map, OverlayOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.overlays.remove(this);
	}
}

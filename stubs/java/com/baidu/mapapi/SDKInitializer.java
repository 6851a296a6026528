// Stand-in for the Baidu map SDK's SDKInitializer: it only remembers the context it is given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	static Context context;

	/**
	 * Only stores the context; the real call initialises the map engine.
	 */
	public static void initialize(Context c) {
		context = c;
	}
}

/*
 * Maps the active network to one of PushConst's none, Wi-Fi or mobile codes.
 */
package com.selnefen.lvbb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/** PushConst.NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE */
	public static int getNetworkState(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network and a network that is not yet connected both count as none.
		if (info == null || !info.isConnected()) {
			return PushConst.NETWORK_NONE;
		}
		// Every connected type other than Wi-Fi reports as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? PushConst.NETWORK_WIFI
				: PushConst.NETWORK_MOBILE;
	}
}

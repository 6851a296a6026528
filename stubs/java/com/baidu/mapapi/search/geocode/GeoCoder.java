// Stand-in for the Baidu search SDK's GeoCoder: a map server that answers on the main looper with an address built from the place.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.search.core.SearchResult;
import java.util.Locale;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = option.location;
		result.address = String.format(Locale.US, "lat %.5f, lng %.5f", option.location.latitude, option.location.longitude);
		result.error = SearchResult.ERRORNO.NO_ERROR;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		// Always true here, even with no listener set.
		return true;
	}

	public void destroy() {
		listener = null;
	}
}

// Stand-in for the Baidu location SDK's LocationClient: a device that gives one fix per start() on the main looper (stop() drops one not yet given), at the system properties location.lat / location.lng.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation();
			location.latitude = Double.parseDouble(System.getProperty("location.lat", "30.2741"));
			location.longitude = Double.parseDouble(System.getProperty("location.lng", "120.1551"));
			location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			if (option.isNeedAddress) {
				location.addrStr = String.format(Locale.US, "lat %.5f, lng %.5f", location.latitude, location.longitude);
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Posts one fix only; the real client repeats every scanSpan ms (at least 1000).
	 */
	public void start() {
		handler.post(fix);
	}

	public void stop() {
		handler.removeCallbacks(fix);
	}
}

// Stand-in for the QQ SDK's Tencent: there is no QQ here, so it keeps the share params and tells the listener the share was cancelled.
package com.tencent.tauth;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	public static final List<Bundle> sharedToQQ = new ArrayList<Bundle>();
	public static final List<Bundle> sharedToQzone = new ArrayList<Bundle>();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(sharedToQQ, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(sharedToQzone, params, listener);
	}

	private void share(List<Bundle> list, Bundle params, final IUiListener listener) {
		synchronized (list) {
			list.add(params);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Always a cancel here; the SDK reports the real outcome.
				listener.onCancel();
			}
		});
	}
}

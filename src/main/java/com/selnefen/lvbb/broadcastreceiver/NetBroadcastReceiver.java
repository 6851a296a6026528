/*
 * Tracks network connectivity for the app. On a connectivity broadcast, onReceive asks NetUtil for
 * the current state and stores it in SystemApplication.mNetWorkState. It calls netChange with that
 * state only when it differs from SystemApplication.mCurrentWorkState.
 */
package com.selnefen.lvbb.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selnefen.lvbb.application.SystemApplication;
import com.selnefen.lvbb.util.NetUtil;

import java.util.ArrayList;

/**
 * 监听网络连接状态的变化
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Callback that components implement to hear about network changes.
	 */
	public interface netEventHandler {
		public void onNetChange();

	}

	/**
	 * Static, so one list is shared by every receiver instance and lasts as long as the class is
	 * loaded.
	 */
	public static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();

	@Override
	public void onReceive(final Context context, Intent in) {
		try {
			mContext = context;
			String action = in.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				SystemApplication.mNetWorkState = NetUtil
						.getNetworkState(context);
				// 网络状态与当前状态不同时回调
				if (SystemApplication.mCurrentWorkState != SystemApplication.mNetWorkState) {
					netChange(SystemApplication.mNetWorkState);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Context mContext;

	public void netChange(int state) {
	}

	private void connectServer() {
	}

}

// Stand-in for the Getui push SDK's PushManager: a push service inside the process that hands the app a client id and delivers pushed messages to the app's receiver by the broadcast it reads.
package com.igexin.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	/** The action the app's push receiver registers for in the manifest. */
	public static final String ACTION = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";
	/** The calls of sendFeedbackMessage and stopService, in order, e.g. "stopService". */
	public static final List<String> calls = new ArrayList<String>();
	private static final PushManager instance = new PushManager();
	private static String clientId;
	private static int taskCount;

	public static PushManager getInstance() {
		return instance;
	}

	public synchronized void initialize(Context context) {
		if (clientId == null) {
			// Made on the device, unlike Getui, whose id comes from its server.
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Intent intent = new Intent(ACTION);
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		send(context, intent);
	}

	/** Delivers a pass-through message as the push server would. */
	public static synchronized void pushMessage(Context context, byte[] payload) {
		taskCount++;
		Intent intent = new Intent(ACTION);
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload);
		intent.putExtra("taskid", "task" + taskCount);
		intent.putExtra("messageid", "msg" + taskCount);
		send(context, intent);
	}

	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionId) {
		calls.add("sendFeedbackMessage," + taskid + "," + messageid + "," + actionId);
		return true;
	}

	/**
	 * Only records the call; unlike Getui, no push service stops.
	 */
	public synchronized void stopService(Context context) {
		calls.add("stopService");
	}
}

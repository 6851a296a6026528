// Stand-in for the WeChat SDK's IWXAPI: there is no WeChat app here, so it keeps the app ids registered, the requests sent and how often it was asked to open WeChat, and sends nothing.
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

public class IWXAPI {
	public static final List<String> registered = new ArrayList<String>();
	public static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();
	public static int opened;

	IWXAPI() {
	}

	public boolean registerApp(String appId) {
		registered.add(appId);
		return false;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		sent.add(req);
		// Always false; the SDK gives true once WeChat takes a request.
		return false;
	}

	public boolean openWXApp() {
		opened++;
		return false;
	}
}

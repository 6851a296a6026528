// Stand-in for the Alipay SDK's PayTask: a billing stand-in that takes no money and answers that the user cancelled, unless a test asked for a paid answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean answerPaid;

	public PayTask(Activity activity) {
	}

	/** Makes the next pay() answer paid (only for a test's own call). */
	public static synchronized void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * Answers at once without paying; the real SDK shows Alipay's pay page first.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		synchronized (PayTask.class) {
			if (answerPaid) {
				answerPaid = false;
				return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
			}
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}

	public String getVersion() {
		return "stand-in";
	}
}

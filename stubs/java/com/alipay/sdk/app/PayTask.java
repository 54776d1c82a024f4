// Stand-in for the Alipay SDK's PayTask (billing, not available here): pay() answers unpaid
// (resultStatus 4000); only a test's own call of answerPaidForTests(true) makes it answer paid
// (9000), and then only for an order string.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean answerPaid;

	public PayTask(Activity activity) {
	}

	/** For tests only: nothing in the app calls it. */
	public static void answerPaidForTests(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * Answers at once; Alipay's pay() blocks until the user is done, so it must run off the main
	 * thread.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		return answerPaid && orderInfo != null && !orderInfo.isEmpty() ? "resultStatus={9000};memo={};result={}"
				: "resultStatus={4000};memo={unpaid};result={}";
	}

	public String getVersion() {
		return "stand-in";
	}
}

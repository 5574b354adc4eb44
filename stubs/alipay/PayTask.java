// Stands in for Alipay's pay call (payment service, not rebuilt). It answers not paid, "6001",
// unless a test's own call sets another result. The last order string is kept for tests.
package alipay;

import android.app.Activity;

public class PayTask {

	static final String NOT_PAID = "resultStatus={6001};memo={操作已经取消。};result={}";

	private static String result = NOT_PAID;
	private static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	public static void setResultForTest(String value) {
		result = value == null ? NOT_PAID : value;
	}

	public static String getLastOrderInfo() {
		return lastOrderInfo;
	}

	/**
	 * Blocks like the real call, so it runs off the main thread; returns
	 * resultStatus={..};memo={..};result={..}.
	 */
	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		return result;
	}
}

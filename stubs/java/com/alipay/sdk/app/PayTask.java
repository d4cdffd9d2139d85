// Stand-in for the Alipay app payment library (com.alipay.sdk.app.PayTask), which no registry
// serves. Billing stand-in: every payment answers unpaid; only a test's own call to answerPaid
// makes it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	/** Status the callers read as paid. */
	private static final String STATUS_PAID = "9000";
	/** Any other status is unpaid; this one says the payment was not completed. */
	private static final String STATUS_UNPAID = "6001";

	private static volatile boolean answerPaid = false;

	public PayTask(Activity activity) {
	}

	/** For tests only: makes later payments answer paid (true) or unpaid (false, the default). */
	public static void answerPaid(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * Pays the order string; answers a map with resultStatus, result and memo. The order is never
	 * sent anywhere: it answers unpaid unless a test asked for paid.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		// Alipay's payV2 runs a real payment; this stub only answers at once.
		Map<String, String> result = new HashMap<String, String>();
		if (answerPaid) {
			result.put("resultStatus", STATUS_PAID);
			result.put("result", orderInfo == null ? "" : orderInfo);
			result.put("memo", "");
		} else {
			result.put("resultStatus", STATUS_UNPAID);
			result.put("result", "");
			result.put("memo", "支付未完成");
		}
		return result;
	}
}

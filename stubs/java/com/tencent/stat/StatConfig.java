// Stand-in for the MTA analytics SDK's settings com.tencent.stat.StatConfig, which no registry
// serves. Analytics stand-in: it only keeps the app key; nothing is reported.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {
	private static String appKey;

	public static void setStatSendStrategy(StatReportStrategy sendStrategy) {
	}

	public static void setAppKey(Context context, String key) {
		appKey = key;
	}

	public static String getAppKey(Context context) {
		return appKey;
	}
}

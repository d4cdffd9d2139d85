// Stand-in for the MTA analytics SDK's crash reporter com.tencent.stat.StatCrashReporter, which no
// registry serves. Analytics stand-in: no-ops; no crash handler is installed and nothing is sent.
package com.tencent.stat;

import android.content.Context;

public class StatCrashReporter {
	private static final StatCrashReporter INSTANCE = new StatCrashReporter();

	public static StatCrashReporter getStatCrashReporter(Context context) {
		return INSTANCE;
	}

	public void setEnableInstantReporting(boolean enable) {
	}

	public void setJavaCrashHandlerStatus(boolean enable) {
	}
}

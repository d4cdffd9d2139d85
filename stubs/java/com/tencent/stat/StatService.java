// Stand-in for the MTA analytics SDK's service com.tencent.stat.StatService, which no registry
// serves. Analytics stand-in: every call is a no-op; nothing is collected or sent.
package com.tencent.stat;

import android.app.Application;
import android.content.Context;

public class StatService {
	public static boolean startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
		return true;
	}

	public static void setContext(Context context) {
	}

	public static void registerActivityLifecycleCallbacks(Application application) {
	}
}

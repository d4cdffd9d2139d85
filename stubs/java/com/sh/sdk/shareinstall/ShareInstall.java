// Stand-in for the ShareInstall install-channel SDK com.sh.sdk.shareinstall.ShareInstall, which no
// registry serves. Install-channel stand-in: it knows of no install link, so it reports no
// channel (an empty JSON object).
package com.sh.sdk.shareinstall;

import android.content.Context;
import android.content.Intent;

import com.sh.sdk.shareinstall.listener.AppGetInfoListener;

public class ShareInstall {
	private static final ShareInstall INSTANCE = new ShareInstall();

	public static ShareInstall getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
	}

	public void getInfo(Intent intent, AppGetInfoListener listener) {
		listener.onGetInfoFinish("{}");
	}
}

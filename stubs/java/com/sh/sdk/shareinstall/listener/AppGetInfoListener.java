// Stand-in for the ShareInstall SDK's callback com.sh.sdk.shareinstall.listener.AppGetInfoListener,
// which no registry serves.
package com.sh.sdk.shareinstall.listener;

public interface AppGetInfoListener {
	/** Gets the install information as a JSON text. */
	void onGetInfoFinish(String json);
}

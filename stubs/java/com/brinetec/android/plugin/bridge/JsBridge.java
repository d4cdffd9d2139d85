// Stand-in for the Brinetec plug-in host's script bridge com.brinetec.android.plugin.bridge.JsBridge,
// which no registry serves: it hands each call on to whoever set a callback on it (the page side of
// the host).
package com.brinetec.android.plugin.bridge;

public class JsBridge {
	/** Receives the calls made on the bridge. */
	public interface Callback {
		void onJsMethod(String funcName, int code, String msg, int length, String text);
	}

	private Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Calls the page function funcName with the result; dropped when no callback is set. */
	public void exeJsMethodFromFuncs(String funcName, int code, String msg, int length, String text) {
		if (callback != null) {
			callback.onJsMethod(funcName, code, msg, length, text);
		}
	}
}

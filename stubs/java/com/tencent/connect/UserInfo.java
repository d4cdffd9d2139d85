// Stand-in for the QQ connect SDK's profile request com.tencent.connect.UserInfo, which no
// registry serves. Sign-in stand-in: nothing signs in, so the profile request always ends in an
// error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class UserInfo {
	private final Tencent.Token token;

	public UserInfo(Context context, Tencent.Token token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onError(new UiError(-1, "未登录"));
		} else {
			// A valid session still fails here; the real SDK fetches the profile.
			listener.onError(new UiError(-2, "QQ未安装"));
		}
	}
}

// Stand-in for the QQ connect SDK's entry class com.tencent.tauth.Tencent, which no registry
// serves. Sign-in stand-in: the QQ app is never installed, so no sign-in answer ever arrives and
// nothing signs in; it only keeps the token that the app sets on it.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

public class Tencent {
	/** The sign-in token as the app sets it. */
	public static final class Token {
		String accessToken;
		String expiresIn;
		String openId;

		public boolean isSessionValid() {
			// Ignores expiresIn, unlike the real SDK, which also rejects expired tokens.
			return accessToken != null && openId != null;
		}
	}

	private final Token token = new Token();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.accessToken = accessToken;
		token.expiresIn = expiresIn;
	}

	public void setOpenId(String openId) {
		token.openId = openId;
	}

	public Token getQQToken() {
		return token;
	}

	/** Hands a QQ sign-in answer to the listener; no QQ app answers, so there is none. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	/** Hands a QQ sign-in answer carried by data to the listener; no QQ app answers, so there is none. */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}
}

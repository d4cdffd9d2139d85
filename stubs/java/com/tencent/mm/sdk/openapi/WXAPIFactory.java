// Stand-in for the WeChat open SDK's factory com.tencent.mm.sdk.openapi.WXAPIFactory, which no
// registry serves. Sign-in stand-in: the WeChat app is never installed, so no request is sent,
// nothing signs in and no answer ever comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// Unlike the real SDK, this never finds an installed WeChat.
		return new NotInstalledApi();
	}

	private static final class NotInstalledApi implements IWXAPI {
		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			return false;
		}
	}
}

// Stand-in for the WeChat open SDK's API com.tencent.mm.sdk.openapi.IWXAPI, which no registry
// serves.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	/** Sends a request to the WeChat app; false when it could not be sent. */
	boolean sendReq(BaseReq req);

	/** Hands a WeChat answer carried by the intent to the handler; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

// Stand-in for the WeChat open SDK's response base class com.tencent.mm.sdk.modelbase.BaseResp,
// which no registry serves.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	/** The answer codes the callers tell apart. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}

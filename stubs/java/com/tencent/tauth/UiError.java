// Stand-in for the QQ connect SDK's error value com.tencent.tauth.UiError, which no registry
// serves.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}

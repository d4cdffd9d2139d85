/*
 * Carries an int code and a message, set by the constructor and publicly reassignable.
 */
package com.fendevio.sdk.domain;

/**
 * 退出回调错误信息封装
 *
 */
public class LogoutErrorMsg {

	public int code;
	public String msg;
	public LogoutErrorMsg(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
	
}

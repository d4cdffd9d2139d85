/*
 * Pairs an int error code with its message in public, reassignable fields.
 */
package com.fendevio.sdk.domain;

public class LoginErrorMsg {
	public int code;
	public String msg;

	public LoginErrorMsg(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

}

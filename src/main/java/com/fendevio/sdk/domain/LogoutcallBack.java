package com.fendevio.sdk.domain;

/**
 * 退出成功回调
 *
 */
public class LogoutcallBack {
	/**
	 * 用户名
	 */
	public String username;

}

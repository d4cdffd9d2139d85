package com.fendevio.sdk.domain;

/**
 * 登陆成功后需要给回调的参数
 *
 */
public class LogincallBack {
	/**
	 * 用户名
	 */
	public String username;
	/**
	 * 签名值
	 */
	public String sign;
	/**
	 * 登录时间
	 */
	public long logintime;

}

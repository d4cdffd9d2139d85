/*
 * Holds index constants for the float detail screens, plus static fields that act as mutable state
 * shared across the process. The five final ints run from 0 to 4. The three indexes after them are
 * not final, so any class can reassign them.
 */
package com.fendevio.sdk.config;

public class FloatDetailedConfig {
	/** 详情列表id **/
	public static final int FLOAT_DETAILED_HOME = 0;
	public static final int FLOAT_DETAILED_SERVER = 1;
	public static final int FLOAT_DETAILED_WELFARE = 2;
	public static final int FLOAT_DETAILED_FIND = 3;
	public static final int FLOAT_DETAILED_CUSTOMER_SERVICE = 4;


	/**
	 * Not final, so readers get whatever value was last assigned anywhere in the process.
	 */
	public static int FLOAT_DETAILED_MAIN = 0;
	public static int FLOAT_DETAILED_DEAL = 1;
	public static int FLOAT_DETAILED_VIP = 2;

	/** 跳转成功key **/
	public static final String FLOAT_DETAILED_INTO_WEB_URL = "web_url";
	/**
	 * A mutable static flag that starts as false and is shared by every class that reads it.
	 */
	public static boolean FLOAT_DETAILED_INTO_WEB_URL_DIALOG = false;


	/** 是否点击过代金券 **/
	public static boolean CLICK_ON_THE_VOUCHER = false;


}

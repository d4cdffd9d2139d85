/*
 * Holds one string type code that the deduction screen uses for vouchers.
 */
package com.fendevio.sdk.config;

public class DeductionFragmentConfig {
	/** 抵用券 **/
	public static final String VOUCHER = "3";
}

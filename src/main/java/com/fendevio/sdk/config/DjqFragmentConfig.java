/*
 * Holds string codes for coupon types. COUPONLOGTYPE and THREE both hold "3", so a check against
 * either one matches the same value.
 */
package com.fendevio.sdk.config;

public class DjqFragmentConfig {
    /** 优惠券buff传递使用类型：优惠券 **/
    public static final String COUPONLOGTYPE = "3";
    /** 优惠券类型：全部（3>1>0） **/
    public static final String ZERO = "0";
    /** 优惠券类型：代金券 **/
    public static final String ONE = "1";
    /** 优惠券类型：抵用券 **/
    public static final String THREE = "3";
    /** 优惠券类型：已过期 **/
    public static final String NINE = "9";
}

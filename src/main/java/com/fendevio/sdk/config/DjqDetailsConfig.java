/*
 * Holds two string keys for the data and type passed to the coupon detail screen.
 */
package com.fendevio.sdk.config;

public class DjqDetailsConfig {
    /** 优惠券详情页面 数据key **/
    public static final String DATA_KEY = "djqData";
    /** 优惠券详情页面 类型key **/
    public static final String DATA_TYPE = "djqType";
}

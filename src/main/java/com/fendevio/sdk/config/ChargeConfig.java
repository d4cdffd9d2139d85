/*
 * Holds one int result code for the recharge flow.
 */
package com.fendevio.sdk.config;

public class ChargeConfig {
    /** 充值回退到首页标识 **/
    public static final int CHARGE_ERROR_COME_BACK = 100001;
}

/*
 * Success payload: a double money amount and a msg string.
 */
package com.fendevio.sdk.domain;

public class PaymentCallbackInfo {
    public double money;
    public String msg;
}

/*
 * Failure payload: int code, msg text and the double money amount.
 */
package com.fendevio.sdk.domain;

public class PaymentErrorMsg {
    public int code;
    public String msg;
    public double money;
}

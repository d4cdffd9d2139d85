/*
 * Public-field order record; every field, amount included, is a string.
 */
package com.fendevio.sdk.domain;

public class Order {
    public String orderid;//订单号
    public String create_time;
    public String paytype;
    public String amount;//订单金额



}

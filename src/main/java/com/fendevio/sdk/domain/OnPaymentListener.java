package com.fendevio.sdk.domain;

/**
 * description: 支付监听
 */

public interface OnPaymentListener {
    //支付错误
    void paymentError(PaymentErrorMsg paymentErrorMsg);

    //支付成功
    void paymentSuccess(PaymentCallbackInfo callbackInfo);


}

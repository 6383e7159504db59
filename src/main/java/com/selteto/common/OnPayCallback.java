/*
 * Receives the outcome of a payment: completion, cancellation, or failure with a PaymentError
 * describing why.
 */
package com.selteto.common;

import com.selteto.common.model.PaymentError;
import com.selteto.common.model.PaymentResult;

public interface OnPayCallback {

    void onComplete(PaymentResult result);

    void onCancel(PaymentResult result);

    void onFail(PaymentResult result, PaymentError paymentError);
}

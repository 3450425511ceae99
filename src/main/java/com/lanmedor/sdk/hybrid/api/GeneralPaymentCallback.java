/*
 * Same four methods as the fanava PaymentCallback, which each host package extends, but this type
 * stands apart from it. Failure repeats every success field after errorCode and errorDescription.
 * Initialization failure and cancellation both carry reserveNumber, maskedPan and panHash.
 */
package com.lanmedor.sdk.hybrid.api;

/**
 * Result of SDKManager.purchase, whichever host app handled it.
 */
public interface GeneralPaymentCallback {
    void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash);

    void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber);

    void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber);

    void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash);
}

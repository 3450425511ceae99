/*
 * Receives one of four outcomes of a purchase approval: initialization failure, success, failure
 * or cancellation. Each outcome carries the reserve number so the caller can match it to its
 * request.
 */
package com.lanmedor.sdk.hybrid.api;

/**
 * Result of SDKManager.verifyPurchase.
 */
public interface GeneralVerifyPaymentCallback {
    void onApproveInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash);

    void onApproveSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber);

    void onApproveFailed(int errorCode, String errorDescription, String reserveNumber, String traceNumber, String orderNumber);

    void onApproveCancelled(String reserveNumber);
}

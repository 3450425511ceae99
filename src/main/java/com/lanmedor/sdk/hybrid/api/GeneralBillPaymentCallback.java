/*
 * Bill payment outcomes keyed by billId and paymentId where the purchase callbacks use
 * reserveNumber. Initialization failure names its first values status and statusDescription and
 * adds maskedPan and panHash. Failure repeats every success field after an error code and
 * description. Cancellation carries both ids, maskedPan and panHash.
 */
package com.lanmedor.sdk.hybrid.api;

/**
 * Result of SDKManager.billPayment.
 */
public interface GeneralBillPaymentCallback {
    void onPaymentInitializationFailed(int status, String statusDescription, String billId, String paymentId, String maskedPan, String panHash);

    void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String billId, String paymentId, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber);

    void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String billId, String paymentId, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber);

    void onPaymentCancelled(String billId, String paymentId, String maskedPan, String panHash);
}

package com.lanmedor.sdk.fanava.rahyab.api;

/**
 * Results of a card transaction (purchase, charge, or a balance inquiry's card read) that the host app reports to
 * the package's CallbackReceiver. The host packages of the other host apps extend this shape.
 */
public interface PaymentCallback {
    /**
     * Already carries reserveNumber, maskedPan and panHash, the same as onPaymentCancelled.
     */
    void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash);

    void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber);

    /**
     * Failure repeats every success field, in order, after errorCode and errorDescription.
     */
    void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber);

    void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash);
}

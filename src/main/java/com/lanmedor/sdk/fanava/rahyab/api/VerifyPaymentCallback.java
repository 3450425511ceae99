package com.lanmedor.sdk.fanava.rahyab.api;

/** Results of the verify (or reversal) of a purchase made with a third-party verify. */
public interface VerifyPaymentCallback {
    void onApproveInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash);

    void onApproveSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber);

    /**
     * Carries only reserveNumber, traceNumber and orderNumber, not the success field list.
     */
    void onApproveFailed(int errorCode, String errorDescription, String reserveNumber, String traceNumber, String orderNumber);

    /**
     * Cancel gives reserveNumber alone.
     */
    void onApproveCancelled(String reserveNumber);
}

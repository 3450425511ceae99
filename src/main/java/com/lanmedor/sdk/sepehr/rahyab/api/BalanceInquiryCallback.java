package com.lanmedor.sdk.sepehr.rahyab.api;

/** Results of a card balance inquiry; unlike the other host apps', this one also carries the card's hash. */
public interface BalanceInquiryCallback {
    /**
     * The same reserveNumber identifies the request in every one of these callbacks.
     */
    void onBalanceInquiryInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash);

    /**
     * Carries no amount field. The card hash is named panHash here, where BillCallback uses
     * hashCardNumber.
     */
    void onBalanceInquirySucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard, String panHash);

    void onBalanceInquiryFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard, String panHash);

    void onBalanceInquiryCancelled(String reserveNumber, String maskedPan, String panHash);
}

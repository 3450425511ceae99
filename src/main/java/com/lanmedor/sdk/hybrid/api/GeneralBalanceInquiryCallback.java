/*
 * Same four methods and parameters as the fanava BalanceInquiryCallback, but declared on its own
 * and not related by inheritance. An object of either type is therefore not an instance of the
 * other, and each result has to be passed over call by call.
 */
package com.lanmedor.sdk.hybrid.api;

/**
 * Result of SDKManager.balanceInquiry.
 */
public interface GeneralBalanceInquiryCallback {
    void onBalanceInquiryInitializationFailed(int errorCode, String errorDescription);

    void onBalanceInquirySucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard);

    void onBalanceInquiryFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard);

    void onBalanceInquiryCancelled(String reserveNumber, String maskedPan);
}

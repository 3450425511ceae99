/*
 * Three outcomes of a transaction inquiry. Initialization failure gives a status and a
 * description. Success gives terminal, merchant and transaction fields ending with maskedPan and
 * panHash. Failure gives an error code and description followed only by the success fields up to
 * traceNumber.
 */
package com.lanmedor.sdk.hybrid.api;

/**
 * Result of SDKManager.txnInquiry.
 */
public interface GeneralTxnInquiryCallback {
    void onTxnInquiryInitializationFailed(int status, String statusDescription);

    void onTxnInquirySucceed(String terminalNo, String merchantId, String merchantName, String posSerial, String reserveNumber, String traceNumber, String rrn, String requestId, String ref, String amount, String txnDate, String txnTime, String maskedPan, String panHash);

    void onTxnInquiryFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String merchantName, String posSerial, String reserveNumber, String traceNumber);
}

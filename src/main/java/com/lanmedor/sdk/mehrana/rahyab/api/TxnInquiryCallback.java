package com.lanmedor.sdk.mehrana.rahyab.api;

/** Results of an inquiry of an earlier transaction, looked up by its invoice (reserve) number. */
public interface TxnInquiryCallback {
    void onInquiryInitializationFailed(int status, String statusDescription);

    /**
     * Success carries merchantName and requestId besides the usual payment fields; failure carries
     * no card data.
     */
    void onInquirySucceed(String terminalNo, String merchantId, String merchantName, String posSerial, String reserveNumber, String traceNumber, String rrn, String requestId, String ref, String amount, String txnDate, String txnTime, String maskedPan, String panHash);

    void onInquiryFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String merchantName, String posSerial, String reserveNumber, String traceNumber);
}

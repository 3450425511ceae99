/*
 * Three outcomes of a merchant info inquiry. Initialization failure and failure both carry only an
 * error code and a description. Success carries two merchant names, two terminalNo and merchantId
 * pairs, posSerial, teleNo, two status fields and appVersion.
 */
package com.lanmedor.sdk.fanava.rahyab.api;

/** Results of an inquiry of the terminal's merchant information. */
public interface MerchantInfoInquiryCallback {
    void onMerchantInfoInquiryInitializationFailed(int errorCode, String errorDescription);

    void onMerchantInfoInquirySucceed(String merchantNameFa, String merchantNameEn, String terminalNo, String merchantId, String terminalNo2, String merchantId2, String posSerial, String teleNo, String accountStatus, String paymentStatusId, String appVersion);

    void onMerchantInfoInquiryFailed(int errorCode, String errorDescription);
}

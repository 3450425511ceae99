/*
 * Matches the fanava MerchantInfoInquiryCallback method for method but does not extend it. Of its
 * three outcomes, only success carries merchant data, ending with posSerial, teleNo, two status
 * fields and appVersion.
 */
package com.lanmedor.sdk.hybrid.api;

/**
 * Result of SDKManager.merchantInfoInquiry.
 */
public interface GeneralMerchantInfoInquiryCallback {
    void onMerchantInfoInquiryInitializationFailed(int errorCode, String errorDescription);

    void onMerchantInfoInquirySucceed(String merchantNameFa, String merchantNameEn, String terminalNo, String merchantId, String terminalNo2, String merchantId2, String posSerial, String teleNo, String accountStatus, String paymentStatusId, String appVersion);

    void onMerchantInfoInquiryFailed(int errorCode, String errorDescription);
}

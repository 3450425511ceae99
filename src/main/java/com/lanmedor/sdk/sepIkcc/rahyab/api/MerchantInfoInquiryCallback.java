package com.lanmedor.sdk.sepIkcc.rahyab.api;

/** This host app's MerchantInfoInquiryCallback, of the same shape as {@link com.lanmedor.sdk.fanava.rahyab.api.MerchantInfoInquiryCallback}. */
public interface MerchantInfoInquiryCallback extends com.lanmedor.sdk.fanava.rahyab.api.MerchantInfoInquiryCallback {
}

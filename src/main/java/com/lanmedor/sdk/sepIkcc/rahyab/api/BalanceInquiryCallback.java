package com.lanmedor.sdk.sepIkcc.rahyab.api;

/** This host app's BalanceInquiryCallback, of the same shape as {@link com.lanmedor.sdk.fanava.rahyab.api.BalanceInquiryCallback}. */
public interface BalanceInquiryCallback extends com.lanmedor.sdk.fanava.rahyab.api.BalanceInquiryCallback {
}

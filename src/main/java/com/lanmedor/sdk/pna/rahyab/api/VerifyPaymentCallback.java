package com.lanmedor.sdk.pna.rahyab.api;

/** This host app's VerifyPaymentCallback, of the same shape as {@link com.lanmedor.sdk.fanava.rahyab.api.VerifyPaymentCallback}. */
public interface VerifyPaymentCallback extends com.lanmedor.sdk.fanava.rahyab.api.VerifyPaymentCallback {
}

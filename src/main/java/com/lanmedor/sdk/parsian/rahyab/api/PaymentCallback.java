package com.lanmedor.sdk.parsian.rahyab.api;

/** This host app's PaymentCallback, of the same shape as {@link com.lanmedor.sdk.fanava.rahyab.api.PaymentCallback}. */
public interface PaymentCallback extends com.lanmedor.sdk.fanava.rahyab.api.PaymentCallback {
}

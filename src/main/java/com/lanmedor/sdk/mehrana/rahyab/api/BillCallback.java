package com.lanmedor.sdk.mehrana.rahyab.api;

/** This host app's BillCallback, of the same shape as {@link com.lanmedor.sdk.sepIkcc.rahyab.api.BillCallback}. */
public interface BillCallback extends com.lanmedor.sdk.sepIkcc.rahyab.api.BillCallback {
}

package com.lanmedor.sdk.sepIkcc.rahyab.api;

/** Results of a request for the merchant's multiplexing (settlement split) data. */
public interface MultiPlexingCallback {
    /**
     * Codes here are Strings, unlike the int codes of the bill and balance callbacks.
     */
    void onInitializationFailed(String code, String desc);

    void onMultiplexingSucceed(String multiplexingData, String multiplexingType);

    void onMultiplexingFailed(String code, String desc);
}

package com.lanmedor.sdk.hybrid.api;

/**
 * Language of the watermark printed above (and below) a receipt.
 */
public enum WaterMarkLanguage {
    /**
     * Chosen per print call, as the test print button does.
     */
    ENGLISH, PERSIAN
}

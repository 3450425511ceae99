package com.lanmedor.sdk.hybrid.api;

/**
 * Receives the values of an SDK event; each caller documents how many there are and what they mean.
 */
public interface DataCallback {
    /**
     * params may be empty; check its length and each type before casting.
     */
    void onDataInserted(Object... params);
}

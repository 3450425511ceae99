package com.calsadex.sdk.device.card;

/**
 * Result of MagneticStripeCardReader.listenForCard: 0 when a card was swiped, else an error code.
 */
public interface MagneticStripeCardListener {
    /**
     * Track bytes are not passed here; read them with getTrackData.
     */
    void onNotify(int result);
}

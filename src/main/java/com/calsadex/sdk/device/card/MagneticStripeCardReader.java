/*
 * Abstract magnetic stripe reader tagged TYPE_MAGSTRIPECARDREADER. A swipe is awaited either by
 * waitForCard, which returns an int, or by listenForCard, which reports through a
 * MagneticStripeCardListener. getTrackData returns one track's bytes by index.
 */
package com.calsadex.sdk.device.card;

import com.calsadex.sdk.device.Device;

/**
 * Magnetic stripe card reader; track indexes run from 0 to 2.
 */
public abstract class MagneticStripeCardReader extends Device {

    public MagneticStripeCardReader() {
        mType = Device.TYPE_MAGSTRIPECARDREADER;
    }

    public abstract int open();

    @Override
    public abstract int close();

    public abstract byte[] getTrackData(int nTrackIndex);

    public abstract int waitForCard(int nWaitMs);

    @Override
    public abstract int getStatus();

    public abstract void setCheckLrc(int isCheckLrc);

    public abstract void cancle();

    public abstract void listenForCard(int nWaitMs, MagneticStripeCardListener listener);
}

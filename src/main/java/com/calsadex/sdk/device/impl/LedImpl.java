package com.calsadex.sdk.device.impl;

import com.calsadex.sdk.device.led.Led;

/**
 * Led handle built by DeviceManagerImpl; no Led operation is used, so no binder is taken.
 */
public class LedImpl extends Led {
    private DeviceManagerImpl mHolder;

    public LedImpl(DeviceManagerImpl holder) {
        // mType comes from the Led constructor, which runs before this body.
        mHolder = holder;
    }
}

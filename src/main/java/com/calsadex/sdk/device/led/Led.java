package com.calsadex.sdk.device.led;

import com.calsadex.sdk.device.Device;

/**
 * LED handle; the callers use no LED operation.
 */
public abstract class Led extends Device {

    public Led() {
        // Subclasses get TYPE_LED here, since this constructor runs first.
        mType = Device.TYPE_LED;
    }
}

/*
 * Abstract buzzer tagged TYPE_BEEP; beep takes one int, named ms, and returns a boolean, while
 * getAdapterStatus returns an int.
 */
package com.calsadex.sdk.device.beep;

import com.calsadex.sdk.device.Device;

/**
 * Buzzer.
 */
public abstract class Beep extends Device {

    public Beep() {
        mType = Device.TYPE_BEEP;
    }

    public abstract boolean beep(int ms);

    public abstract int getAdapterStatus();
}

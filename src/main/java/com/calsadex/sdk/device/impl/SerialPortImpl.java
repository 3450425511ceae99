package com.calsadex.sdk.device.impl;

import com.calsadex.sdk.device.port.SerialPort;

/**
 * SerialPort handle built by DeviceManagerImpl; no SerialPort operation is used, so no binder is
 * taken.
 */
public class SerialPortImpl extends SerialPort {
    private DeviceManagerImpl mHolder;

    public SerialPortImpl(DeviceManagerImpl holder) {
        // mType comes from the SerialPort constructor, which runs before this body.
        mHolder = holder;
    }
}

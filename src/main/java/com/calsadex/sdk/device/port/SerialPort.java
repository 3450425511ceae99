package com.calsadex.sdk.device.port;

import com.calsadex.sdk.device.Device;

/**
 * Serial port handle; the callers use no serial port operation.
 */
public abstract class SerialPort extends Device {

    public SerialPort() {
        // Subclasses get TYPE_SERIALPORT here, since this constructor runs first.
        mType = Device.TYPE_SERIALPORT;
    }
}

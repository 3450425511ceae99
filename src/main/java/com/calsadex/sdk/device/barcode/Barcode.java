/*
 * Abstract barcode scanner whose constructor tags the handle with Device.TYPE_BARCODE; a subclass
 * supplies open, a scan that takes an int timeout and returns bytes, getStatus, cancle and close.
 */
package com.calsadex.sdk.device.barcode;

import com.calsadex.sdk.device.Device;

/**
 * Hardware barcode scanner.
 */
public abstract class Barcode extends Device {

    public Barcode() {
        mType = Device.TYPE_BARCODE;
    }

    public abstract byte[] scan(int timeOut);

    public abstract int open();

    @Override
    public abstract int getStatus();

    @Override
    public abstract int close();

    public abstract int cancle();
}

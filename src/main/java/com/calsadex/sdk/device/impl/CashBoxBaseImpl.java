package com.calsadex.sdk.device.impl;

import com.calsadex.sdk.device.Device;

/**
 * Cash base handle (type 19) built by DeviceManagerImpl; no cash base operation is used, so no
 * binder is taken.
 */
public class CashBoxBaseImpl extends Device {
    /**
     * Kept as passed to the constructor; nothing here reads it.
     */
    private DeviceManagerImpl mHolder;

    public CashBoxBaseImpl(DeviceManagerImpl holder) {
        mHolder = holder;
        mType = Device.TYPE_CASH_BASE;
    }
}

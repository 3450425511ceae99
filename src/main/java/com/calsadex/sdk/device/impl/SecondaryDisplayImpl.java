/*
 * Forwards customer-display operations to a remote display service, whose binder the device
 * manager returns for the inherited type. Each method starts from -1 and replaces it with the
 * service's result, so a RemoteException leaves -1. Only RemoteException is caught. A null binder,
 * a null port or null text therefore throws a NullPointerException to the caller.
 */
package com.calsadex.sdk.device.impl;

import android.os.RemoteException;
import android.util.Log;

import com.calsadex.sdk.device.aidl.IDisplayWrapper;
import com.calsadex.sdk.device.secondarydisplay.SecondaryDisplay;

public class SecondaryDisplayImpl extends SecondaryDisplay {

    private IDisplayWrapper display;

    public SecondaryDisplayImpl(DeviceManagerImpl holder) {

        // The binder is looked up twice, once for this log line and once for the field.
        Log.e("SecondaryDisplayImpl", "holder.getDeviceBinderByType(mType)-->" + holder.getDeviceBinderByType(mType));
        this.display = IDisplayWrapper.Stub.asInterface(holder.getDeviceBinderByType(mType));
    }

    @Override
    public int open(String port, int bps) {
        int result = -1;
        try {
            // The port name is sent as bytes in the platform default charset.
            result = display.open(port.getBytes(), bps);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int close() {
        int result = -1;
        try {
            result = display.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int setBackgroundColor(int color) {
        int result = -1;
        try {
            result = display.setBackgroundColor(color);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int display(String str, int font, int align, boolean isBold,
                       int color) {
        int result = -1;
        try {
            // zero-terminated copy of the encoded text
            byte[] bytes = str.getBytes();
            // The array is one byte longer and Java zero-fills it, so the last byte stays 0. For
            // example, "ABC" becomes 4 bytes, the last of which is 0.
            byte[] data = new byte[bytes.length + 1];
            System.arraycopy(bytes, 0, data, 0, bytes.length);
            result = display.showText(data, font, align, isBold, color);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int display(byte[] bitmap, int offsetX, int offsetY) {
        int result = -1;
        try {
            result = display.showImage(bitmap, offsetX, offsetY);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int display(byte[] bitmap) {
        // Delegates to the offset overload with both offsets set to 0.
        return display(bitmap, 0, 0);
    }

    @Override
    public int beep() {
        int result = -1;
        try {
            result = display.beep();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int resetDisplay() {
        int result = -1;
        try {
            result = display.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
}

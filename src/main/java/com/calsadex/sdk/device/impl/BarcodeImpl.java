/*
 * Wraps a barcode service binder so that scans and the open, close, status and cancle requests
 * become plain return values. The constructor looks up the binder by device type from the holder.
 * Each method then makes one remote call, prints the stack trace of any RemoteException, and
 * returns -1, or null for scan.
 */
package com.calsadex.sdk.device.impl;

import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IBarcode;
import com.calsadex.sdk.device.barcode.Barcode;

public class BarcodeImpl extends Barcode {

    private IBarcode barcode;
    /**
     * Field initializers run before the constructor body, so mType is already set when the binder
     * is looked up.
     */
    private int mType = TYPE_BARCODE;

    public BarcodeImpl(DeviceManagerImpl holder) {
        barcode = IBarcode.Stub.asInterface(holder.getDeviceBinderByType(mType));
    }

    @Override
    public byte[] scan(int timeOut) {
        try {
            // The service writes up to 256 bytes and its return value picks how many are kept,
            // e.g. ret 12 gives a 12-byte array, ret 0 an empty array, and a negative ret falls
            // through to null.
            byte[] code = new byte[256];
            int ret = barcode.barcode_scan(code, timeOut);
            if (ret >= 0) {
                byte[] result = new byte[ret];
                System.arraycopy(code, 0, result, 0, ret);
                return result;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int open() {
        int result = -1;
        try {
            result = barcode.barcode_open();
        }catch (RemoteException e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getStatus() {
        int result = -1;
        try {
            result = barcode.barcode_get_status();
        }catch (RemoteException e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int close() {
        int result = -1;
        try {
            result = barcode.barcode_close();
        }catch (RemoteException e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int cancle() {
        int result = -1;
        try {
            result = barcode.barcode_cancle();
        }catch (RemoteException e){
            e.printStackTrace();
        }
        return result;
    }
}

/*
 * Starts camera barcode scans through a barcode service binder and hands each result to the
 * caller's listener on the main thread. Settings stored by setConfig travel with every later scan
 * call, and cancle asks the service to stop the scan-by-type request.
 */
package com.calsadex.sdk.device.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IBarcode;
import com.calsadex.sdk.device.aidl.IBarcodeListener;
import com.calsadex.sdk.device.barcode.CameraScan;

public class CameraScanImpl extends CameraScan {
    private int mType = TYPE_CAMERA_SCAN;
    private IBarcode barcode;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until setConfig is called, and scan then passes that null to the service as is.
     */
    private Bundle mBundle;

    public CameraScanImpl(DeviceManagerImpl holder) {
        barcode = IBarcode.Stub.asInterface(holder.getDeviceBinderByType(mType));
    }

    @Override
    public void setConfig(Bundle bundle) {
        this.mBundle = bundle;
    }

    @Override
    public void scan(int timeOut, final CameraListener listener) {
        try {
            // The call only registers the callback, and the scan result arrives later through
            // OnNotity.
            barcode.barcode_scan_by_type(mBundle, timeOut, new IBarcodeListener.Stub() {
                @Override
                public void OnNotity(final int retCode, final byte[] data) throws RemoteException {
                    // Deliver the result on the main thread; an empty payload is reported as null
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNotify(retCode, (data != null && data.length == 0) ? null : data);
                        }
                    });
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed remote call is still reported to the listener, as code -1 with no data, so
            // a caller waiting on onNotify gets an answer in that case too.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNotify(-1, null);
                }
            });
        }

    }

    @Override
    public void cancle() {
        try {
            barcode.barcode_cancle_by_type();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Abstract camera barcode scanner tagged TYPE_CAMERA_SCAN. Settings arrive as a Bundle through
 * setConfig, and scan returns nothing itself, so its return code and data bytes reach the caller
 * only through the CameraListener passed in.
 */
package com.calsadex.sdk.device.barcode;

import android.os.Bundle;

import com.calsadex.sdk.device.Device;

/**
 * Barcode scanning with the camera.
 */
public abstract class CameraScan extends Device {

    public CameraScan() {
        mType = Device.TYPE_CAMERA_SCAN;
    }

    public interface CameraListener {
        void onNotify(int retCode, byte[] data);
    }

    public abstract void setConfig(Bundle bundle);

    public abstract void scan(int timeOut, CameraListener listener);

    public abstract void cancle();
}

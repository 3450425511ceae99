/*
 * Wraps the SDK camera barcode scanner, which is fetched once at construction. Each scan sets the
 * camera side and beep, then runs a 30-second scan. A non-negative result passes the decoded bytes
 * to the success callback, and a negative result passes the code to the failure callback.
 */
package com.lanmedor.sdk.hybrid.api;

import android.os.Bundle;

import com.calsadex.sdk.device.barcode.CameraScan;

public class ScanUtil {
    private CameraScan cameraScan;

    ScanUtil(){
        cameraScan = SDKManager.getCameraScan();
    }

    void scan(boolean isRearCamera, boolean playBeep,final DataCallback scanSuccessCallback, final DataCallback scanFailCallback){
        Bundle bundle = new Bundle();
        bundle.putInt("type",isRearCamera?1:2);
        bundle.putBoolean("beep", playBeep);
        cameraScan.setConfig(bundle);
        cameraScan.scan(30000, new CameraScan.CameraListener() {
            @Override
            public void onNotify(int ret, byte[] bytes) {
                if (ret >= 0){
                    scanSuccessCallback.onDataInserted(new String(bytes));
                }else {
                    scanFailCallback.onDataInserted(ret);
                }
            }
        });
    }

    public void close(){
        cameraScan.close();
    }

}

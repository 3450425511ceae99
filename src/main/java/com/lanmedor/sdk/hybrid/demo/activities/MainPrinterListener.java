/*
 * Printer callback stub that, when the printer reports back, recycles the bitmap it was given and
 * closes the printer held by MainActivity.
 */
package com.lanmedor.sdk.hybrid.demo.activities;

import android.graphics.Bitmap;

import com.calsadex.sdk.device.aidl.IPrinterListener;

class MainPrinterListener extends IPrinterListener.Stub {


    final MainActivity mainActivity;
    final Bitmap mirrored;

    MainPrinterListener(MainActivity mainActivity, Bitmap bitmap) {
        this.mainActivity = mainActivity;
        this.mirrored = bitmap;
    }

    @Override
    public void PrinterNotify(int ret) {
        try {
            // recycle memory
            mirrored.recycle();
        } catch (Exception e) {
        }

        if (mirrored != null)
            mirrored.recycle();// recycle memory

        // The printer is closed whatever ret value is reported.
        mainActivity.mPrinter.close();
    }
}

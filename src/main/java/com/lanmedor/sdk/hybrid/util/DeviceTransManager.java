package com.lanmedor.sdk.hybrid.util;

import android.content.Context;

import com.calsadex.sdk.device.barcode.CameraScan;
import com.calsadex.sdk.device.card.ContactlessCardReader;
import com.calsadex.sdk.device.card.MagneticStripeCardReader;
import com.calsadex.sdk.device.printer.Printer;

/**
 * The devices the hybrid SDK uses. One instance serves the process: the device manager it starts is a
 * singleton that takes the listener of its first start only, so a second instance would never see the
 * service connect.
 */
public abstract class DeviceTransManager {
    private static DeviceTransManager instance;

    /**
     * Synchronized so two threads calling at first use cannot create two instances.
     */
    public static synchronized DeviceTransManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the process-wide instance never holds an
            // activity.
            instance = new DeviceTransManagerImpl(context.getApplicationContext());
        }
        return instance;
    }

    public abstract Printer getPrinter();

    public abstract CameraScan getCameraScan();

    public abstract ContactlessCardReader getContactlessCardReader();

    public abstract MagneticStripeCardReader getMagneticStripeCardReader();

    public abstract boolean isConnect();
}

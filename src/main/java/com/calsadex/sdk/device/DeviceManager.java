/*
 * Process-wide entry point to terminal hardware: createInstance builds one DeviceManagerImpl and
 * keeps it in a static field, getInstance returns it, and destroy stops it and clears it.
 * Subclasses supply the device getters, start with a listener, stop, and the connection query.
 * Callers are expected to call createInstance before getInstance, and start before using devices.
 */
package com.calsadex.sdk.device;

import android.content.Context;
import android.util.Log;

import com.calsadex.sdk.device.barcode.Barcode;
import com.calsadex.sdk.device.card.ContactlessCardReader;
import com.calsadex.sdk.device.card.MagneticStripeCardReader;
import com.calsadex.sdk.device.card.SmartCardReader;
import com.calsadex.sdk.device.emv.EmvInterface;
import com.calsadex.sdk.device.impl.DeviceManagerImpl;
import com.calsadex.sdk.device.led.Led;
import com.calsadex.sdk.device.pinpad.PinPad;
import com.calsadex.sdk.device.port.SerialPort;
import com.calsadex.sdk.device.printer.Printer;
import com.calsadex.sdk.system.HwSecurityManager;
import com.calsadex.sdk.system.SystemManager;
import com.calsadex.sdk.system.net.Net;
import com.calsadex.sdk.system.net.NetManager;

public abstract class DeviceManager {
    /**
     * Holds the one shared manager; it is null before createInstance succeeds and again after
     * destroy.
     */
    private static DeviceManager gCPosDeviceManager = null;
    public static final int CPOS_RUNTIMETYPE_FOR_RPODUCT = 0;
    public static final int CPOS_RUNTIMETYPE_FOR_DEV = 1;
    private static String CPOS_SDK_VERSION = "3.0.9";
    protected boolean isConnect = false;

    /**
     * Once an instance exists, the Context argument is ignored and the cached object is returned.
     */
    public static DeviceManager createInstance(Context c) {
        if(gCPosDeviceManager != null) {
            return gCPosDeviceManager;
        } else {
            try {
                gCPosDeviceManager = new DeviceManagerImpl(c);
                return gCPosDeviceManager;
            } catch (Exception e) {
                Log.e("CPosDeviceService", "createInstant failed:" + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Does not create anything; it returns null until createInstance has succeeded.
     */
    public static DeviceManager getInstance() {
        return gCPosDeviceManager;
    }

    /**
     * Stops the current manager before dropping it, so the next createInstance builds a fresh
     * implementation.
     */
    public static void destroy() {
        if(gCPosDeviceManager != null) {
            gCPosDeviceManager.stop();
        }

        gCPosDeviceManager = null;
    }

    public abstract FileSystem getFileSystem();

    public abstract Printer getPrinter();

    public abstract PinPad getPinPad();

    public abstract MagneticStripeCardReader getMagneticCardReader();

    public abstract ContactlessCardReader getContactlessCardReader();

    public abstract SmartCardReader getSmartCardReader();

    public abstract Led getLed();

    public abstract Barcode getBarcode();

    public abstract Net getNet();

    public abstract SerialPort getSerialPort();

    public abstract SystemManager getSystemManager();

    public abstract HwSecurityManager getHwSecurityManager();

    public abstract EmvInterface getEmvInterface();

    public abstract NetManager getNetworkManager();

    /**
     * Returns the devices for one Device TYPE_ code.
     */
    public abstract Device[] getDeviceByType(int type);

    /**
     * Returns the fixed SDK version string held in a static field.
     */
    public String getSDKVersion() {
        return CPOS_SDK_VERSION;
    }

    public abstract int start(DeviceManagerListener listener);

    public abstract void stop();

    public abstract int[] getSupportedDevicesType();

    public abstract boolean isDeviceManagerConnetcted();

    public abstract void setPermEnable(int[] perms);

    public interface DeviceManagerListener {
        /**
         * Device events and service events reuse the values 0 and 1; which callback receives the
         * value tells them apart.
         */
        int EVENT_DEVICE_ADDED = 0;
        int EVENT_DEVICE_REMOVED = 1;
        int EVENT_SERVICE_CONNECTED = 0;
        int EVENT_SERVICE_DISCONNECTED = 1;
        int EVENT_SERVICE_VERSION_NOT_COMPATABLE = 2;

        /**
         * Reports a device being added or removed, using EVENT_DEVICE_ADDED or
         * EVENT_DEVICE_REMOVED.
         */
        int deviceEventNotify(Device device, int event);

        /**
         * Receives EVENT_SERVICE_CONNECTED, EVENT_SERVICE_DISCONNECTED or
         * EVENT_SERVICE_VERSION_NOT_COMPATABLE.
         */
        int serviceEventNotify(int event);
    }
}

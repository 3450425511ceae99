/*
 * Stand-in for the terminal's device service (package com.calsadex.sdk.device.server, service .DeviceManagerService).
 * A plain in-memory service: it reports its version, keeps the registered client and hands out one stand-in
 * binder per device type. Tests give input through each device stand-in's own methods (device(type)).
 */
package com.calsadex.sdk.device.server;

import android.os.IBinder;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.aidl.IDeviceManagerService;
import com.calsadex.sdk.device.aidl.IDeviceManagerServiceListener;

import java.util.HashMap;
import java.util.Map;

public class DeviceManagerService extends IDeviceManagerService.Stub {
    public static final int EMV_KERNEL = -1;

    public String version = "3.0.9";
    public String clientPackage;
    public IDeviceManagerServiceListener client;
    private final Map<Integer, IBinder> devices = new HashMap<>();

    @Override
    public String getServerVersion() {
        return version;
    }

    @Override
    public void registerClient(IDeviceManagerServiceListener listener, String callerPackage) {
        clientPackage = callerPackage;
        client = listener;
    }

    @Override
    public void unregisterClient() {
        clientPackage = null;
    }

    @Override
    public IBinder getEmvKernelInterface() {
        return getDeviceBinderByType(EMV_KERNEL);
    }

    @Override
    public synchronized IBinder getDeviceBinderByType(int type) {
        IBinder binder = devices.get(type);
        if (binder == null) {
            binder = create(type);
            devices.put(type, binder);
        }
        return binder;
    }

    /** The stand-in of a device type, for a test to give it input. */
    @SuppressWarnings("unchecked")
    public <T extends IBinder> T device(int type) {
        return (T) getDeviceBinderByType(type);
    }

    private IBinder create(int type) {
        switch (type) {
            case EMV_KERNEL:
                return new EmvKernelStandIn();
            case Device.TYPE_CONTACTLESSCARDREADER:
                return new ContactlessCardReaderStandIn();
            case Device.TYPE_MAGSTRIPECARDREADER:
                return new MagStripeCardReaderStandIn();
            case Device.TYPE_PRINTER:
                return new PrinterStandIn();
            case Device.TYPE_SMARTCARDREADER:
                return new SmartCardReaderStandIn();
            case Device.TYPE_PINPAD:
                return new PinPadStandIn();
            case Device.TYPE_IDCARDREADER:
                return new IDCardReaderStandIn();
            case Device.TYPE_NET:
                return new NetStandIn();
            case Device.TYPE_PASSBOOKPRINTER:
                return new PassBookPrinterStandIn();
            case Device.TYPE_EXTERNALCARDREADER:
                return new ExternalCardReaderStandIn();
            case Device.TYPE_CASH:
                return new CashBoxStandIn();
            case Device.TYPE_FINGERPRINT:
                return new FingerPrintStandIn();
            case Device.TYPE_BARCODE:
                return new BarcodeStandIn();
            case Device.TYPE_DISPLAY:
                return new SecondaryDisplayStandIn();
            case Device.TYPE_BEEP:
                return new BeepStandIn();
            case Device.TYPE_PINPAD_PLUGGABLE:
                return new PinPadStandIn();
            case Device.TYPE_CAMERA_SCAN:
                return new BarcodeStandIn();
            default:
                return null;
        }
    }
}

/*
 * Keeps an app-side connection to a device-manager service in another package and hands out device
 * wrappers that talk to it. start checks that the server package is installed, starts a private
 * handler thread and binds. MyServiceConnection reads the server version and posts a status to
 * ServiceHandler. On that thread the status leads to registering the client, telling the listener
 * and, on disconnection, releasing devices and binding again. getDeviceByType checks the type
 * against a supported list, app permissions and the live connection, then caches one set of
 * devices per type. The object's monitor guards the shared fields, and stop tears down what start
 * built.
 */
package com.calsadex.sdk.device.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.FileSystem;
import com.calsadex.sdk.device.aidl.IDeviceManagerService;
import com.calsadex.sdk.device.aidl.IDeviceManagerServiceListener;
import com.calsadex.sdk.device.barcode.Barcode;
import com.calsadex.sdk.device.card.ContactlessCardReader;
import com.calsadex.sdk.device.card.MagneticStripeCardReader;
import com.calsadex.sdk.device.card.SmartCardReader;
import com.calsadex.sdk.device.emv.EmvInterface;
import com.calsadex.sdk.device.led.Led;
import com.calsadex.sdk.device.pinpad.PinPad;
import com.calsadex.sdk.device.port.SerialPort;
import com.calsadex.sdk.device.printer.Printer;
import com.calsadex.sdk.system.HwSecurityManager;
import com.calsadex.sdk.system.SystemManager;
import com.calsadex.sdk.system.net.Net;
import com.calsadex.sdk.system.net.NetManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DeviceManagerImpl extends DeviceManager {
    private static final String TAG = "SZZT"
            + DeviceManagerImpl.class.getSimpleName();
    /**
     * Static, so every DeviceManagerImpl in the process shares the one SystemManager made by the
     * first getSystemManager call.
     */
    private static SystemManager mSystemManager;
    private Context mContext = null;
    private MyCPosClient mCPosClient = null;
    /**
     * Volatile because getEmvKernelInterface and getDeviceBinderByType read it without the
     * monitor, while the connection callbacks and unbind write it under the monitor.
     */
    private volatile IDeviceManagerService mService = null;
    /**
     * Maps a device type to the wrappers already handed out for it. getDeviceByType fills it, and
     * clearDevicesLocked closes and empties it on stop or disconnection.
     */
    private HashMap<Integer, HashSet<Device>> mAccessedDevices = null;
    /**
     * Maps a device type to devices reported as plugged in. getDeviceByType merges these into the
     * accessed set, and clearDevicesLocked closes and empties it.
     */
    private HashMap<Integer, HashSet<Device>> mPluggedInDevices = null;
    /**
     * Device types that setPermEnable marks as allowed. checkPermissions returns true for them
     * without asking PackageManager.
     */
    private List<Integer> mPerm;
    /**
     * Cached EMV wrapper. It is set to null on every connect and disconnect so the next
     * getEmvInterface builds one against the current service.
     */
    private EmvInterface mCPosEmvInterface = null;
    private int mServiceStatus = -1;
    /**
     * Set only by checkServerPkgExist (called from start). Until start runs it is false, so
     * getDeviceByType returns null.
     */
    private boolean isServiceAppExist;
    private DeviceManagerListener mListener = null;
    /**
     * The handler thread and its handler are created together in createHandlerThreadLocked and set
     * to null together in quitHandlerThreadLocked.
     */
    private HandlerThread mHandlerThread = null;
    private ServiceHandler mServiceHandler = null;
    private ServiceConnection mConnection = null;
    /**
     * Message codes for ServiceHandler; with MSG_SERVICE_STATUS, arg1 carries a
     * DeviceManagerListener event code.
     */
    private static final int MSG_SERVICE_STATUS = 0x0;
    private static final int MSG_DEVICE_STATUS = 0x1;
    private static final int MSG_QUIT = 0x2;

    public Context getContext() {
        return mContext;
    }

    /**
     * Binder callback object handed to the service by registerClient; its notifyFromServer does
     * nothing on this side.
     */
    private class MyCPosClient extends IDeviceManagerServiceListener.Stub {

        public MyCPosClient() {
        }

        @Override
        public void notifyFromServer() throws RemoteException {

        }
    }

    /**
     * Only sets up the empty maps and the callback object; no binding happens until start.
     */
    public DeviceManagerImpl(Context context) {
        mContext = context;
        mAccessedDevices = new HashMap<Integer, HashSet<Device>>();
        mPluggedInDevices = new HashMap<Integer, HashSet<Device>>();
        mCPosClient = new MyCPosClient();
    }

    /**
     * Takes the monitor so the handler thread can close devices without racing getDeviceByType or
     * stop.
     */
    private void releaseAllDevices() {
        synchronized (this) {

            clearDevicesLocked();
        }
    }

    /**
     * Binds to the fixed server component, reusing the existing ServiceConnection if there is one.
     * The result arrives later on MyServiceConnection, not in the return value. Any exception is
     * logged and gives false.
     */
    private boolean bindServiceLocked() {
        try {
            if (mConnection == null)
                mConnection = new MyServiceConnection();
            ComponentName service = new ComponentName(
                    "com.calsadex.sdk.device.server",
                    "com.calsadex.sdk.device.server.DeviceManagerService");
            Intent intent = new Intent();
            intent.setComponent(service);
            // BIND_AUTO_CREATE makes the system start the service if needed; onServiceConnected
            // then fires once the binder is ready.
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            return true;
        } catch (Exception e) {
            SzztDebug.e(TAG, "bindServiceLocked " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    private boolean bindService() {
        synchronized (this) {
            return bindServiceLocked();
        }
    }

    /**
     * Reports whether registration succeeded, so a failed one sends the status-0 branch in the
     * handler down the failure path.
     */
    private boolean registerMySelf() {
        synchronized (this) {
            return registerMySelfLocked();
        }
    }

    /**
     * Registers the callback stub under this app's package name. Any exception, including a null
     * mService, is logged and gives false.
     */
    private boolean registerMySelfLocked() {
        try {
            mService.registerClient(mCPosClient, mContext.getPackageName());
            return true;
        } catch (Exception e) {
            SzztDebug.e(TAG, "registerMySelf failed:" + e.getMessage()
                    + mContext.getPackageName());
            e.printStackTrace();
        }
        return false;
    }

    private void unregisterMySelf() {
        synchronized (this) {
            unregisterMySelfLocked();
        }
    }

    /**
     * Errors are only logged, so stop can go on to unbind even when the service is gone.
     */
    private void unregisterMySelfLocked() {
        try {
            mService.unregisterClient();
        } catch (Exception e) {
            SzztDebug.e(TAG, "unregisterMySelf failed:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void unbindService() {
        synchronized (this) {

            unbindServiceLocked();
        }
    }

    /**
     * Does nothing while a handler exists, so repeated start calls share one thread; after
     * quitHandlerThreadLocked clears the handler, the next call builds a fresh thread.
     */
    private void createHandlerThreadLocked() {
        if (mServiceHandler == null) {
            mHandlerThread = new HandlerThread("impl-handler");
            mHandlerThread.start();
            mServiceHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * Closes every accessed device first, then every plugged-in device, and empties both maps.
     * Callers must hold the monitor.
     */
    private void clearDevicesLocked() {

        Collection<HashSet<Device>> devices = mAccessedDevices.values();
        for (HashSet<Device> td : devices) {
            if (td == null || td.size() == 0)
                continue;
            for (Device device : td) {
                try {
                    // A failing close is logged and skipped so the rest of the devices still get
                    // closed.
                    device.close();
                } catch (Exception e) {
                    SzztDebug.e(TAG, "clear Accessed Device :" + device + " "
                            + e.getMessage());
                    e.printStackTrace();
                }
                mPluggedInDevices.remove(device);
            }
        }
        // Emptying the map means the next getDeviceByType for a type creates a new wrapper rather
        // than returning a closed one.
        mAccessedDevices.clear();
        Collection<HashSet<Device>> pluggedInDevices = mPluggedInDevices.values();
        for (HashSet<Device> td2 : pluggedInDevices) {
            if (td2 == null || td2.size() == 0)
                continue;
            for (Device device : td2) {
                try {
                    device.close();
                } catch (Exception e) {
                    SzztDebug.e(TAG, "clear plugged in Device :" + device + " "
                            + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        mPluggedInDevices.clear();

    }

    /**
     * Asks the handler thread to end through a MSG_QUIT message rather than quitting its looper
     * from the calling thread.
     */
    private void quitHandlerThreadLocked() {
        try {
            if (mServiceHandler != null && mHandlerThread != null) {
                // Placed at the front of the queue, so any status messages still pending are
                // dropped instead of being handled after teardown.
                mServiceHandler.sendMessageAtFrontOfQueue(mServiceHandler
                        .obtainMessage(MSG_QUIT));
            }
        } catch (Exception e) {
            SzztDebug.e(TAG, "quitHandlerThread " + e.getMessage());
            e.printStackTrace();

        }
        // Cleared at once, so a later createHandlerThreadLocked sees no handler and starts a new
        // thread.
        mHandlerThread = null;
        mServiceHandler = null;
    }

    /**
     * Unbinds and resets the connection fields. Callers must hold the monitor.
     */
    private void unbindServiceLocked() {
        try {
            mContext.unbindService(mConnection);
        } catch (Exception e) {
            SzztDebug.e(TAG, "unbindServiceLocked " + e.getMessage());
            e.printStackTrace();

        }
        // The fields are reset even when unbindService threw, so a later start or rebind sees
        // mService as null and binds again.
        mConnection = null;
        mService = null;
        isConnect = false;
    }

    /**
     * Splits both versions on dots and fails if any service part is larger than the matching SDK
     * part. For example, service "1.2" and SDK "1.3" pass, and service "1.4" and SDK "1.3" fail.
     * Service "1.2.0" against SDK "1.2" reads past the SDK parts; that exception, or a non-numeric
     * part, is caught and gives false.
     */
    private boolean isSDKCompatable(String serviceVersion, String sdkVersion) {
        try {
            String[] serviceParts = serviceVersion.split("\\.");
            String[] sdkParts = sdkVersion.split("\\.");
            for (int i = 0; i < serviceParts.length; i++) {
                if (Integer.parseInt(serviceParts[i]) > Integer.parseInt(sdkParts[i]))
                    return false;
            }
            return true;
        } catch (Exception e) {
            SzztDebug.e(TAG, "isSDKCompatable failed:" + e.getMessage());
            return false;
        }
    }

    /**
     * Android calls these methods on the app's main thread. Each one only updates fields under the
     * monitor and posts a status, leaving the slow work to ServiceHandler.
     */
    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established.
            synchronized (DeviceManagerImpl.this) {
                mService = IDeviceManagerService.Stub.asInterface(service);
                isConnect = true;
                // An EMV wrapper built before this connection has no kernel; the next
                // getEmvInterface call builds one against it.
                mCPosEmvInterface = null;

                try {
                    // A RemoteException here means the service died during the handshake; status 2
                    // then takes the same incompatible path, which unbinds.
                    String sVersion = mService.getServerVersion();
                    String sdkVersion = getSDKVersion();
                    boolean isCompatable = isSDKCompatable(sVersion, sdkVersion);
                    SzztDebug.w(TAG, "service version:" + sVersion + " sdk version:" + sdkVersion + " compatable?" + isCompatable);
                    // 0: connected, 2: incompatible / failed
                    notifyServiceStatus(isCompatable ? DeviceManagerListener.EVENT_SERVICE_CONNECTED : DeviceManagerListener.EVENT_SERVICE_VERSION_NOT_COMPATABLE);
                } catch (RemoteException e) {
                    SzztDebug.e(TAG, "onServiceConnected " + e.getMessage());
                    e.printStackTrace();
                    notifyServiceStatus(2);
                }

            }
        }

        /**
         * Clears the binder and posts a disconnected status. ServiceHandler then releases devices
         * and binds again.
         */
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            synchronized (DeviceManagerImpl.this) {
                mService = null;
                notifyServiceStatus(DeviceManagerListener.EVENT_SERVICE_DISCONNECTED);
                isConnect = false;

                mCPosEmvInterface = null;
            }
        }
    }

    /**
     * Moves the status onto the handler thread. It relies on start having created mServiceHandler
     * before any connection callback can arrive.
     */
    private void notifyServiceStatus(int serviceStatus) {
        Message serviceStatusMsg = mServiceHandler.obtainMessage(
                MSG_SERVICE_STATUS, serviceStatus, 0);
        mServiceHandler.sendMessage(serviceStatusMsg);

    }

    /**
     * Runs on the impl-handler thread. It handles status changes in order and takes the monitor
     * only through the helper methods it calls.
     */
    private class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SERVICE_STATUS:
                    int serviceStatus = msg.arg1;
                    // An incompatible server is dropped right away; the listener still gets the
                    // incompatible event below.
                    if (serviceStatus == DeviceManagerListener.EVENT_SERVICE_VERSION_NOT_COMPATABLE) {
                        unbindService();
                    }
                    if (serviceStatus == DeviceManagerListener.EVENT_SERVICE_CONNECTED) {
                        // Registration happens here rather than in onServiceConnected. A failure
                        // is reported as a disconnection, so the code below releases devices and
                        // rebinds.
                        if (!registerMySelf()) {
                            serviceStatus = DeviceManagerListener.EVENT_SERVICE_DISCONNECTED;
                            unbindService();
                        }
                    }

                    // The listener always gets the final status, after any change made by a failed
                    // registration.
                    if (mListener != null) {
                        mListener.serviceEventNotify(serviceStatus);
                    }
                    // Covers both a real disconnection and a failed registration. Devices are
                    // closed before rebinding so wrappers tied to the old binder are not handed
                    // out again.
                    if (serviceStatus == DeviceManagerListener.EVENT_SERVICE_DISCONNECTED) {
                        // reset pending device operations
                        releaseAllDevices();
                        // reconnect to service
                        SzztDebug
                                .e(TAG,
                                        "Service is disconnected, try to reconnect it...");
                        bindService();
                    }
                    break;
                case MSG_QUIT:
                    // The fields are already cleared by now, so the handler quits its own looper.
                    getLooper().quit();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Under one hold of the monitor it unregisters while mService is still set, then unbinds,
     * which clears mService. It then stops the handler thread, closes all devices and drops the
     * client and listener. start recreates the client afterwards.
     */
    @Override
    public void stop() {
        synchronized (this) {

            unregisterMySelfLocked();
            unbindServiceLocked();
            quitHandlerThreadLocked();
            clearDevicesLocked();

            mCPosClient = null;
            mListener = null;
        }
    }

    /**
     * Reads a system property by calling the hidden SystemProperties.get through reflection. Any
     * failure, such as the class or method being unavailable, returns defaultVal.
     */
    private static String getSystemProperty(String name, String defaultVal) {
        String value = defaultVal;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method getMtd = clz.getDeclaredMethod("get", String.class,
                    String.class);
            value = (String) getMtd.invoke(null, name, defaultVal);
        } catch (Exception e) {

        }
        return value;
    }

    //on real device
    //$ getprop cpos.supported.devices
    @Override
    public int[] getSupportedDevicesType() {
        // Reads the comma-separated list of device type numbers from the system property. When it
        // is unset or blank, a built-in list is used instead.
        String supportedDeviceStr = getSystemProperty("cpos.supported.devices", null);
        //if not set
        if (supportedDeviceStr == null || "".equals(supportedDeviceStr.trim())) {
            String model = Build.MODEL;
            SzztDebug.d(TAG, "model=" + model);
            model = "";
            if (model.equals("KS8223")) {
                supportedDeviceStr = "0,1,2,3,5,9,10,11,12,24";
            } else if (model.equals("KS8120")) {
                supportedDeviceStr = "0,1,2,3,5,8,9,10,11,12,13,14,18,19,23";
            } else {
                supportedDeviceStr = "0,1,2,3,5,8,9,18,17,10,16,12,13,11,19,14,20,21,22,23,24";
            }
        }
        // Each entry must be a bare integer: "0,1,5" gives {0, 1, 5}. An entry with spaces or
        // letters makes parseInt throw NumberFormatException, which is not caught here.
        String[] types = supportedDeviceStr.split(",");
        // split drops trailing empty strings, so a property made only of commas, such as ",,",
        // yields no entries and null.
        if (types.length == 0)
            return null;
        int[] ret = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            ret[i] = Integer.parseInt(types[i]);
        }
        return ret;

    }

    /**
     * Maps a device type to its wrapper class. Types without a case give null, which
     * getDeviceByType treats as "no device".
     */
    private Device createDeviceByType(int deviceType) {
        Device ret = null;
        switch (deviceType) {
            case Device.TYPE_CONTACTLESSCARDREADER:
                ret = new ContactlessCardReaderImpl(this);
                break;

            case Device.TYPE_MAGSTRIPECARDREADER:
                // The magnetic-stripe and external card readers share one wrapper class, as do the
                // two pin pad types; the type argument tells the instances apart.
                ret = new MagStripeCardReaderImpl(this, deviceType);
                break;
            case Device.TYPE_SMARTCARDREADER:
                ret = new SmartCardReaderImpl(this);
                break;
            case Device.TYPE_PINPAD:
                ret = new PinPadImpl(this, deviceType);
                break;
            case Device.TYPE_PRINTER:
                ret = new PrinterImpl(this);
                break;
            case Device.TYPE_SERIALPORT:
                ret = new SerialPortImpl(this);
                break;
            case Device.TYPE_FILESYSTEM:
                ret = new FileSystemImpl(this);
                break;
            case Device.TYPE_NET:
                ret = new NetImpl(this);
                break;
            case Device.TYPE_BARCODE:
                ret = new BarcodeImpl(this);
                break;
            case Device.TYPE_LED:
                ret = new LedImpl(this);
                break;
            case Device.TYPE_BEEP:
                ret = new BeepImpl(this);
                break;
            case Device.TYPE_CASH:
                ret = new CashBoxImpl(this);
                break;
            case Device.TYPE_PASSBOOKPRINTER:
                ret = new PassBookPrinterImpl(this);
                break;
            case Device.TYPE_IDCARDREADER:
                ret = new IDCardReaderImpl(this);
                break;
            case Device.TYPE_CASH_BASE:
                ret = new CashBoxBaseImpl(this);
                break;
            case Device.TYPE_DISPLAY:
                ret = new SecondaryDisplayImpl(this);
                break;
            case Device.TYPE_FINGERPRINT:
                ret = new FingerPrintImpl(this);
                break;
            case Device.TYPE_CAMERA_SCAN:
                ret = new CameraScanImpl(this);
                break;
            case Device.TYPE_EXTERNALCARDREADER:
                ret = new MagStripeCardReaderImpl(this, deviceType);
                break;
            case Device.TYPE_PINPAD_PLUGGABLE:
                ret = new PinPadImpl(this, deviceType);

                break;

            default:
                break;
        }
        return ret;
    }

    /**
     * A type listed through setPermEnable passes at once. Otherwise the calling package must hold
     * the Android permission for that type, and unknown types are refused. Any exception is logged
     * and the check fails.
     */
    private boolean checkPermissions(int deviceType) {
        boolean ret = false;
        String pkgName = mContext.getPackageName();
        try {
            if (mPerm != null && mPerm.contains(deviceType))
                return true;

            PackageManager pm = mContext.getPackageManager();
            switch (deviceType) {
                case Device.TYPE_CONTACTLESSCARDREADER:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_CONTACTLESS_CARD", pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;

                case Device.TYPE_MAGSTRIPECARDREADER:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_MSR", pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_SMARTCARDREADER:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_SMARTCARD",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_PINPAD:
                case Device.TYPE_PINPAD_PLUGGABLE:
                    // at least one
                    ret = pm.checkPermission("android.permission.CLOUDPOS_PIN_GET_PIN_BLOCK", pkgName) == PackageManager.PERMISSION_GRANTED
                            || pm.checkPermission("android.permission.CLOUDPOS_PIN_MAC", pkgName) == PackageManager.PERMISSION_GRANTED
                            || pm.checkPermission("android.permission.CLOUDPOS_PIN_ENCRYPT_DATA", pkgName) == PackageManager.PERMISSION_GRANTED
                            || pm.checkPermission("android.permission.CLOUDPOS_PIN_UPDATE_USER_KEY", pkgName) == PackageManager.PERMISSION_GRANTED
                            || pm.checkPermission("android.permission.CLOUDPOS_PIN_UPDATE_MASTER_KEY", pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_PRINTER:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_PRINTER",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_SERIALPORT:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_SERIAL",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_FILESYSTEM:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_FILESYSTEM",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_NET:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_NET",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_BARCODE:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_BARCODE",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_LED:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_LED",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_BEEP:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_BEEP",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_CASH:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_CASH",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_PASSBOOKPRINTER:
                    ret = pm.checkPermission(
                            "android.permission.CLOUDPOS_PASSBOOKPRINTER", pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_IDCARDREADER:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_IDCARD",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_CASH_BASE:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_CASH_BASE",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_DISPLAY:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_DISPLAY",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_FINGERPRINT:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_FINGERPRINT",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                case Device.TYPE_EXTERNALCARDREADER:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_EXTERNALCARD",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                // The camera scanner reuses the barcode permission, so an app allowed to use the
                // barcode reader can also use camera scanning.
                case Device.TYPE_CAMERA_SCAN:
                    ret = pm.checkPermission("android.permission.CLOUDPOS_BARCODE",
                            pkgName) == PackageManager.PERMISSION_GRANTED;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            SzztDebug.e(TAG, "checkPermissions failed: " + pkgName + ":" + Device.DEVICE_NAME[deviceType] + " " + e.getMessage());
        }
        return ret;
    }

    public boolean isSupportDeviceType(int deviceType) {
        int[] types = getSupportedDevicesType();
        if (types == null)
            return false;
        for (int type : types) {
            if (type == deviceType)
                return true;
        }
        return false;
    }

    /**
     * Checks run in order: server installed, type in range, type supported, permission,
     * connection. Each failure except permission returns null; a missing permission throws
     * SecurityException. The first successful call for a type creates the wrapper, and later calls
     * return the same instances plus any newly plugged-in ones.
     */
    @Override
    public Device[] getDeviceByType(int deviceType) {
        if (!isServiceAppExist)
            return null;
        // The range check comes before any use of DEVICE_NAME, which is indexed by device type.
        if (deviceType <= -1 || deviceType >= Device.TYPE__MAXIMUM) {

            SzztDebug.e(TAG, "No device type :" + deviceType);
            return null;
        }
        SzztDebug.i(TAG, "getDeviceByType deviceType-->" + Device.DEVICE_NAME[deviceType]);
        if (!isSupportDeviceType(deviceType)) {
            SzztDebug.e(TAG, "Device type not supported:" + deviceType);
            return null;
        }
        // Permission runs before the connection check, so an app without permission gets
        // SecurityException even while disconnected.
        if (!checkPermissions(deviceType)) {
            String msg = String
                    .format("Calling pkg:%s has no permission to access device:%s",
                            mContext.getPackageName(),
                            Device.DEVICE_NAME[deviceType]);
            SzztDebug.e(TAG, msg);
            throw new SecurityException(msg);
        }
        // The monitor keeps map updates in step with clearDevicesLocked on the handler thread and
        // in stop.
        synchronized (this) {
            if (mService == null) {
                SzztDebug.e(TAG, "Service is not connected");
                return null;
            }
            Integer type = deviceType;
            Device newCreated = null;
            HashSet<Device> cat = mAccessedDevices.get(type);
            if (cat == null) {
                cat = new HashSet<Device>();
                mAccessedDevices.put(type, cat);
            }

            // An empty set means no wrapper exists yet, either on first use or after a
            // disconnection cleared the map.
            if (cat.isEmpty()) {
                SzztDebug.w(TAG, "Not any " + Device.DEVICE_NAME[deviceType] + "device is accessed before");
                newCreated = createDeviceByType(deviceType);
                // A type with no implementation adds nothing, so the set stays empty and null is
                // returned below.
                if (newCreated != null)
                    cat.add(newCreated);
            } else {
                // Only devices not yet in the accessed set are added, so repeated calls do not
                // hand out duplicates.
                HashSet<Device> pluggedIn = mPluggedInDevices.get(type);
                if (pluggedIn != null) {
                    for (Device device : pluggedIn) {
                        if (!cat.contains(device)) {
                            SzztDebug.w(TAG, "add a newly pluggedin device:" + Device.DEVICE_NAME[deviceType]);
                            cat.add(device);
                        }
                    }
                }
            }
            if (cat.size() == 0) {
                SzztDebug.w(TAG, "not any " + Device.DEVICE_NAME[deviceType] + " exists");
                return null;
            }
            // Copies the set into a new array, so callers can't change the cache; HashSet
            // iteration makes the element order unspecified.
            Device[] ret = new Device[cat.size()];
            int i = 0;
            for (Device device : cat) {
                ret[i++] = device;
            }

            return ret;
        }
    }

    /**
     * Besides returning the result, this sets isServiceAppExist, which getDeviceByType checks on
     * every call.
     */
    private boolean checkServerPkgExist() {
        isServiceAppExist = true;
        String targetPkg = "com.calsadex.sdk.device.server";
        try {
            mContext.getPackageManager().getPackageInfo(targetPkg, PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            SzztDebug.e(TAG, "checkServerPkgExist-->" + e.getMessage());
            isServiceAppExist = false;
        }
        return isServiceAppExist;
    }

    /**
     * Returns 0 when already connected or when binding was started, and -1 when the server package
     * is missing or binding threw. The listener and handler thread are set up before binding
     * because onServiceConnected posts through mServiceHandler.
     */
    @Override
    public int start(DeviceManagerListener listener) {
        synchronized (this) {
            if (mService != null)
                return 0;
            if (!checkServerPkgExist()) {
                toastMsg("Service APP is not exist!");
                return -1;
            }
            mListener = listener;
            // stop() drops the client, so a restart registers a new one.
            if (mCPosClient == null)
                mCPosClient = new MyCPosClient();
            // Must come before binding so that notifyServiceStatus has a handler to post to.
            createHandlerThreadLocked();

            boolean ret = bindServiceLocked();
            if (!ret)
                toastMsg("Bind Service Error!");
            return ret ? 0 : -1;
        }
    }

    private void toastMsg(String value) {
        Toast.makeText(mContext, value, Toast.LENGTH_SHORT).show();
    }

    /**
     * Calls mService without the lock; with no connection it returns null.
     */
    public IBinder getEmvKernelInterface() {
        try {
            return mService.getEmvKernelInterface();
        } catch (Exception e) {
            SzztDebug.e(TAG, "getEmvKernelInterface error for device");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the service for the binder that backs one device type; a RemoteException is logged and
     * gives null.
     */
    public IBinder getDeviceBinderByType(int deviceType) {
        try {
            SzztDebug.i(TAG, "deviceType:" + deviceType);
            return mService.getDeviceBinderByType(deviceType);

        } catch (RemoteException e) {
            SzztDebug.e(TAG, "getCposImpl error for device: " + Device.DEVICE_NAME[deviceType] + " " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the cached EMV wrapper, creating it on first use under the monitor so two threads
     * can't build two of them.
     */
    @Override
    public EmvInterface getEmvInterface() {
        mContext.getPackageName();
        synchronized (this) {
            SzztDebug.i(TAG, "getCPosEmvInterface");
            if (mCPosEmvInterface == null) {
                mCPosEmvInterface = new EmvInterfaceImpl(this);
            }
            return mCPosEmvInterface;
        }
    }

    /**
     * Takes the first of the devices for a type. When several are present, which one is first
     * follows HashSet order.
     */
    private Device getDevice(int type) {
        Device[] devices = getDeviceByType(type);
        if (devices != null)
            return devices[0];
        return null;
    }

    /**
     * The typed getters below each go through getDevice, so they share getDeviceByType's checks
     * and may return null or throw SecurityException.
     */
    @Override
    public FileSystem getFileSystem() {
        return (FileSystem) getDevice(Device.TYPE_FILESYSTEM);
    }

    @Override
    public Printer getPrinter() {
        return (Printer) getDevice(Device.TYPE_PRINTER);
    }

    @Override
    public PinPad getPinPad() {
        return (PinPad) getDevice(Device.TYPE_PINPAD);
    }

    @Override
    public SerialPort getSerialPort() {
        return (SerialPort) getDevice(Device.TYPE_SERIALPORT);
    }

    @Override
    public Led getLed() {
        return (Led) getDevice(Device.TYPE_LED);
    }

    @Override
    public Net getNet() {
        return (Net) getDevice(Device.TYPE_NET);
    }

    @Override
    public SmartCardReader getSmartCardReader() {
        return (SmartCardReader) getDevice(Device.TYPE_SMARTCARDREADER);
    }

    @Override
    public ContactlessCardReader getContactlessCardReader() {
        return (ContactlessCardReader) getDevice(Device.TYPE_CONTACTLESSCARDREADER);
    }

    @Override
    public MagneticStripeCardReader getMagneticCardReader() {
        return (MagneticStripeCardReader) getDevice(Device.TYPE_MAGSTRIPECARDREADER);
    }

    @Override
    public Barcode getBarcode() {
        return (Barcode) getDevice(Device.TYPE_BARCODE);
    }

    /**
     * Lazily fetched on first call and then reused through the static field.
     */
    @Override
    public SystemManager getSystemManager() {
        if (mSystemManager == null) {
            mSystemManager = SystemManager.getInstance(mContext);
        }
        return mSystemManager;
    }

    @Override
    public HwSecurityManager getHwSecurityManager() {
        return getSystemManager().getHwSecurityManager();
    }

    @Override
    public NetManager getNetworkManager() {
        return getSystemManager().getNetManager();
    }

    /**
     * Reflects isConnect, which is set in onServiceConnected and cleared on disconnection or
     * unbind.
     */
    @Override
    public boolean isDeviceManagerConnetcted() {
        return isConnect;
    }

    /**
     * A null array keeps the previous list. Otherwise the list is replaced, and each listed type
     * passes checkPermissions without a PackageManager lookup.
     */
    @Override
    public void setPermEnable(int[] perm) {
        if (perm != null) {
            mPerm = new ArrayList<Integer>();
            for (int t : perm)
                mPerm.add(t);
        }
    }

}

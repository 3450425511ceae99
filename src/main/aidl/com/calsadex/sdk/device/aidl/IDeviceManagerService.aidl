package com.calsadex.sdk.device.aidl;

import com.calsadex.sdk.device.aidl.IDeviceManagerServiceListener;

interface IDeviceManagerService {
    String getServerVersion();
    void registerClient(IDeviceManagerServiceListener listener, String callerPackage);
    void unregisterClient();
    IBinder getEmvKernelInterface();
    IBinder getDeviceBinderByType(int type);
}

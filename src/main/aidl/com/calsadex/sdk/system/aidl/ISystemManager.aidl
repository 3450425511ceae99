package com.calsadex.sdk.system.aidl;

import com.calsadex.sdk.system.aidl.IHwSecurityManager;
import com.calsadex.sdk.system.aidl.INetManager;

interface ISystemManager {
    IHwSecurityManager getHwScurityManager();
    INetManager getNetManager();
    void updateOta(String path);
    void reboot();
    void shutdown();
    void sleep(long time);
    void sendKeyEvent(int keyCode);
    int uninstall(String packageName);
    int install(String apkPath);
    int update(String apkPath);
    int setTime(long millis);
    int setAutoTime(boolean enable);
    int setAutoTimeZone(boolean enable);
    String getDeviceInfo();
    byte[] getUnionPayEncryptedSN(String random);
    boolean isSupportUinonPaySN();
    void setDeviceInfo(int which, String info);
}

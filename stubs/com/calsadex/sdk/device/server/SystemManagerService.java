/*
 * Stand-in for the terminal's system service (package com.calsadex.sdk.device.server, service .SystemManagerService):
 * ISystemManager with its hardware security manager and network manager. State in memory: the device settings its
 * info JSON is made from, the APK files on the terminal's storage (putApk) and the installed packages, the clock
 * settings, and a log of the power and key requests it was given.
 */
package com.calsadex.sdk.device.server;

import android.os.RemoteException;

import com.calsadex.sdk.system.aidl.IHwSecurityManager;
import com.calsadex.sdk.system.aidl.INetManager;
import com.calsadex.sdk.system.aidl.ISystemManager;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SystemManagerService extends ISystemManager.Stub {
    public final HwSecurityStandIn hwSecurity = new HwSecurityStandIn();
    public final NetManagerStandIn net = new NetManagerStandIn();
    /** The terminal's settings, answered as the device info JSON. */
    public final Map<String, Object> settings = new LinkedHashMap<>();
    /** What the terminal was asked to do: "reboot", "shutdown", "sleep <ms>", "key <code>", "ota <path>". */
    public final List<String> requests = new ArrayList<>();
    public final Set<String> installed = new HashSet<>();
    public long time;
    public boolean autoTime, autoTimeZone, unionPaySN;
    private final Map<String, String> apks = new HashMap<>();

    public SystemManagerService() {
        settings.put("type", 8223);
        settings.put("sn", "KS82230001");
        settings.put("model", "KS8223");
        settings.put("hardwareSN", "HW-0001");
        settings.put("termianl_os_version", "11.0.3");
        settings.put("terminal_app_version", "3.0.9");
        settings.put("firmware_type", "release");
        settings.put("customSN", "");
    }

    /** Puts an APK of the given package on the terminal's storage. */
    public void putApk(String path, String packageName) {
        apks.put(path, packageName);
    }

    @Override
    public IHwSecurityManager getHwScurityManager() {
        return hwSecurity;
    }

    @Override
    public INetManager getNetManager() {
        return net;
    }

    /** Takes an OTA package (a .zip); the call fails for any other file. */
    @Override
    public void updateOta(String path) throws RemoteException {
        if (!path.endsWith(".zip")) {
            throw new RemoteException("not an OTA package: " + path);
        }
        requests.add("ota " + path);
    }

    @Override
    public void reboot() {
        requests.add("reboot");
    }

    @Override
    public void shutdown() {
        requests.add("shutdown");
    }

    @Override
    public void sleep(long time) {
        requests.add("sleep " + time);
    }

    @Override
    public void sendKeyEvent(int keyCode) {
        requests.add("key " + keyCode);
    }

    @Override
    public int uninstall(String packageName) {
        return installed.remove(packageName) ? 0 : -1;
    }

    @Override
    public int install(String apkPath) {
        String packageName = apks.get(apkPath);
        if (packageName == null) {
            return -1;
        }
        installed.add(packageName);
        return 0;
    }

    @Override
    public int update(String apkPath) {
        return installed.contains(apks.get(apkPath)) ? 0 : -1;
    }

    @Override
    public int setTime(long millis) {
        time = millis;
        return 0;
    }

    @Override
    public int setAutoTime(boolean enable) {
        autoTime = enable;
        return 0;
    }

    @Override
    public int setAutoTimeZone(boolean enable) {
        autoTimeZone = enable;
        return 0;
    }

    @Override
    public String getDeviceInfo() {
        return new JSONObject(settings).toString();
    }

    /** The SN with the caller's random, hashed (SHA-256); null when the terminal does not support it. */
    @Override
    public byte[] getUnionPayEncryptedSN(String random) {
        if (!unionPaySN) {
            return null;
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest((random + settings.get("sn")).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isSupportUinonPaySN() {
        return unionPaySN;
    }

    @Override
    public void setDeviceInfo(int which, String info) {
        throw new UnsupportedOperationException("not called by the SDK");
    }
}

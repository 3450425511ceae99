package com.calsadex.sdk.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;

import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.server.SystemManagerService;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SystemManagerService service = TerminalApplication.systemService();
    private final SystemManager manager = DeviceManager.getInstance().getSystemManager();

    @Test
    public void deviceInfoIsReadFromTheTerminalSettings() {
        service.settings.put("customSN", "C-01;C-02");
        SystemManager.DeviceInfo info = manager.getDeviceInfo();
        assertEquals(8223, info.getType());
        assertEquals("KS82230001", info.getSn());
        assertEquals("KS8223", info.getModel());
        assertEquals("HW-0001", info.getHardwareSN());
        assertEquals("11.0.3", info.getFirmware_os_version());
        assertEquals("3.0.9", info.getFirmware_app_version());
        assertEquals("C-02", info.getCustomSN(1));
        assertEquals("", info.getCustomSN(2));
    }

    @Test
    public void powerKeyAndOtaRequestsReachTheTerminal() {
        assertEquals(0, manager.reboot());
        assertEquals(0, manager.shutdown());
        assertEquals(0, manager.sleep(500));
        manager.sendKeyEvent(4);
        assertEquals(0, manager.updateOta("/sdcard/ota.zip"));
        assertEquals(-1, manager.updateOta("/sdcard/ota.txt"));
        assertEquals(List.of("reboot", "shutdown", "sleep 500", "key 4", "ota /sdcard/ota.zip"), service.requests);
    }

    @Test
    public void installReplaceAndUninstallWorkOnTheApksThere() {
        service.putApk("/sdcard/shop.apk", "com.example.shop");
        assertEquals(-1, manager.install("/sdcard/missing.apk"));
        assertEquals(-1, manager.install(null));
        assertEquals(0, manager.install("/sdcard/shop.apk"));
        assertEquals(Set.of("com.example.shop"), service.installed);
        assertEquals(0, manager.replace("/sdcard/shop.apk"));
        assertEquals(0, manager.uninstall("com.example.shop"));
        assertEquals(-1, manager.uninstall("com.example.shop"));
    }

    @Test
    public void timeSettingsAreSet() {
        assertEquals(0, manager.setTime(1_700_000_000_000L));
        assertEquals(0, manager.setAutoTime(true));
        assertEquals(0, manager.setAutoTimeZone(true));
        assertEquals(1_700_000_000_000L, service.time);
        assertTrue(service.autoTime && service.autoTimeZone);
    }

    @Test
    public void unionPaySnOnlyWhereTheTerminalSupportsIt() {
        assertFalse(manager.isSupportUinonPaySN());
        assertNull(manager.getUnionPayEncryptedSN("1234"));
        service.unionPaySN = true;
        assertTrue(manager.isSupportUinonPaySN());
        assertEquals(32, manager.getUnionPayEncryptedSN("1234").length);
    }

    @Test
    public void getInstanceBindsAndReportsTheConnection() {
        manager.destroy();
        List<Integer> events = new ArrayList<>();
        SystemManager bound = SystemManager.getInstance(app, event -> events.add(event) ? 0 : 1);
        assertEquals(-1, bound.reboot());
        assertEquals(-1, bound.updateOta("/sdcard/ota.zip"));
        TerminalApplication.settle();
        assertEquals(List.of(SystemManager.SystemManagerListener.EVENT_SERVICE_CONNECTED), events);
        assertSame(bound, SystemManager.getInstance(app));
        assertEquals(0, bound.reboot());
    }

    @Test
    public void aListenerGivenToTheRunningInstanceHearsTheService() {
        List<Integer> events = new ArrayList<>();
        assertSame(manager, SystemManager.getInstance(app, event -> events.add(event) ? 0 : 1));
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection.getClass().getEnclosingClass() == SystemManager.class) {
                connection.onServiceDisconnected(null);
            }
        }
        TerminalApplication.settle();
        assertEquals(List.of(SystemManager.SystemManagerListener.EVENT_SERVICE_DISCONNECTED), events);
    }

    @Test
    public void callsWithoutTheirPermissionAreRefused() {
        for (String permission : new String[] {"REBOOT", "SHUTDOWN", "SLEEP", "SEND_KEY", "UPDATE_OTA", "INSTALL_SILENCE",
                "UNINSTALL_SILENCE", "SYSTEM_SETTIME", "GET_DEVICE_INFO"}) {
            TerminalApplication.revoke("android.permission.CLOUDPOS_" + permission);
        }
        TerminalApplication.revoke("android.permission.ACCESS_HWSECURITYMANAGER");
        TerminalApplication.revoke("android.permission.ACCESS_NETWORKMANAGER");
        assertEquals(SystemManager.ERROR_NO_PERMSSION, manager.reboot());
        assertEquals(SystemManager.ERROR_NO_PERMSSION, manager.shutdown());
        assertEquals(SystemManager.ERROR_NO_PERMSSION, manager.sleep(1));
        manager.sendKeyEvent(4);
        assertEquals(SystemManager.ERROR_NO_PERMSSION, manager.updateOta("/sdcard/ota.zip"));
        service.putApk("/sdcard/shop.apk", "com.example.shop");
        assertEquals(SystemManager.ERROR_NO_PERMSSION, manager.install("/sdcard/shop.apk"));
        assertEquals(SystemManager.ERROR_NO_PERMSSION, manager.replace("/sdcard/shop.apk"));
        assertEquals(SystemManager.ERROR_NO_PERMSSION, manager.uninstall("com.example.shop"));
        assertEquals(SystemManager.ERROR_NO_PERMSSION, manager.setTime(1));
        assertEquals(SystemManager.ERROR_NO_PERMSSION, manager.setAutoTime(true));
        assertEquals(SystemManager.ERROR_NO_PERMSSION, manager.setAutoTimeZone(true));
        assertNull(manager.getDeviceInfo());
        assertNull(manager.getHwSecurityManager());
        assertNull(manager.getNetManager());
        assertTrue(service.requests.isEmpty() && service.installed.isEmpty());

        SystemManager.setPermEnable(new String[] {"android.permission.CLOUDPOS_REBOOT"});
        try {
            assertEquals(0, manager.reboot());
        } finally {
            SystemManager.setPermEnable(null);
        }
    }

    @Test
    public void noInstanceWithoutSystemAccess() {
        manager.destroy();
        TerminalApplication.revoke("android.permission.ACCESS_CPOSSYSTEM");
        assertNull(SystemManager.getInstance(app));
    }
}

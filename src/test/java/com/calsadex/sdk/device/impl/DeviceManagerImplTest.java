/*
 * Checks DeviceManager's life cycle against TerminalApplication's device service under
 * Robolectric. restart destroys any instance, creates one for the application and starts it with a
 * listener that records service event ids and the thread that delivered them. The tests cover
 * connecting and registering this app with the service, stopping and starting again, and an EMV
 * interface requested before connecting. They also cover refusing one service version, binding
 * again after a disconnect, destroy, a missing service package, one device object per type, and
 * refusing unknown, unsupported and unpermitted types.
 */
package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsadex.android.application.SZZTApplication;
import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.printer.Printer;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> events = new ArrayList<>();
    /**
     * Thread that delivered the last service event; it is volatile because the test thread reads
     * it after stop.
     */
    private volatile Thread told;
    private final DeviceManager.DeviceManagerListener listener = new DeviceManager.DeviceManagerListener() {
        @Override
        public int serviceEventNotify(int eventId) {
            events.add(eventId);
            told = Thread.currentThread();
            return 0;
        }

        @Override
        public int deviceEventNotify(Device device, int eventId) {
            return 0;
        }
    };

    private DeviceManager restart() {
        DeviceManager.destroy();
        DeviceManager manager = DeviceManager.createInstance(app);
        assertEquals(0, manager.start(listener));
        // start returns 0 at once, and settle lets the bind finish so the listener gets its event.
        TerminalApplication.settle();
        return manager;
    }

    @Test
    public void startConnectsAndRegistersWithTheServiceUntilStoppedAndAfterARestart() throws Exception {
        DeviceManager manager = restart();
        // A successful connect sends service event 0 once, and the service then holds this app's
        // package as its client.
        assertEquals(List.of(0), events);
        assertTrue(manager.isDeviceManagerConnetcted());
        assertEquals(app.getPackageName(), TerminalApplication.deviceService().clientPackage);
        manager.stop();
        assertFalse(manager.isDeviceManagerConnetcted());
        // After stop, the thread that delivered the events has to finish within five seconds.
        told.join(5000);
        assertFalse(told.isAlive());

        // start works again on the same stopped manager and registers a client with the service
        // again.
        assertEquals(0, manager.start(listener));
        TerminalApplication.settle();
        assertNotNull(TerminalApplication.deviceService().client);
    }

    @Test
    public void theEmvInterfaceAskedForBeforeTheServiceConnectsFailsUntilItDoes() {
        DeviceManager.destroy();
        DeviceManager manager = DeviceManager.createInstance(app);
        // Before start, the EMV interface object is already handed out, but getVersion gives null
        // until the service connects; after that it answers.
        assertNull(manager.getEmvInterface().getVersion());
        assertEquals(0, manager.start(listener));
        TerminalApplication.settle();
        assertNotNull(manager.getEmvInterface().getVersion());
    }

    @Test
    public void aNewerServiceIsIncompatibleAndUnbound() {
        // A service that reports version 3.1.0 makes the manager send event 2, leave no client
        // registered, stay disconnected and hand out no printer.
        TerminalApplication.deviceService().version = "3.1.0";
        DeviceManager manager = restart();
        assertEquals(List.of(2), events);
        assertNull(TerminalApplication.deviceService().clientPackage);
        assertFalse(manager.isDeviceManagerConnetcted());
        assertNull(manager.getPrinter());
    }

    @Test
    public void disconnectDropsTheDevicesAndBindsAgain() {
        List<String> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter(SZZTApplication.ACTION_SERVICE_CONNECTED);
        filter.addAction(SZZTApplication.ACTION_SERVICE_DISCONNECTED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        DeviceManager manager = DeviceManager.getInstance();
        Printer before = manager.getPrinter();
        assertNotNull(before);

        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        // Disconnecting the latest bound connection broadcasts ACTION_SERVICE_DISCONNECTED first;
        // the manager then binds again, broadcasts ACTION_SERVICE_CONNECTED and hands out a new
        // printer object.
        bound.get(bound.size() - 1).onServiceDisconnected(null);
        TerminalApplication.settle();

        assertEquals(SZZTApplication.ACTION_SERVICE_DISCONNECTED, broadcasts.get(0));
        assertTrue(broadcasts.contains(SZZTApplication.ACTION_SERVICE_CONNECTED));
        assertTrue(manager.isDeviceManagerConnetcted());
        assertNotSame(before, manager.getPrinter());
    }

    @Test
    public void destroyUnregistersAndForgetsTheInstance() {
        // destroy clears the static instance and the service's record of the client package.
        DeviceManager.destroy();
        assertNull(DeviceManager.getInstance());
        assertNull(TerminalApplication.deviceService().clientPackage);
    }

    @Test
    public void startFailsWithoutTheServiceApp() {
        // Without the service package installed, start gives -1 and no device is handed out.
        shadowOf(app.getPackageManager()).removePackage(TerminalApplication.SERVICE_PACKAGE);
        DeviceManager.destroy();
        DeviceManager manager = DeviceManager.createInstance(app);
        assertEquals(-1, manager.start(listener));
        assertNull(manager.getDeviceByType(Device.TYPE_PRINTER));
    }

    @Test
    public void devicesAreHandedOutOncePerType() {
        DeviceManager manager = DeviceManager.getInstance();
        // Repeated requests for one type give the same object.
        assertSame(manager.getPrinter(), manager.getPrinter());
        assertEquals(Device.TYPE_PRINTER, manager.getPrinter().getDeviceType());
    }

    @Test
    public void unknownUnsupportedAndForbiddenTypesAreRefused() {
        DeviceManager manager = DeviceManager.getInstance();
        // Types -1, 25 and 4 are refused outright; once the cpos.supported.devices property lists
        // only 2 and 22, the contactless reader gets null while the beep is still handed out.
        assertNull(manager.getDeviceByType(-1));
        assertNull(manager.getDeviceByType(25));
        assertNull(manager.getDeviceByType(4));
        ShadowSystemProperties.override("cpos.supported.devices", "2,22");
        assertNull(manager.getDeviceByType(Device.TYPE_CONTACTLESSCARDREADER));
        assertNotNull(manager.getDeviceByType(Device.TYPE_BEEP));

        TerminalApplication.revoke("android.permission.CLOUDPOS_PRINTER"); // an app that does not hold it
        try {
            // Without that permission, getPrinter throws SecurityException rather than returning
            // null.
            manager.getPrinter();
            fail("printer handed out without its permission");
        } catch (SecurityException expected) {
        }
    }
}

/*
 * Checks the barcode reader from DeviceManager against the barcode device held by
 * TerminalApplication's device service. scan blocks until the device is given a code, the timeout
 * passes or a cancel arrives, and then returns the code's bytes or null.
 */
package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.barcode.Barcode;
import com.calsadex.sdk.device.server.BarcodeStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeImplTest {
    private final Barcode barcode = DeviceManager.getInstance().getBarcode();
    private final BarcodeStandIn device = TerminalApplication.deviceService().device(Device.TYPE_BARCODE);

    @Test
    public void scanWaitsForTheCodeAndGivesItsBytes() {
        assertEquals(0, barcode.open());
        // An open reader reports status 240; after close it reports 242.
        assertEquals(240, barcode.getStatus());
        // The code is queued through TerminalApplication.later while scan is already waiting
        // within its 10 second limit.
        TerminalApplication.later(() -> device.queue("6260985412367"));
        assertArrayEquals("6260985412367".getBytes(), barcode.scan(10000));
    }

    @Test
    public void scanGivesNothingOnTimeoutCancelAndClose() {
        barcode.open();
        assertNull(barcode.scan(20));
        AtomicBoolean scanning = new AtomicBoolean(true);
        TerminalApplication.later(() -> { // a cancel before the scan waits is missed: cancel until it returns
            while (scanning.get()) {
                barcode.cancle();
                LockSupport.parkNanos(10_000_000);
            }
        });
        long start = System.currentTimeMillis();
        assertNull(barcode.scan(60000));
        scanning.set(false);
        // The 60 second scan has to end well inside 30 seconds, and only the cancel can make that
        // happen.
        assertTrue(System.currentTimeMillis() - start < 30000);

        assertEquals(0, barcode.close());
        assertEquals(242, barcode.getStatus());
        // After close, a queued code is not read and scan still gives null.
        device.queue("6260985412367");
        assertNull(barcode.scan(20));
    }
}

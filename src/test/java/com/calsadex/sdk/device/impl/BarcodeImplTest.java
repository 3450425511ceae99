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
        assertEquals(240, barcode.getStatus());
        TerminalApplication.later(() -> device.queue("6260985412367"));
        assertArrayEquals("6260985412367".getBytes(), barcode.scan(2000));
    }

    @Test
    public void scanGivesNothingOnTimeoutCancelAndClose() {
        barcode.open();
        assertNull(barcode.scan(20));
        TerminalApplication.later(barcode::cancle);
        long start = System.currentTimeMillis();
        assertNull(barcode.scan(2000));
        assertTrue(System.currentTimeMillis() - start < 1500);

        assertEquals(0, barcode.close());
        assertEquals(242, barcode.getStatus());
        device.queue("6260985412367");
        assertNull(barcode.scan(20));
    }
}

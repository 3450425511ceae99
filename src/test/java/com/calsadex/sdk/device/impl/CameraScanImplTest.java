/*
 * Checks camera scanning from DeviceManager against the device service's camera device. scan
 * returns at once and reports to a CameraListener, which here appends the return code and the data
 * to notified, so each result adds two entries.
 */
package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.barcode.CameraScan;
import com.calsadex.sdk.device.server.BarcodeStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraScanImplTest {
    private final CameraScan camera =
            (CameraScan) DeviceManager.getInstance().getDeviceByType(Device.TYPE_CAMERA_SCAN)[0];
    private final BarcodeStandIn device = TerminalApplication.deviceService().device(Device.TYPE_CAMERA_SCAN);
    private final List<Object> notified = new ArrayList<>();
    private final CameraScan.CameraListener listener = (retCode, data) -> notified.addAll(Arrays.asList(retCode, data));

    @Test
    public void scanNotifiesTheCodeReadWithTheConfiguredCamera() throws Exception {
        Bundle config = new Bundle();
        config.putInt("type", 2);
        config.putBoolean("beep", true);
        // The type and beep keys of the config Bundle reach the device, which then records camera
        // 2 and one beep.
        camera.setConfig(config);
        camera.scan(2000, listener);
        device.queue("IR-4512");
        TerminalApplication.settle(() -> !notified.isEmpty());
        assertEquals(7, notified.get(0));
        assertArrayEquals("IR-4512".getBytes(), (byte[]) notified.get(1));
        assertEquals(2, device.camera);
        assertEquals(1, device.beeps);
    }

    @Test
    public void scanNotifiesATimeoutOrACancelWithoutData() throws Exception {
        // A 20 ms scan times out with -106 and no data; a later scan stopped with cancle gives
        // -109, so four entries end up in notified.
        camera.scan(20, listener);
        TerminalApplication.settle(() -> !notified.isEmpty());
        camera.scan(2000, listener);
        camera.cancle();
        // Waits until the second result has added its entries after the first two.
        TerminalApplication.settle(() -> notified.size() > 2);
        assertEquals(Arrays.asList(-106, null, -109, null), notified);
    }
}

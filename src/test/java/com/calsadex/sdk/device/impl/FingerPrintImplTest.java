package com.calsadex.sdk.device.impl;

import static com.calsadex.sdk.device.server.FingerPrintStandIn.ERR_NOT_FOUND;
import static com.calsadex.sdk.device.server.FingerPrintStandIn.ERR_NO_MATCH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.finger.FingerPrint;
import com.calsadex.sdk.device.server.FingerPrintStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintImplTest {
    private static final byte[] ALICE = {10, 20, 30, 40, 50}, BOB = {90, 80, 70};
    private final List<String> progress = new ArrayList<>();
    private FingerPrint finger;
    private FingerPrintStandIn sensor;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication();
        finger = (FingerPrint) DeviceManager.getInstance().getDeviceByType(Device.TYPE_FINGERPRINT)[0];
        sensor = TerminalApplication.deviceService().device(Device.TYPE_FINGERPRINT);
        assertEquals(0, finger.open(0, "", "", (state, percent, info) -> progress.add(state + ":" + percent)));
    }

    @Test
    public void capturedImageHasItsBitmap() {
        int[] type = new int[1];
        assertEquals(0, finger.getSensorType(type));
        assertEquals(FingerPrintStandIn.SENSOR_AREA, type[0]);
        sensor.putFinger(ALICE);
        FingerPrint.FingerImage image = finger.getImage(1000, 0);
        assertEquals(32 * 32, image.mImgData.length);
        assertEquals(32, image.mBitmap.getWidth());
        assertEquals(0xFF141414, image.mBitmap.getPixel(1, 0));
        assertArrayEquals(image.mImgData, finger.getCapture(1000));
        assertEquals(List.of("1:0", "2:100", "1:0", "2:100"), progress);
        assertEquals("FP8223000001", new String(finger.getSN()));
        assertEquals("not matched", finger.getCodeMessage(ERR_NO_MATCH));
    }

    @Test
    public void storedTemplatesMatchTheirOwnFingerOnly() {
        sensor.putFinger(ALICE);
        assertEquals(0, finger.getNextId());
        assertEquals(0, finger.enroll(0, 0));
        byte[] alice = finger.getFingerTemplate(-1, 2, 1000, 0);
        sensor.putFinger(BOB);
        byte[] bob = finger.getFingerTemplate(-1, 1, 1000, 0);
        assertEquals(1, finger.getNextId());
        assertEquals(0, finger.storeFinger(bob, 1));
        assertArrayEquals(bob, finger.loadFinger(1));
        assertEquals(0, finger.match(finger.loadFinger(0), alice));
        assertEquals(ERR_NO_MATCH, finger.match(alice, bob));
        assertEquals(ERR_NO_MATCH, finger.verify(0, 1000));
        assertEquals(0, finger.verify(1, 1000));
        assertEquals(1, finger.verifyAll(1000));
        sensor.putFinger(new byte[] {1, 2, 3});
        assertEquals(ERR_NO_MATCH, finger.verifyAll(1000));
        assertEquals(2, finger.getAllFingers());
        assertEquals(0, finger.deleteFinger(1));
        assertEquals(ERR_NOT_FOUND, finger.deleteFinger(1));
        assertEquals(0, finger.deleteAllFingers());
        assertEquals(0, finger.getAllFingers());
    }

    @Test
    public void noFingerAClosedSensorAndNoListener() {
        assertNull(finger.getImage(10, 0));
        assertEquals(FingerPrintStandIn.ERR_TIMEOUT, finger.verifyAll(10));
        assertEquals(0, finger.close());
        sensor.putFinger(ALICE);
        assertEquals(FingerPrintStandIn.ERR_NOT_OPEN, finger.enroll(0, 0));
        assertEquals(0, finger.open(0, "", "", null));
        assertNotNull(finger.getCapture(10));
        assertEquals(List.of("1:0", "1:0"), progress);
    }
}

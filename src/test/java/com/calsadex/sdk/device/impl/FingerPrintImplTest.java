/*
 * Exercises the fingerprint device from DeviceManager against the FingerPrintStandIn reached
 * through TerminalApplication's device service. A finger is put on the sensor, captured as an
 * image or a template, enrolled or stored in numbered slots, then matched and verified. setUp
 * opens the device with a listener that appends "state:percent" to progress, so each test can
 * check which capture stages were reported.
 */
package com.calsadex.sdk.device.impl;

import static com.calsadex.sdk.device.server.FingerPrintStandIn.ERR_NO_MATCH;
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
    public void anEnrolledFingerMatchesItselfAndNotAnother() {
        sensor.putFinger(ALICE);
        FingerPrint.FingerImage image = finger.getImage(1000, 0);
        assertEquals(32 * 32, image.mImgData.length);
        // The expected grey 0x14 is 20, ALICE's second byte, shown as an opaque pixel at (1, 0).
        assertEquals(0xFF141414, image.mBitmap.getPixel(1, 0));
        // One image capture reports two stages: state 1 at 0 percent, then state 2 at 100.
        assertEquals(List.of("1:0", "2:100"), progress);
        assertEquals(0, finger.enroll(0, 0));
        byte[] alice = finger.getFingerTemplate(-1, 1, 1000, 0);
        // The enrolled slot 0 and the template just taken from the same finger match with code 0.
        assertEquals(0, finger.match(finger.loadFinger(0), alice));
        sensor.putFinger(BOB);
        assertEquals(0, finger.storeFinger(finger.getFingerTemplate(-1, 1, 1000, 0), 1));
        assertEquals(ERR_NO_MATCH, finger.match(alice, finger.loadFinger(1)));
        // verify compares the finger now on the sensor, BOB, with a stored slot, so slot 0 (ALICE)
        // fails and slot 1 (BOB) passes.
        assertEquals(ERR_NO_MATCH, finger.verify(0, 1000));
        assertEquals(0, finger.verify(1, 1000));
    }

    @Test
    public void noImageGivesNullAndProgressNeedsAListener() {
        assertNull(finger.getImage(10, 0));
        assertEquals(0, finger.open(0, "", "", null));
        sensor.putFinger(ALICE);
        assertNotNull(finger.getCapture(10));
        // The only entry comes from the failed capture at the test's start; after the reopen with
        // a null listener, the successful capture adds nothing.
        assertEquals(List.of("1:0"), progress);
    }
}

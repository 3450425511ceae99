/*
 * Checks the beep device from DeviceManager against the device service's beep device: beep passes
 * its duration through, and the adapter status follows the device's plug state.
 */
package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.beep.Beep;
import com.calsadex.sdk.device.server.BeepStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeepImplTest {
    private final Beep beep = (Beep) DeviceManager.getInstance().getDeviceByType(Device.TYPE_BEEP)[0];
    private final BeepStandIn device = TerminalApplication.deviceService().device(Device.TYPE_BEEP);

    @Test
    public void beepSoundsForTheTimeGiven() {
        assertTrue(beep.beep(150));
        assertEquals(150, device.beeped);
        // A zero duration is refused with false.
        assertFalse(beep.beep(0));
    }

    @Test
    public void adapterStatusTellsWhetherThePowerAdapterIsPlugged() {
        // Reads 1 while the adapter is plugged, and 0 once plugAdapter(false) unplugs it.
        assertEquals(1, beep.getAdapterStatus());
        device.plugAdapter(false);
        assertEquals(0, beep.getAdapterStatus());
    }
}

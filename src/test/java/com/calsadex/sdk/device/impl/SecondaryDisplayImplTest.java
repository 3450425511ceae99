/*
 * Checks the secondary display from DeviceManager against SecondaryDisplayStandIn. That class
 * keeps the serial port and speed given to open, the background colour, and a screen list of what
 * was shown, in call order. Text entries carry font, alignment, bold and colour; image entries
 * carry the bytes and an x, y position.
 */
package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.secondarydisplay.SecondaryDisplay;
import com.calsadex.sdk.device.server.SecondaryDisplayStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecondaryDisplayImplTest {
    private SecondaryDisplayStandIn standIn;
    private SecondaryDisplay display;

    @Before
    public void openTheDisplay() {
        standIn = TerminalApplication.deviceService().device(Device.TYPE_DISPLAY);
        display = (SecondaryDisplay) DeviceManager.getInstance().getDeviceByType(Device.TYPE_DISPLAY)[0];
        // open is given the port and the baud rate, which the display records.
        assertEquals(0, display.open("/dev/ttyS1", 9600));
        assertEquals("/dev/ttyS1", standIn.port);
        assertEquals(9600, standIn.bps);
    }

    @Test
    public void showsStyledTextOnItsBackground() {
        assertEquals(0, display.setBackgroundColor(0x0000FF));
        // After the text come font 2, alignment 1, bold, and the colour white, which the checks
        // below read back.
        assertEquals(0, display.display("TOTAL 12,500", 2, 1, true, 0xFFFFFF));
        assertEquals(0x0000FF, standIn.background);
        // The text is the first entry on the screen list.
        SecondaryDisplayStandIn.Shown text = standIn.screen.get(0);
        assertEquals("TOTAL 12,500", text.text);
        assertEquals(2, text.font);
        assertEquals(1, text.align);
        assertTrue(text.bold);
        assertEquals(0xFFFFFF, text.color);
    }

    @Test
    public void showsImagesAtTheirPositionOrTheOrigin() {
        byte[] logo = {1, 2, 3};
        assertEquals(0, display.display(logo, 16, 8));
        // Without coordinates the image is placed at the origin, 0, 0.
        assertEquals(0, display.display(logo));
        SecondaryDisplayStandIn.Shown placed = standIn.screen.get(0);
        assertArrayEquals(logo, placed.image);
        // An image entry carries no text.
        assertNull(placed.text);
        assertEquals(16, placed.x);
        assertEquals(8, placed.y);
        SecondaryDisplayStandIn.Shown atOrigin = standIn.screen.get(1);
        assertEquals(0, atOrigin.x);
        assertEquals(0, atOrigin.y);
    }
}

/*
 * Opens the passbook printer from DeviceManager and prints on a page inserted into
 * PassBookPrinterStandIn, whose pages map records the text written per page and row. The status is
 * 1 while a passbook is inside, 0 after it is rejected, and STATUS_CLOSED after close.
 */
package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertEquals;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.printer.PassBookPrinter;
import com.calsadex.sdk.device.server.PassBookPrinterStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassBookPrinterImplTest {
    private PassBookPrinterStandIn standIn;
    private PassBookPrinter printer;

    @Before
    public void openThePrinter() {
        standIn = TerminalApplication.deviceService().device(Device.TYPE_PASSBOOKPRINTER);
        printer = (PassBookPrinter) DeviceManager.getInstance().getDeviceByType(Device.TYPE_PASSBOOKPRINTER)[0];
        assertEquals(0, printer.open());
    }

    @Test
    public void printsAtARowOfTheInsertedPassbooksPage() {
        standIn.insert(3);
        assertEquals(1, printer.getStatus());
        // getPosition reports the inserted page, 3.
        assertEquals(3, printer.getPosition(5000));
        assertEquals(0, printer.printInPosition(3, 2, bytes("DEPOSIT 1,000")));
        assertEquals(0, printer.printInPosition(3, 1, bytes("BALANCE 9,000")));
        // Rows are keyed by their number, so page 3 holds both lines by row, although row 2 was
        // printed first.
        assertEquals(Map.of(3, Map.of(1, "BALANCE 9,000", 2, "DEPOSIT 1,000")), standIn.pages);

        assertEquals(0, printer.rejectPaper());
        assertEquals(0, printer.getStatus());
        assertEquals(0, printer.reset());
        assertEquals(0, printer.close());
        assertEquals(Device.STATUS_CLOSED, printer.getStatus());
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}

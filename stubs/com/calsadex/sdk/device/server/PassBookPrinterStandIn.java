/*
 * Stand-in for the terminal's passbook printer (IPassBookPrinter, device type 13). A test inserts a passbook opened at
 * a page (insert); the printer reports that page as its position, prints text at a row of the open page and keeps the
 * printed lines of each page, and rejecting the paper ejects the passbook. Status: 242 closed, 0 no passbook, 1 ready.
 */
package com.calsadex.sdk.device.server;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.aidl.IPassBookPrinter;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PassBookPrinterStandIn extends IPassBookPrinter.Stub {
    /** Printed lines by page, then by row. */
    public final Map<Integer, Map<Integer, String>> pages = new HashMap<>();
    private boolean open;
    private int page = -1;

    /** Puts a passbook in, opened at the page (pages are 1 and up); a page below 1 takes it out. */
    public void insert(int page) {
        this.page = page;
    }

    @Override
    public int printer_open() {
        open = true;
        return 0;
    }

    @Override
    public int printer_close() {
        if (!open) {
            return -1;
        }
        open = false;
        return 0;
    }

    @Override
    public int printer_status() {
        return !open ? Device.STATUS_CLOSED : page > 0 ? 1 : 0;
    }

    @Override
    public int printer_reset() {
        return open ? 0 : -1;
    }

    @Override
    public int printer_get_position(int timeOut) {
        return open && page > 0 ? page : -1;
    }

    /** Prints on the open page only. */
    @Override
    public int printer_print_in_position(int page, int row, byte[] data) {
        if (page < 1 || row < 1 || printer_get_position(0) != page) {
            return -1;
        }
        pages.computeIfAbsent(page, p -> new TreeMap<>()).put(row, new String(data, StandardCharsets.UTF_8));
        return 0;
    }

    @Override
    public int printer_rejectPaper() {
        if (printer_get_position(0) < 0) {
            return -1;
        }
        page = -1;
        return 0;
    }
}

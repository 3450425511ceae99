package com.calsadex.sdk.device.printer;

import com.calsadex.sdk.device.Device;

/**
 * Passbook printer: prints text at a page and row of the inserted passbook.
 */
public abstract class PassBookPrinter extends Device {

    public PassBookPrinter() {
        mType = Device.TYPE_PASSBOOKPRINTER;
    }

    @Override
    public abstract int close();

    @Override
    public abstract int getStatus();

    public abstract int open();

    public abstract int reset();

    public abstract int rejectPaper();

    public abstract int getPosition(int timeOut);

    /**
     * nPage and nRow are both ints, so swapping them compiles but prints elsewhere.
     */
    public abstract int printInPosition(int nPage, int nRow, byte[] text);
}

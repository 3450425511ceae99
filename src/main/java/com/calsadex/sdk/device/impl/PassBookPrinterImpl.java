/*
 * Forwards each passbook printer operation to a remote IPassBookPrinter and returns its code
 * unchanged. Any exception, including a call on an unbound binder, becomes -1.
 */
package com.calsadex.sdk.device.impl;

import com.calsadex.sdk.device.aidl.IPassBookPrinter;
import com.calsadex.sdk.device.printer.PassBookPrinter;

public class PassBookPrinterImpl extends PassBookPrinter {
    private String TAG = "CPos" + PassBookPrinterImpl.class.getSimpleName();
    private DeviceManagerImpl mHolder;
    private IPassBookPrinter mPassBookPrinter = null;

    public PassBookPrinterImpl(DeviceManagerImpl holder) {
        mHolder = holder;
        // The binder is chosen by the inherited mType, not by a constructor argument. mType must
        // therefore already be set when this line runs, that is, during superclass construction or
        // field initialization.
        mPassBookPrinter = IPassBookPrinter.Stub.asInterface(holder.getDeviceBinderByType(mType));
    }

    @Override
    public int close() {
        int nRet = -1;
        try {
            nRet = mPassBookPrinter.printer_close();
        } catch (Exception e) {
            return -1;
        }
        return nRet;
    }

    @Override
    public int getStatus() {
        int nRet = -1;
        try {
            nRet = mPassBookPrinter.printer_status();
        } catch (Exception e) {
            return -1;
        }
        return nRet;
    }

    @Override
    public int open() {
        int nRet = -1;
        try {

            nRet = mPassBookPrinter.printer_open();
        } catch (Exception e) {
            return -1;
        }
        return nRet;
    }

    @Override
    public int reset() {
        int nRet = -1;
        try {

            nRet = mPassBookPrinter.printer_reset();
        } catch (Exception e) {
            return -1;
        }
        return nRet;
    }

    @Override
    public int rejectPaper() {
        int nRet = -1;
        try {

            nRet = mPassBookPrinter.printer_rejectPaper();
        } catch (Exception e) {
            return -1;
        }
        return nRet;
    }

    /**
     * timeOut is forwarded unchanged; the position or an error code comes back as the return
     * value.
     */
    @Override
    public int getPosition(int timeOut) {
        int nRet = -1;
        try {

            nRet = mPassBookPrinter.printer_get_position(timeOut);
        } catch (Exception e) {
            return -1;
        }
        return nRet;
    }

    /**
     * nPage and nRow choose where the text goes; the bytes are sent to the service with no
     * encoding step.
     */
    @Override
    public int printInPosition(int nPage, int nRow, byte[] text) {
        int nRet = -1;
        try {

            nRet = mPassBookPrinter.printer_print_in_position(nPage, nRow, text);
        } catch (Exception e) {
            return -1;
        }
        return nRet;
    }

}

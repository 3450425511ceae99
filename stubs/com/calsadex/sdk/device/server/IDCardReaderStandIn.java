/*
 * Stand-in for the terminal's ID card reader (IIDCardReader binder of the device service, type 8). The test presents
 * a card's fields; getCardInfo answers the card record: a 14-byte header (preamble AA AA AA 96 69, length, status
 * 00 00 90, text and photo lengths) and the 256-byte text block of little-endian UCS-2 fields padded with spaces:
 * name 15, sex 1, nation 2, birth 8, address 35, number 18, issuing authority 15, valid from 8, valid to 8, 18 spare.
 */
package com.calsadex.sdk.device.server;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IIDCardReader;

import java.nio.charset.StandardCharsets;

public class IDCardReaderStandIn extends IIDCardReader.Stub {
    public static final int ERR_NOT_OPEN = -2, ERR_NO_CARD = -3, ERR_TIMEOUT = -4, ERR_CANCELLED = -5, ERR_ARGUMENT = -6;
    private static final int[] FIELDS = {15, 1, 2, 8, 35, 18, 15, 8, 8};

    private final DeviceInput<byte[]> field = new DeviceInput<>();
    /** Set when the service's process has died: waiting for a card then fails as a call to a dead binder does. */
    public boolean died;

    /** Puts a card on the reader; sex '1' male, '2' female; nation is its two-digit code. */
    public void presentCard(String... fields) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < FIELDS.length; i++) {
            text.append(String.format("%-" + FIELDS[i] + "s", fields[i]));
        }
        byte[] block = String.format("%-128s", text).getBytes(StandardCharsets.UTF_16LE);
        byte[] record = new byte[14 + block.length];
        byte[] header = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x01, 0x07, 0, 0, (byte) 0x90,
                0x01, 0x00, 0, 0};
        System.arraycopy(header, 0, record, 0, 14);
        System.arraycopy(block, 0, record, 14, block.length);
        field.clear();
        field.give(record);
    }

    @Override
    public int open(byte[] param, int size) {
        field.open();
        return 0;
    }

    @Override
    public int close() {
        field.close();
        return 0;
    }

    @Override
    public int getCardInfo(byte[] data) {
        byte[] record = field.peek();
        if (!field.isOpen() || record == null) {
            return field.isOpen() ? ERR_NO_CARD : ERR_NOT_OPEN;
        }
        if (data == null || data.length < record.length) {
            return ERR_ARGUMENT;
        }
        System.arraycopy(record, 0, data, 0, record.length);
        return record.length;
    }

    @Override
    public int cancle() {
        field.cancel();
        return 0;
    }

    /** Waits up to timeOut ms (no limit when negative) for a card. */
    @Override
    public int waitForCard(int timeOut) throws RemoteException {
        if (died) {
            throw new DeadObjectException();
        }
        int code = field.isOpen() ? field.await(timeOut) : DeviceInput.NOT_OPEN;
        return code == DeviceInput.OK ? 0 : code == DeviceInput.TIMEOUT ? ERR_TIMEOUT
                : field.isOpen() ? ERR_CANCELLED : ERR_NOT_OPEN;
    }
}

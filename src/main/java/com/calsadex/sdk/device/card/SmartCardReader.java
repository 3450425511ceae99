/*
 * Abstract contact smart card reader tagged TYPE_SMARTCARDREADER, in which most operations take a
 * slot index. Each slot is opened with its own SCReaderListener for insert and remove events, and
 * getOpenedSlotIndexes returns the open indexes as an int array. close(int) closes one slot, while
 * the no-argument close overrides Device. transmit writes into a caller-allocated response array,
 * and verify, read and write work by area and address, with verify taking a key and a key type.
 */
package com.calsadex.sdk.device.card;

import com.calsadex.sdk.device.Device;

/**
 * Contact smart card reader with one or more slots, each opened on its own.
 */
public abstract class SmartCardReader extends Device {

    public SmartCardReader() {
        mType = Device.TYPE_SMARTCARDREADER;
    }

    /**
     * Slot events: 1 card inserted, 2 card removed.
     */
    public interface SCReaderListener {
        void notify(int nSlotIndex, int event);
    }

    /**
     * Result callback of listenerForCard, carrying the slot index, an event and a return code for
     * that slot.
     */
    public interface SmartCardReaderForCardListener {
        void onNotify(int nSlotIndex, int event, int retCode);
    }

    public abstract ATR getATR();

    public abstract int transmit(int nSlotIndex, byte[] apdu, byte[] response);

    public abstract int setSlotInfo(int nSlotIndex, SmartCardSlotInfo slotInfo);

    public abstract int isCardReady(int nSlotIndex);

    public abstract int queryMaxSlotNumber();

    public abstract int waitForCard(int nSlotIndex, int waitMs);

    public abstract int open(int nSlotIndex, SCReaderListener listener);

    @Override
    public abstract int close();

    public abstract int close(int nSlotIndex);

    public abstract SmartCardSlotInfo getSlotInfo(int nSlotIndex);

    public abstract int[] getOpenedSlotIndexes();

    @Override
    public abstract int getStatus();

    public abstract int powerOn(int nSlotIndex, byte[] buffer);

    public abstract int powerOff(int nSlotIndex);

    public abstract int queryPresence(int nSlotIndex);

    public abstract void cancle(int nSlotIndex);

    public abstract int verify(int nSlotIndex, byte[] key, int keyType);

    public abstract int read(int nSlotIndex, int area, int address, byte[] data);

    public abstract int write(int nSlotIndex, int area, int address, byte[] data);

    /**
     * Besides its own int return value, this method reports through the given
     * SmartCardReaderForCardListener with the slot index, the event and a return code.
     */
    public abstract int listenerForCard(int nSlotIndex, int timeout, SmartCardReaderForCardListener listener);

    public abstract int lock(int nSlotIndex);

    public abstract int unlock(int nSlotIndex);

    public abstract int getCardType(int nSlotIndex);
}

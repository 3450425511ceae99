/*
 * Abstract contactless card reader tagged TYPE_CONTACTLESSCARDREADER. A card is awaited either by
 * waitForCard, which returns an int, or by listenForCard, whose onContactlessListener gets an
 * event and an error code. The card found is described by getCardInfo, getUid, getAts and
 * getCardType. APDUs go through transmit, and the Mifare methods address data by sector and block
 * index.
 */
package com.calsadex.sdk.device.card;

import com.calsadex.sdk.device.Device;

/**
 * Contactless (RF) card reader for CPU cards and Mifare cards.
 */
public abstract class ContactlessCardReader extends Device {

    public ContactlessCardReader() {
        mType = Device.TYPE_CONTACTLESSCARDREADER;
    }

    /**
     * The card found by the reader: SAK, ATQA and UID.
     */
    public static class CardInfo {
        public byte SAK;
        public byte ATQA0;
        public byte ATQA1;
        public byte[] uid;

        public CardInfo() {
        }
    }

    public interface onContactlessListener {
        void onNotify(int event, int errorCode);
    }

    public abstract int open();

    public abstract int waitForCard(int nWaitMs);

    public abstract ATR getATR();

    public abstract int sendCommand(int cmdId, byte[] cmd);

    @Override
    public abstract int close();

    /**
     * Both transmit overloads return an int and write the reply into responseBuffer, so the caller
     * must allocate that array large enough beforehand; Java arrays cannot grow. The second
     * overload adds a psam selector.
     */
    public abstract int transmit(byte[] apdu, byte[] responseBuffer);

    public abstract int transmit(int psam, byte[] apdu, byte[] responseBuffer);

    public abstract CardInfo getCardInfo();

    public abstract int getCardType();

    public abstract int verifyPinMifare(int nSectorIndex, int nPinType, byte[] arrPin);

    public abstract int readMifare(int nSectorIndex, int nBlockIndex, byte[] arrOutBuffer);

    public abstract int writeMifare(int nSectorIndex, int nBlockIndex, byte[] arrInData);

    @Override
    public abstract int getStatus();

    public abstract int powerOn(byte[] buffer);

    public abstract int powerOff();

    public abstract int mifareOpValue(int opmode, int nSectorIndex, int nBlockIndex, byte[] arrInData);

    public abstract int cancel();

    public abstract void listenForCard(int timeOut, onContactlessListener listener);

    public abstract byte[] getUid();

    public abstract byte[] getAts();
}

package com.calsadex.sdk.device.aidl;

import com.calsadex.sdk.device.aidl.IContactlessCardReaderListener;
import com.calsadex.sdk.device.aidl.IONContactlessCardReaderLisener;

interface IContactlessCardReader {
    int open(IContactlessCardReaderListener listener);
    int waitForCard(int cardType, int cardCount, int waitMs);
    int sendControlCommand(int cmdId, in byte[] cmd);
    int close();
    int transmit(in byte[] apdu, out byte[] response);
    int transmit2(int psam, in byte[] apdu, out byte[] response);
    int getCardtype(out int[] hasMoreCards, out int[] cardType);
    int verifyPinMifare(int sectorIndex, int pinType, in byte[] pin);
    int readMifare(int sectorIndex, int blockIndex, out byte[] data);
    int writeMifare(int sectorIndex, int blockIndex, in byte[] data);
    int status();
    int attachTarget(out byte[] atr);
    int searchTargetEnd();
    int detachTarget();
    int mifareOpValue(int opMode, int sectorIndex, int blockIndex, in byte[] data);
    int cancel();
    void listenForCard(int cardType, int cardCount, int timeOut, IONContactlessCardReaderLisener listener);
    int getUid(out byte[] uid);
    int getAts(out byte[] ats);
}

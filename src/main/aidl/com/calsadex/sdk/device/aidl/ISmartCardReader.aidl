package com.calsadex.sdk.device.aidl;

import com.calsadex.sdk.device.aidl.IOnSmartCardReaderListener;
import com.calsadex.sdk.device.aidl.ISmartCardReaderListener;
import com.calsadex.sdk.device.card.SmartCardSlotInfo;

interface ISmartCardReader {
    int smartcardInit(ISmartCardReaderListener listener);
    int smartcardTerminate();
    int smartcardOpen(int slot);
    void smartcardClose(int handle);
    int smartcardQueryMaxNumber();
    int waitForCard(int slot, int waitMs);
    int smartcardQueryPresence(int handle);
    int smartcardTransmit(int handle, in byte[] apdu, out byte[] response);
    int smartcardSetSlotInfo(int handle, in SmartCardSlotInfo slotInfo);
    int smartcardGetCardType(int handle);
    int smartcardConnect(int handle, out byte[] data);
    int smartcardPowerOn(int handle, out byte[] atr, inout SmartCardSlotInfo slotInfo);
    int smartcardDisconnect(int handle);
    int smartcardPowerOff(int handle);
    int smartcardVerify(int handle, in byte[] key, int keyType);
    int smartcardRead(int handle, int area, int address, out byte[] data);
    int smarcardWrite(int handle, int area, int address, in byte[] data);
    void listenerForCard(int slot, int timeOut, IOnSmartCardReaderListener listener);
    int swallow(int handle);
    int reject(int handle);
    void cancle(int handle);
}

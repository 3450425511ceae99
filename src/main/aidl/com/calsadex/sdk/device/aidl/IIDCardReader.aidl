package com.calsadex.sdk.device.aidl;

interface IIDCardReader {
    int open(in byte[] param, int size);
    int close();
    int getCardInfo(out byte[] data);
    int cancle();
    int waitForCard(int timeOut);
}

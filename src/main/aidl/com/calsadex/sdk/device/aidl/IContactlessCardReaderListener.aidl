package com.calsadex.sdk.device.aidl;

interface IContactlessCardReaderListener {
    int contactlessCardNotify(int event, in byte[] data);
}

package com.calsadex.sdk.device.aidl;

import android.os.Bundle;
import com.calsadex.sdk.device.aidl.IOnPinpadKeyListener;
import com.calsadex.sdk.device.aidl.IOnPinpadResultListener;

interface IPinPad {
    int pinpadGetSerialNo(out byte[] serialNo);
    int open();
    int close();
    int pinpadOpen(IOnPinpadKeyListener listener);
    int pinpadDownloadWKey(int keyType, int masterIndex, int workIndex, in byte[] key, in byte[] checkValue, int mode);
    int pinpadDownloadMKey(int ptkId, int masterIndex, in byte[] key, in byte[] checkValue, int mode);
    int pinpadEncryptOrDecrypt(int workId, int decrypt, int mode, in byte[] iv, in byte[] src, out byte[] dst);
    int pinpadMacCalculate(int workId, in byte[] iv, in byte[] src, int macFlag, out byte[] mac, int mode);
    int pinpadShowText(int line, in byte[] text, int voice);
    void pinpadGetPin(int workId, in byte[] pan, int timeOutMs, int sound, int pinAlgMode, int mode, IOnPinpadResultListener listener);
    int pinpadConfirmInput();
    int pinpadGetOfflinePin(int keyId, int timeOut, int voice, IOnPinpadResultListener listener);
    int isKeyExistBymode(int keyType, int keyId, int mode);
    int setPinLimit(in byte[] limits);
    int pinpadCancleInput();
    int pinpadDownloadPTK(int keyId, in byte[] key, in byte[] checkValue, int mode);
    int pinpadGetKCV(int keyType, int keyId, out byte[] kcv, int mode);
    int pinpadSetPinStyle(in Bundle style);
}

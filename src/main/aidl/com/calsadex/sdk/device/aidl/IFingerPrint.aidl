package com.calsadex.sdk.device.aidl;

import android.graphics.Bitmap;
import com.calsadex.sdk.device.aidl.IFingerPrintListener;

interface IFingerPrint {
    int getSensorType(out int[] sensorType);
    int enroll(int fpId, long reserved);
    int close();
    int open(int commType, String commPort, String keyCode, IFingerPrintListener listener);
    int getNextID();
    int deleteFinger(int fpId);
    int deleteAllFinger();
    int getAllFingers();
    byte[] getSN();
    byte[] getImage(long timeOut, int option);
    Bitmap PTBitmapFromRaw(in byte[] raw);
    byte[] getFingerTemplate(int fpId, int count, int timeOut, int option);
    int storeFinger(in byte[] data, int fpId);
    byte[] loadFinger(int fpId);
    int match(in byte[] template1, in byte[] template2);
    int verify(int fpId, int timeOut);
    int verifyAll(int timeOut);
    byte[] getCapture(long timeOut);
    String getCodeMessage(int errorCode);
}

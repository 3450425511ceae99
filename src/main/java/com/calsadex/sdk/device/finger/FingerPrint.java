/*
 * Abstract fingerprint sensor tagged TYPE_FINGERPRINT. It is opened with a communication type,
 * port and key code, plus a FingerPrintListener that receives a GUI state, a progress value and an
 * info string. Stored fingers are addressed by an integer fpId, and getNextId, deleteFinger,
 * deleteAllFingers and getAllFingers work on that stored set. Templates travel as byte arrays
 * through getFingerTemplate, storeFinger, loadFinger and match, and getCodeMessage turns an error
 * code into text.
 */
package com.calsadex.sdk.device.finger;

import android.graphics.Bitmap;

import com.calsadex.sdk.device.Device;

/**
 * Fingerprint sensor: enrolment, templates and matching.
 */
public abstract class FingerPrint extends Device {

    public FingerPrint() {
        mType = Device.TYPE_FINGERPRINT;
    }

    public interface FingerPrintListener {
        void onFingerPrintCallback(int guiState, int progress, String info);
    }

    /**
     * Image returned by getImage, as raw bytes and as an Android Bitmap. Both fields are public
     * and stay null until filled, because the constructor sets neither.
     */
    public static class FingerImage {
        public byte[] mImgData;
        public Bitmap mBitmap;

        public FingerImage() {
        }
    }

    public abstract int getSensorType(int[] sensorType);

    public abstract int enroll(int fpId, long inputReserved);

    @Override
    public abstract int close();

    public abstract int open(int commType, String commPort, String keyCode, FingerPrintListener listener);

    public abstract int getNextId();

    public abstract int deleteFinger(int fpId);

    public abstract int deleteAllFingers();

    public abstract int getAllFingers();

    public abstract byte[] getSN();

    public abstract FingerImage getImage(long timeout, int option);

    public abstract byte[] getFingerTemplate(int fpId, int count, int timeout, int option);

    public abstract int storeFinger(byte[] data, int fpId);

    public abstract byte[] loadFinger(int fpId);

    public abstract int match(byte[] template1, byte[] template2);

    public abstract int verify(int fpId, int timeout);

    public abstract int verifyAll(int timeout);

    public abstract byte[] getCapture(long timeout);

    public abstract String getCodeMessage(int errorCode);
}

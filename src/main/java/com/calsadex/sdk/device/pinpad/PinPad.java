/*
 * Abstract PIN pad tagged TYPE_PINPAD. It is opened with an OnSendKeyListerner that receives key
 * codes, and it loads master keys, user work keys and PTK keys by index. encryptData and
 * calculateMac then use a work key id. PIN entry reports through an OnInputResultListener that
 * gets a return code and data, and confirmInput and cancleInput act on that entry.
 */
package com.calsadex.sdk.device.pinpad;

import android.os.Bundle;

import com.calsadex.sdk.device.Device;

/**
 * PIN pad: key loading, data encryption, MAC and PIN entry.
 */
public abstract class PinPad extends Device {

    public PinPad() {
        mType = Device.TYPE_PINPAD;
    }

    public interface OnSendKeyListerner {
        void onSendKey(int keyCode);
    }

    public interface OnInputResultListener {
        void onInputResult(int retCode, byte[] data);
    }

    public abstract byte[] getSerialNo();

    @Override
    public abstract int close();

    @Override
    public abstract int getStatus();

    public abstract int open(OnSendKeyListerner listener);

    /**
     * Each short overload of updateUserKey, updateMasterKey, encryptData and calculateMac lacks
     * the mode argument of its longer form, and also some of checkValue, ptkId, iv or isEncrypt.
     */
    public abstract int updateUserKey(int masterIndex, int nKeyType, int workId, byte[] keyValue);

    public abstract int updateUserKey(int masterIndex, int nKeyType, int workIndex, byte[] keyValue, byte[] checkValue, int mode);

    public abstract int updateMasterKey(int ptkId, int masterIndex, byte[] key, byte[] checkValue, int mode);

    public abstract int updateMasterKey(int masterIndex, byte[] key, byte[] checkValue);

    public abstract int encryptData(int workId, byte[] srcData, byte[] encryptedData);

    public abstract int encryptData(int workId, boolean isEncrypt, byte[] iv, byte[] srcData, byte[] encryptedData, int mode);

    public abstract int calculateMac(int workId, byte[] srcData, int nMACFlag, byte[] macData);

    public abstract int calculateMac(int workId, byte[] iv, byte[] srcData, int nMACFlag, byte[] macData, int mode);

    public abstract int showText(int nLineIndex, byte[] showText, boolean voiceFlag);

    /**
     * This method returns void, so the PIN block or the failure reaches the caller only through
     * the listener's retCode and data. The longer overload adds pinAlgMode and mode.
     */
    public abstract void calculatePinBlock(int workId, byte[] arryASCIICardNumber, int nTimeout_MS, int nFlagSound,
            OnInputResultListener listener);

    public abstract void calculatePinBlock(int workId, byte[] arryASCIICardNumber, int nTimeout_MS, int nFlagSound,
            int pinAlgMode, int mode, OnInputResultListener listener);

    public abstract int confirmInput();

    public abstract int calculateOfflinePin(int keyId, int timeout, boolean voice, OnInputResultListener listener);

    public abstract int isKeyExist(int keyType, int keyId, int mode);

    public abstract int setPinLimit(byte[] limits);

    public abstract int cancleInput();

    public abstract int updatePTK(int keyId, byte[] key, byte[] checkValue, int mode);

    public abstract byte[] getKCV(int keyType, int keyId, int mode);

    public abstract int setPinViewStyle(Bundle style);
}

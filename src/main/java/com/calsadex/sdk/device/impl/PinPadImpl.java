/*
 * Wraps a remote PIN pad service. open and close track mStatus under the instance lock. Every
 * other call forwards to IPinPad, and the shorter overloads fill in fixed defaults such as a null
 * IV or check value and mode 1. PIN entry results are reposted to the main thread through a shared
 * Handler, while key presses from open(listener) are passed on directly. Failures become -1 or
 * null, and several calls swallow exceptions without logging.
 */
package com.calsadex.sdk.device.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IOnPinpadKeyListener;
import com.calsadex.sdk.device.aidl.IOnPinpadResultListener;
import com.calsadex.sdk.device.aidl.IPinPad;
import com.calsadex.sdk.device.pinpad.PinPad;

public class PinPadImpl extends PinPad {
    private String TAG = "CPos" + PinPadImpl.class.getSimpleName();
    private IPinPad mIPinPad;
    private DeviceManagerImpl mHolder;
    private Handler handler = new Handler(Looper.getMainLooper());

    public PinPadImpl(DeviceManagerImpl holder, int deviceType) {
        mHolder = holder;
        mIPinPad = IPinPad.Stub.asInterface(holder.getDeviceBinderByType(deviceType));
    }

    /**
     * The service writes the serial into a 512-byte buffer and returns its length. A positive
     * length gives a trimmed copy, for example 16 gives 16 bytes. Zero, a negative length or any
     * exception gives null.
     */
    @Override
    public byte[] getSerialNo() {
        try {

            byte[] buffer = new byte[512];

            int nret = mIPinPad.pinpadGetSerialNo(buffer);
            if (nret <= 0) {
                return null;
            }

            byte[] retBuffer = new byte[nret];
            System.arraycopy(buffer, 0, retBuffer, 0, nret);
            return retBuffer;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns 0 without calling the service when the pad is already idle or in action, so repeated
     * opens have no further effect. Only a remote result of 0 moves the state to STATUS_IDLE and
     * clears mbForceClosed. Any other code is returned with the state left as it was.
     */
    public int open() {
        int nret = -1;

        synchronized (this) {
            // already opened (240) or occupied (241)
            if (mStatus == STATUS_IDLE || mStatus == STATUS_IN_ACTION) {
                return 0;
            }
            try {
                nret = mIPinPad.open();
                if (nret == 0) {
                    mbForceClosed = false;
                    mStatus = STATUS_IDLE;
                }

            } catch (Exception e) {
                return -1;
            }
        }

        return nret;
    }

    @Override
    public int close() {
        synchronized (this) {
            try {
                // The state becomes closed before the remote close, so it stays closed even if
                // that call fails and -1 is returned.
                mbForceClosed = true;
                mStatus = STATUS_CLOSED;
                return mIPinPad.close();
            } catch (Exception e) {
                return -1;
            }
        }
    }

    @Override
    public int getStatus() {
        synchronized (this) {
            return mStatus;
        }
    }

    /**
     * Opens key-press mode without touching mStatus. Each key code reaches the listener on the
     * service's calling thread, not on the main thread as PIN results do. Returns the remote code,
     * or -1 after an exception.
     */
    @Override
    public int open(final OnSendKeyListerner listener) {

        try {
            return mIPinPad.pinpadOpen(new IOnPinpadKeyListener.Stub() {

                @Override
                public void onSendKey(int keyCode) throws RemoteException {
                    listener.onSendKey(keyCode);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * The remote call takes the key type before the master index, so the arguments are reordered
     * here. No check value is sent, and mode is fixed at 1.
     */
    @Override
    public int updateUserKey(int masterIndex, int nKeyType, int workId, byte[] keyValue) {
        try {
            return mIPinPad.pinpadDownloadWKey(nKeyType, masterIndex, workId, keyValue, null, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int updateUserKey(int masterIndex, int nKeyType, int workIndex, byte[] keyValue, byte[] checkValue, int mode) {
        try {
            return mIPinPad.pinpadDownloadWKey(nKeyType, masterIndex, workIndex, keyValue, checkValue, mode);
        } catch (Exception e) {
        }

        return -1;
    }

    @Override
    public int updateMasterKey(int ptkId, int masterIndex, byte[] key, byte[] checkValue, int mode) {
        try {
            return mIPinPad.pinpadDownloadMKey(ptkId, masterIndex, key, checkValue, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int updateMasterKey(int masterIndex, byte[] key, byte[] checkValue) {
        try {
            // 0xFFFFFFFF is -1 as a Java int. It is passed as the key id together with mode 1.
            return mIPinPad.pinpadDownloadMKey(0xFFFFFFFF, masterIndex, key, checkValue, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int encryptData(int workId, byte[] srcData, byte[] encryptedData) {
        try {
            // Sends direction code 0, the same code the longer overload sends for isEncrypt true,
            // with no IV and mode 1.
            return mIPinPad.pinpadEncryptOrDecrypt(workId, 0, 1, null, srcData, encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int encryptData(int workId, boolean isEncrypt, byte[] iv, byte[] srcData, byte[] encryptedData, int mode) {
        try {
            return mIPinPad.pinpadEncryptOrDecrypt(workId, isEncrypt ? 0 : 1, mode, iv, srcData, encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int calculateMac(int workId, byte[] srcData, int nMACFlag, byte[] macData) {
        try {
            // Uses no IV and mode 1. A failure is swallowed without logging and gives -1.
            return mIPinPad.pinpadMacCalculate(workId, null, srcData, nMACFlag, macData, 1);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int calculateMac(int workId, byte[] iv, byte[] srcData, int nMACFlag, byte[] macData, int mode) {

        try {
            return mIPinPad.pinpadMacCalculate(workId, iv, srcData, nMACFlag, macData, mode);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int showText(int nLineIndex, byte[] showText, boolean voiceFlag) {
        try {
            return mIPinPad.pinpadShowText(nLineIndex, showText, voiceFlag ? 1 : 0);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Returns nothing: the service's own return value is discarded, and the outcome arrives only
     * through the listener, always on the main thread.
     */
    @Override
    public void calculatePinBlock(int workId, byte[] arryASCIICardNumber, int nTimeout_MS,
            int nFlagSound, final OnInputResultListener listener) {
        try {
            // Fixed to algorithm mode 2 and mode 1. The result comes through the listener only; a
            // remote failure here reaches it as -1.
            mIPinPad.pinpadGetPin(workId, arryASCIICardNumber, nTimeout_MS, nFlagSound, 2, 1, new IOnPinpadResultListener.Stub() {

                @Override
                public void onInputResult(final int retCode, final byte[] data) throws RemoteException {
                    // retCode and data are captured as finals so the posted Runnable can still use
                    // them after this binder callback returns.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onInputResult(retCode, data);
                        }
                    });
                }
            });
        } catch (Exception e) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onInputResult(-1, null);
                }
            });
        }
    }

    @Override
    public int confirmInput() {
        try {
            return mIPinPad.pinpadConfirmInput();
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Unlike calculatePinBlock, a RemoteException here never reaches the listener; the method just
     * returns -1. Otherwise it returns the service's code, and the PIN result arrives later
     * through the listener on the main thread.
     */
    @Override
    public int calculateOfflinePin(int keyId, int timeout, boolean voice, final OnInputResultListener listener) {
        int voiceFlag = voice ? 1 : 0;
        try {
            return mIPinPad.pinpadGetOfflinePin(keyId, timeout, voiceFlag, new IOnPinpadResultListener.Stub() {

                @Override
                public void onInputResult(final int retCode, final byte[] data) throws RemoteException {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onInputResult(retCode, data);
                        }
                    });
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Forwards the same arguments to isKeyExistBymode; a RemoteException gives -1.
     */
    @Override
    public int isKeyExist(int keyType, int keyId, int mode) {
        int ret = -1;
        try {
            ret = mIPinPad.isKeyExistBymode(keyType, keyId, mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public int setPinLimit(byte[] limits) {
        int ret = -1;
        try {
            ret = mIPinPad.setPinLimit(limits);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public int cancleInput() {
        try {
            return mIPinPad.pinpadCancleInput();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int updatePTK(int keyId, byte[] key, byte[] checkValue, int mode) {
        int ret = -1;
        try {
            ret = mIPinPad.pinpadDownloadPTK(keyId, key, checkValue, mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same flow as the shorter overload, but the caller chooses the PIN algorithm mode and mode in
     * place of the fixed 2 and 1.
     */
    @Override
    public void calculatePinBlock(int workId, byte[] arryASCIICardNumber, int nTimeout_MS, int nFlagSound, int pinAlgMode, int mode,
            final OnInputResultListener listener) {
        try {
            mIPinPad.pinpadGetPin(workId, arryASCIICardNumber, nTimeout_MS, nFlagSound, pinAlgMode, mode, new IOnPinpadResultListener.Stub() {

                @Override
                public void onInputResult(final int retCode, final byte[] data) throws RemoteException {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onInputResult(retCode, data);
                        }
                    });
                }
            });
        } catch (Exception e) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onInputResult(-1, null);
                }
            });
        }
    }

    /**
     * The service writes the check value into a 16-byte buffer and returns its length; for
     * example, 4 gives a 4-byte array. Zero or a negative length gives null. A length above 16
     * also gives null, because the copy then throws.
     */
    @Override
    public byte[] getKCV(int keyType, int keyId, int mode) {
        try {
            byte[] kcv = new byte[16];
            int ret = mIPinPad.pinpadGetKCV(keyType, keyId, kcv, mode);
            if (ret > 0) {
                byte[] result = new byte[ret];
                System.arraycopy(kcv, 0, result, 0, ret);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int setPinViewStyle(Bundle style) {
        // Returns -1 without any call when no binder is bound; in this class only this method
        // checks for that.
        if (mIPinPad != null) {
            try {
                return mIPinPad.pinpadSetPinStyle(style);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

}

/*
 * Drives a contactless card reader service through a binder looked up by device type. open
 * registers one long-lived listener whose callback, under this object's monitor, stores the latest
 * event and card data and then wakes waiters. waitForCard clears the stored card, so getCardInfo
 * returns only data from a later notification. listenForCard instead uses a per-call callback
 * whose events reach the caller on the main thread. The remaining methods are single remote calls
 * that mostly return -1 when the call throws.
 */
package com.calsadex.sdk.device.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.calsadex.sdk.device.aidl.IContactlessCardReader;
import com.calsadex.sdk.device.aidl.IContactlessCardReaderListener;
import com.calsadex.sdk.device.aidl.IONContactlessCardReaderLisener;
import com.calsadex.sdk.device.card.ATR;
import com.calsadex.sdk.device.card.ContactlessCardReader;

import java.util.Arrays;

public class ContactlessCardReaderImpl extends ContactlessCardReader {
    private String TAG = "CPos" + ContactlessCardReaderImpl.class.getSimpleName();

    /**
     * Event codes passed to onContactlessListener; COMM_ERROR is also sent locally when the remote
     * listen call fails.
     */
    public static int CONTACTLESS_CARD_EVENT_FOUND_CARD = 0;
    public static int CONTACTLESS_CARD_EVENT_TIME_OUT = 1;
    public static int CONTACTLESS_CARD_EVENT_COMM_ERROR = 2;
    public static int CONTACTLESS_CARD_EVENT_USER_CANCEL = 3;

    private IContactlessCardReader mIContactlessReader;
    private DeviceManagerImpl mHolder;
    private int mCardEvent = -1;
    /**
     * Set by the service callback and cleared by waitForCard, and getCardInfo reads it under the
     * same lock the callback takes.
     */
    private CardInfo mCardInfo;

    private ContactlessCardReaderListener mListener = null;

    private Handler handler = new Handler(Looper.getMainLooper());
    public ContactlessCardReaderImpl(DeviceManagerImpl holder) {
        mHolder = holder;
        mIContactlessReader = IContactlessCardReader.Stub.asInterface(holder.getDeviceBinderByType(mType));
    }

    @Override
    public int open() {
        int result = -1;
        // Created once and reused, so repeated open calls register the same callback object with
        // the service.
        if(mListener == null) {
            mListener = new ContactlessCardReaderListener();
        }
        try {
            // The force-closed flag is cleared before the call, even if the open then fails.
            mbForceClosed = false;
            result = mIContactlessReader.open(mListener);
            // Only a non-negative result moves the inherited status to idle, and on failure
            // mStatus keeps its previous value.
            if(result >= 0){
                mStatus = STATUS_IDLE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
        }

        return result;
    }

    @Override
    public int waitForCard(int nWaitMs) {
        int ret = -1;
        // Clearing first means getCardInfo returns null until the callback delivers a card payload
        // longer than 3 bytes.
        mCardInfo = null;
        try {
            ret =  mIContactlessReader.waitForCard(0, 1, nWaitMs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Holds the ATR from the last powerOn that returned a positive length, and powerOff and close
     * leave it unchanged.
     */
    private ATR attachATR;

    @Override
    public ATR getATR() {
        return attachATR;
    }

    @Override
    public int sendCommand(int cmdId, byte[] cmd) {
        try {
            return mIContactlessReader.sendControlCommand(cmdId, cmd);
        }catch (Exception e){

        }
        return -1;
    }

    @Override
    public int close() {

        try {
            return mIContactlessReader.close();
        }catch (Exception e){
            // A failing close is reported as 0, while most methods here report -1.
            return 0;
        }


    }

    @Override
    public int transmit(byte[] apdu, byte[] responseBuffer) {
        int ret = -1;
        try {
            ret = mIContactlessReader.transmit(apdu, responseBuffer);
        } catch (Exception e) {

        }
        return ret;
    }

    @Override
    public int transmit(int psam, byte[] apdu, byte[] responseBuffer) {
        int ret = -1;
        try {
            ret =  mIContactlessReader.transmit2(psam, apdu, responseBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public CardInfo getCardInfo() {
        synchronized (this) {
            if (mStatus == STATUS_CLOSED){
                return null;
            }else{
                return mCardInfo;
            }
        }
    }

    @Override
    public int getCardType() {
        // The service fills these one-element arrays; the card type reaches the caller unless the
        // service fails.
        int pHasMoreCards[] = new int[1];
        int pCardType[] = new int[1];
        int ret = -1;
        try {
            ret =  mIContactlessReader.getCardtype(pHasMoreCards, pCardType);
        } catch (Exception e) {

        }
        // e.g. a service result of -2 is passed through as -2, while any non-negative result is
        // replaced by the card type the service wrote.
        return ret < 0 ? ret : pCardType[0];
    }

    @Override
    public int verifyPinMifare(int nSectorIndex, int nPinType, byte[] arrPin) {
        int ret = -1;
        try {
            ret =  mIContactlessReader.verifyPinMifare(nSectorIndex, nPinType, arrPin);
        } catch (Exception e) {

        }
        return ret;
    }

    @Override
    public int readMifare(int nSectorIndex, int nBlockIndex, byte[] arrOutBuffer) {
        int ret = -1;
        try {
            ret =  mIContactlessReader.readMifare(nSectorIndex, nBlockIndex, arrOutBuffer);
        } catch (Exception e) {

        }
        return ret;
    }

    @Override
    public int writeMifare(int nSectorIndex, int nBlockIndex, byte[] arrInData) {
        int ret = -1;
        try {
            ret =  mIContactlessReader.writeMifare(nSectorIndex, nBlockIndex, arrInData);
        } catch (Exception e) {

        }
        return ret;
    }

    @Override
    public int getStatus() {
        int ret = -1;
        try {
            ret =  mIContactlessReader.status();
        } catch (Exception e) {

        }
        return ret;
    }

    @Override
    public int powerOn(byte[] buffer) {
        int ret = -1;
        try {
            ret =  mIContactlessReader.attachTarget(buffer);
            // e.g. ret 10 keeps the first 10 buffer bytes as the ATR, while 0 or a negative result
            // leaves the previous ATR in place.
            if (ret > 0)
                attachATR = new ATR(Arrays.copyOf(buffer, ret));
        } catch (Exception e) {

        }
        return ret;
    }

    @Override
    public int powerOff() {
        int ret = -1;
        try {
            // The search is ended first and the target is detached only when that succeeds;
            // otherwise the search-end code is returned.
            ret =  mIContactlessReader.searchTargetEnd();
            if (ret >= 0) {
                ret = mIContactlessReader.detachTarget();
            }
        } catch (Exception e) {

        }
        return ret;
    }

    @Override
    public int mifareOpValue(int opmode, int nSectorIndex, int nBlockIndex, byte[] arrInData) {
        int ret = -1;
        try {
            ret =  mIContactlessReader.mifareOpValue(opmode, nSectorIndex, nBlockIndex, arrInData);
        } catch (Exception e) {

        }
        return ret;
    }

    @Override
    public int cancel() {
        int ret = -1;
        try {
            ret =  mIContactlessReader.cancel();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void listenForCard(int timeOut, final onContactlessListener listener) {
        try {
            // Each call registers a fresh callback, which returns 0 to the service at once, before
            // the listener has run on the main thread.
            mIContactlessReader.listenForCard(0, 1, timeOut, new IONContactlessCardReaderLisener.Stub() {
                @Override
                public int onNitify(final int nEvent, final int errorCode) throws RemoteException {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNotify(nEvent,errorCode);
                        }
                    });
                    return 0;
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed remote call is still reported to the listener, as a
                    // communication-error event with error code -1.
                    listener.onNotify(CONTACTLESS_CARD_EVENT_COMM_ERROR, -1);
                }
            });
        }
    }

    @Override
    public byte[] getUid() {
        try {
            byte[] buffer = new byte[256];
            // ret is the byte count written into the 256-byte buffer, and only a positive count
            // yields an array, so both 0 and errors give null.
            int ret = mIContactlessReader.getUid(buffer);
            if (ret > 0) {
                byte[] uid = new byte[ret];
                System.arraycopy(buffer, 0, uid, 0, ret);
                return uid;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] getAts() {
        try {
            byte[] buffer = new byte[256];
            // Same rule as getUid: a positive count n yields the first n bytes, and anything else
            // gives null.
            int ret = mIContactlessReader.getAts(buffer);
            if (ret > 0) {
                byte[] ats = new byte[ret];
                System.arraycopy(buffer, 0, ats, 0, ret);
                return ats;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    private class ContactlessCardReaderListener extends IContactlessCardReaderListener.Stub {

        @Override
        public int contactlessCardNotify(int nEvent, byte[] data) throws RemoteException {
            // Locks the outer instance, the same monitor that getCardInfo uses and whose notifyAll
            // wakes waiters.
            synchronized (ContactlessCardReaderImpl.this) {
                try {
                    mCardEvent = nEvent;
                    Log.e(TAG,"mCardEvent:"+mCardEvent);
                    // Payload: SAK, ATQA0, ATQA1, followed by the UID bytes
                    if (data.length > 3) {
                        mCardInfo = new CardInfo();
                        mCardInfo.SAK = data[0];
                        mCardInfo.ATQA0 = data[1];
                        mCardInfo.ATQA1 = data[2];
                        mCardInfo.uid = new byte[data.length - 3];
                        System.arraycopy(data, 3, mCardInfo.uid, 0, mCardInfo.uid.length);
                    }
                    // Wakes every thread waiting on this instance once the event has been
                    // recorded.
                    ContactlessCardReaderImpl.this.notifyAll();
                } catch (Exception e){
                    Log.e(TAG , " "+e.getMessage() );
                }
            }
            return 0;
        }
    }

}

/*
 * Exposes a cash-handling device service behind a binder looked up by device type: dispensing,
 * adding, cassette queries, advertising and audio playback, LEDs, key loading and monitoring.
 * Almost every method is one remote call whose result is returned unchanged, and any exception
 * becomes -1, or null for the cassette queries. open stores the caller's listener and registers an
 * inner callback that forwards status events to it. The cassette queries fill a 2048-byte buffer
 * and parse fixed-length records from its start.
 */
package com.calsadex.sdk.device.impl;

import android.os.RemoteException;
import android.util.Log;

import com.calsadex.sdk.device.aidl.IX86;
import com.calsadex.sdk.device.aidl.IX86Listener;
import com.calsadex.sdk.device.cash.CashBox;

public class CashBoxImpl extends CashBox {

    private String TAG = "CPos" + CashBoxImpl.class.getSimpleName();

    /**
     * Written by open and read by the callback, and replaced on each open, so only the latest
     * listener receives status events.
     */
    private CashListener mCashListener;
    private IX86 mIX86 = null;
    private DeviceManagerImpl mHolder;

    public CashBoxImpl(DeviceManagerImpl holder) {
        mHolder = holder;
        mIX86 = IX86.Stub.asInterface(holder.getDeviceBinderByType(mType));
    }

    /**
     * -1 stands for a failed call here, so a caller cannot tell it apart from a service that
     * itself returns -1.
     */
    @Override
    public int getHwStatus() {
        try {
            return mIX86.get_hw_status();
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int open(CashListener listener) {
        try {
            // The listener is stored before the remote call, so it stays set even if open throws
            // and -1 is returned.
            mCashListener = listener;
            // Each open registers a new callback object, and every such object forwards to
            // whatever mCashListener currently holds.
            return mIX86.open(new X86ListenerImpl());
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int close() {
        try {
            return mIX86.close();
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int cashUnlock() {
        try {
            // cashUnlock maps to the service's cash_start, and cashLock below maps to cash_stop.
            return mIX86.cash_start();
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int cashLock() {
        try {
            return mIX86.cash_stop();
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int getStatus() {
        try {
            return mIX86.cash_status();
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int cashOut(int money, int timeOut) {
        try {
            return mIX86.cash_out(money, timeOut);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int cashGetSN(int timeOut, byte[] sn) {
        try {
            return mIX86.cash_get_sn(timeOut, sn);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int advPlay(int index) {
        try {
            return mIX86.adv_play(index);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int advStop() {
        try {
            return mIX86.adv_stop();
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int audioPlay(int index) {
        try {
            return mIX86.audio_play(index);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int audioStop() {
        try {
            return mIX86.audio_stop();
        } catch (Exception e) {
        }
        return -1;
    }


    @Override
    public int cashClear() {
        try {
            return mIX86.cash_clear();
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public CASSETTEID[] getCassetteID() {
        try {
            byte[] data = new byte[2048];
            // ret is taken as the number of bytes written, and a negative value skips parsing and
            // returns null.
            int ret = mIX86.getcassetteID(data);
            if (ret >= 0) {
                // Only whole records are parsed and any remainder is ignored, e.g. 50 bytes with a
                // 22-byte record length gives 2 records and skips the last 6.
                int len = ret / CASSETTEID.getCassettleIDLen();
                byte[] cassettleId = null;
                CASSETTEID nCASSETTEID = null;
                int index = 0;
                // A reply shorter than one record gives a zero-length array, not null.
                CASSETTEID[] cassetteIds = new CASSETTEID[len];
                for (int i = 0; i < len; i++) {
                    cassettleId = new byte[CASSETTEID.getCassettleIDLen()];
                    System.arraycopy(data, index, cassettleId, 0, cassettleId.length);
                    nCASSETTEID = parseCassettleID(cassettleId, cassettleId.length);
                    index += cassettleId.length;
                    cassetteIds[i] = nCASSETTEID;
                }
                return cassetteIds;
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public CASSETTEINFO[] getCassetteInfo() {
        try {
            byte[] data = new byte[2048];
            int ret = mIX86.getcassetteInfo(data);
            // A negative service result (an error) is reported as null.
            if (ret < 0) {
                return null;
            }
            // The loop reads an ID record plus 43 bytes per entry (two single bytes, an 8-byte
            // count, one byte, four 8-byte counts), while the count uses getCassettleInfoLen(), so
            // the two lengths must agree.
            int len = ret / CASSETTEINFO.getCassettleInfoLen();
            int index = 0;
            Log.e(null, "len-->" + len);
            CASSETTEINFO[] cassetteInfos = new CASSETTEINFO[len];
            for (int i = 0; i < len; i++) {
                CASSETTEINFO nCASSETTEINFO = new CASSETTEINFO();
                byte[] cassettleId = new byte[CASSETTEID.getCassettleIDLen()];
                System.arraycopy(data, index, cassettleId, 0, cassettleId.length);
                nCASSETTEINFO.sCassetteID = parseCassettleID(cassettleId, cassettleId.length);
                index += cassettleId.length;

                // Status and type are taken from single signed bytes.
                nCASSETTEINFO.eStatus = data[index++];

                nCASSETTEINFO.eType = data[index++];

                // Counters are 8-byte ASCII decimal fields
                byte[] nInvalidCount = new byte[8];
                System.arraycopy(data, index, nInvalidCount, 0, nInvalidCount.length);
                index += nInvalidCount.length;
                // Padding is trimmed before parsing, and a field that is not a decimal number
                // throws NumberFormatException, which the outer catch turns into null for the
                // whole query.
                nCASSETTEINFO.nInvalidCount = Integer.parseInt(new String(nInvalidCount).trim());

                // The logic ID byte sits between the invalid count and the out count, so this read
                // order must match the service layout exactly.
                nCASSETTEINFO.nLogicID = data[index++];

                byte[] nOutCount = new byte[8];
                System.arraycopy(data, index, nOutCount, 0, nOutCount.length);
                index += nOutCount.length;
                nCASSETTEINFO.nOutCount = Integer.parseInt(new String(nOutCount).trim());

                byte[] nRejectCount = new byte[8];
                System.arraycopy(data, index, nRejectCount, 0, nRejectCount.length);
                index += nRejectCount.length;
                nCASSETTEINFO.nRejectCount = Integer.parseInt(new String(nRejectCount).trim());

                byte[] nRemainCount = new byte[8];
                System.arraycopy(data, index, nRemainCount, 0, nRemainCount.length);
                index += nRemainCount.length;
                nCASSETTEINFO.nRemainCount = Integer.parseInt(new String(nRemainCount).trim());

                byte[] nTotalCount = new byte[8];
                System.arraycopy(data, index, nTotalCount, 0, nTotalCount.length);
                index += nTotalCount.length;
                nCASSETTEINFO.nTotalCount = Integer.parseInt(new String(nTotalCount).trim());
                cassetteInfos[i] = nCASSETTEINFO;
            }
            Log.e(null, "mCASSETTEINFO-->" + cassetteInfos);
            return cassetteInfos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Record layout: 8-byte currency, 8-byte ID, then six single-byte fields
    private CASSETTEID parseCassettleID(byte[] data, int len) {
        // Fields are read at a running offset covering 22 bytes (8 + 8 + six single bytes), so
        // data must hold at least that many, and each single-byte field keeps Java's signed value,
        // so 0xFF reads as -1.
        int index = 0;
        CASSETTEID nCASSETTEID = new CASSETTEID();

        byte[] cCurrency = new byte[8];
        System.arraycopy(data, index, cCurrency, index, cCurrency.length);
        index += cCurrency.length;
        // The currency and ID strings use the platform default charset and keep any padding bytes,
        // because they are not trimmed.
        nCASSETTEID.cCurrency = new String(cCurrency);

        byte[] cID = new byte[8];
        System.arraycopy(data, index, cID, 0, cID.length);
        index += cID.length;
        nCASSETTEID.cID = new String(cID);

        nCASSETTEID.nBillHorizontal = data[index++];

        nCASSETTEID.nBillThickness = data[index++];

        nCASSETTEID.nBillVertical = data[index++];

        nCASSETTEID.nDenomination = data[index++];

        nCASSETTEID.nHopper = data[index++];

        nCASSETTEID.nID = data[index++];

        return nCASSETTEID;
    }

    @Override
    public int cashAdd(int money) {
        try {
            return mIX86.cash_add(money);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int monitorStart(byte[] identfy) {
        try {
            return mIX86.monitor_start(identfy);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int monitorEnd() {
        try {
            return mIX86.monitor_end();
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int LedControl(int index, int onOff) {
        try {
            return mIX86.led_control(index, onOff);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int loadMkey(byte[] mkey) {
        try {
            return mIX86.load_mkey(mkey);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int loadWkey(byte[] wkey) {
        try {
            return mIX86.load_wkey(wkey);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public int encryptCashOut(byte[] data, int len, int timeOut) {
        try {
            return mIX86.encrypt_cash_out(data, len, timeOut);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Invoked when the service calls back, it calls the listener directly instead of posting to
     * the main thread, and it drops events while no listener is set.
     */
    private class X86ListenerImpl extends IX86Listener.Stub {

        @Override
        public void onGetStatus(int status, int upsStatus, int retCode, int retCode2)
                throws RemoteException {
            if (mCashListener != null) {
                mCashListener.onGetStatus(status, upsStatus, retCode, retCode2);
            }
        }
    }
}

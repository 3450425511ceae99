/*
 * Abstract cash dispenser tagged TYPE_CASH. It is opened with a CashListener that receives a
 * status, an upsStatus and two return codes, and it pays out through cashOut or encryptCashOut,
 * each taking a timeout. Cassette contents come back as CASSETTEID and CASSETTEINFO arrays, whose
 * static length helpers give the byte size of one fixed-layout record. Key loading (loadMkey,
 * loadWkey), advPlay and audioPlay by index with their stop calls, LedControl and monitoring are
 * further int-returning operations.
 */
package com.calsadex.sdk.device.cash;

import com.calsadex.sdk.device.Device;

/**
 * Cash dispenser.
 */
public abstract class CashBox extends Device {

    public CashBox() {
        mType = Device.TYPE_CASH;
    }

    public interface CashListener {
        void onGetStatus(int status, int upsStatus, int retCode, int retCode2);
    }

    /**
     * One cassette: 8-byte currency, 8-byte ID, then six single-byte fields.
     */
    public static class CASSETTEID {
        public String cCurrency;
        public String cID;
        public byte nBillHorizontal;
        public byte nBillThickness;
        public byte nBillVertical;
        public byte nDenomination;
        public byte nHopper;
        public byte nID;

        public CASSETTEID() {
        }

        /**
         * Returns 8 + 8 + 6 = 22. Any change to the layout of a cassette ID record must change
         * this sum, and getCassettleInfoLen builds on it.
         */
        public static int getCassettleIDLen() {
            return 8 + 8 + 6;
        }
    }

    /**
     * Cassette state: the CASSETTEID record, status and type bytes, the invalid count (8 ASCII
     * digits), the logic ID byte, then the out, reject, remain and total counts (8 ASCII digits
     * each).
     */
    public static class CASSETTEINFO {
        public CASSETTEID sCassetteID;
        public int eStatus;
        public int eType;
        public int nInvalidCount;
        public int nLogicID;
        public int nOutCount;
        public int nRejectCount;
        public int nRemainCount;
        public int nTotalCount;

        public CASSETTEINFO() {
        }

        /**
         * Returns 22 + 1 + 1 + 8 + 1 + 8 + 8 + 8 + 8 = 65 bytes per cassette record. The counts
         * are held in int fields here, but they take up 8 bytes each in the record.
         */
        public static int getCassettleInfoLen() {
            return CASSETTEID.getCassettleIDLen() + 1 + 1 + 8 + 1 + 8 + 8 + 8 + 8;
        }
    }

    public abstract int getHwStatus();

    public abstract int open(CashListener listener);

    @Override
    public abstract int close();

    public abstract int cashUnlock();

    public abstract int cashLock();

    @Override
    public abstract int getStatus();

    public abstract int cashOut(int money, int timeOut);

    public abstract int cashGetSN(int timeOut, byte[] sn);

    public abstract int advPlay(int index);

    public abstract int advStop();

    public abstract int audioPlay(int index);

    public abstract int audioStop();

    public abstract int cashClear();

    public abstract CASSETTEID[] getCassetteID();

    public abstract CASSETTEINFO[] getCassetteInfo();

    public abstract int cashAdd(int money);

    public abstract int monitorStart(byte[] identfy);

    public abstract int monitorEnd();

    public abstract int LedControl(int index, int onOff);

    public abstract int loadMkey(byte[] mkey);

    public abstract int loadWkey(byte[] wkey);

    public abstract int encryptCashOut(byte[] data, int len, int timeOut);
}

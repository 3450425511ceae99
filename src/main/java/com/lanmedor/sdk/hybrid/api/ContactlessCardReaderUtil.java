/*
 * Drives one shared contactless card reader. initContactlessCardReader fetches the reader from
 * SDKManager, opens it and listens for a card, reporting through three callbacks. On detection it
 * powers the card on, logs the ATR and card type, stores the card UID, and then signals success.
 * The Mifare read, write and verify methods, the status query and close all work on the reader
 * kept from that call. The uid field is written from the listener and read through getCardUID.
 */
package com.lanmedor.sdk.hybrid.api;

import android.util.Log;

import com.lanmedor.sdk.hybrid.util.StringUtility;
import com.calsadex.sdk.device.card.ContactlessCardReader;

class ContactlessCardReaderUtil {

    /**
     * Null until initContactlessCardReader runs; every other method checks it and falls back to a
     * fixed code.
     */
    private ContactlessCardReader mContactlessCardReader;
    /**
     * Holds the last detected card's UID until the next detection overwrites it; empty before any
     * card.
     */
    private String uid = "";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ContactlessCardReaderUtil singleton = null;

    /**
     * The unlocked check skips locking once the instance exists; the second check inside the lock
     * stops two racing threads from each creating one.
     */
    static ContactlessCardReaderUtil getInstance() {
        if (singleton == null) {
            synchronized (ContactlessCardReaderUtil.class) {
                if (singleton == null) {
                    singleton = new ContactlessCardReaderUtil();
                }
            }
        }
        return singleton;
    }


    /**
     * openCallBack gets no arguments once the reader opens, before listening starts.
     * readSuccessCallback gets no arguments, so the caller fetches the UID through getCardUID.
     * readErrorCallback gets the listener's event code, or -2000 when open fails.
     */
    void initContactlessCardReader(DataCallback openCallBack
            , DataCallback readSuccessCallback
            , DataCallback readErrorCallback) {

        mContactlessCardReader = SDKManager.getContactlessCardReader();

        // A non-negative result from open counts as opened.
        if (mContactlessCardReader.open() >= 0) {
            openCallBack.onDataInserted();
            mContactlessCardReader.listenForCard(60 * 1000, new ContactlessCardReader.onContactlessListener() {

                @Override
                public void onNotify(int state, final int iEvent) {

                    String atrHex = "";

                    // Only event 0 is handled as a detected card; any other value goes unchanged
                    // to readErrorCallback.
                    if (iEvent == 0) { // read card success

                        // powerOn returns how many bytes it wrote into this buffer. Only that many
                        // are hex-converted, so a result of zero or less logs an empty ATR.
                        byte[] atr = new byte[256];
                        int retLen = mContactlessCardReader.powerOn(atr);
                        if (retLen > 0) {
                            atrHex = StringUtility.ByteArrayToString(atr, retLen);
                        }

                        Log.d("ContactlessCard", "Power On ATR:" + atrHex);

                        // The card type only selects log text here and in the branch below; no
                        // other behaviour depends on it.
                        int cardType = mContactlessCardReader.getCardType();
                        switch (cardType) {
                            case 0:
                                Log.d("ContactlessCard", "Get Card Type: A_CPU");
                                break;
                            case 1:
                                Log.d("ContactlessCard", "Get Card Type: CLASSIC_MINI");
                                break;
                            case 2:
                                Log.d("ContactlessCard", "Get Card Type: " + "CLASSIC_1K");
                                break;
                            case 3:
                                Log.d("ContactlessCard", "Get Card Type: " + "CLASSIC_4K");
                                break;
                            case 4:
                                Log.d("ContactlessCard", "Get Card Type: " + "UL_64");
                                break;
                            case 5:
                                Log.d("ContactlessCard", "Get Card Type: " + "UL_192");
                                break;
                            case 6:
                                Log.d("ContactlessCard", "Get Card Type: " + "MP_2K_SL1");
                                break;
                            case 7:
                                Log.d("ContactlessCard", "Get Card Type: " + "MP_4K_SL1");
                                break;
                            case 8:
                                Log.d("ContactlessCard", "Get Card Type: " + "MP_2K_SL2");
                                break;
                            case 9:
                                Log.d("ContactlessCard", "Get Card Type: " + "MP_4K_SL2");
                                break;
                            case 0x100:
                                Log.d("ContactlessCard", "Get Card Type: " + "B_CPU");
                                break;
                            default:
                                Log.d("ContactlessCard", "Get Card Type: A_CPU");
                        }

                        ContactlessCardReader.CardInfo cardInfo = mContactlessCardReader.getCardInfo();
                        if (cardInfo != null) {

                            uid = StringUtility.getStringFormat(cardInfo.uid);
                        } else {
                            // No card info: the UID is empty rather than an earlier card's.
                            uid = "";
                        }


                        // CLASSIC_1K / CLASSIC_4K are Mifare cards, A_CPU / B_CPU take APDUs
                        if ((cardType == 2)
                                || (cardType == 3)) {

                            Log.d("ContactlessCard", "It is ContactlessCardReaderIO_M1");

                        } else if ((cardType == 0)
                                || (cardType == 0x100)) {
                            Log.d("ContactlessCard", "It is ContactlessCardReaderIOApdu");

                        } else {
                            Log.d("ContactlessCard", "It is non defined ContactlessCardReaderIOApdu");
                        }

                        // Fires after uid is assigned, so getCardUID called from this callback
                        // already returns the new card's UID.
                        readSuccessCallback.onDataInserted();

                    } else {
                        readErrorCallback.onDataInserted(iEvent);
                    }
                }
            });

        } else {
            // The listener is never started and openCallBack is not called on this path.
            readErrorCallback.onDataInserted(-2000);
        }
    }


    /**
     * Passes sector and block indices straight to the reader; returns -999 when no reader has been
     * obtained yet.
     */
    int writeMifare(int iSecIdx, int iBlkIdx, byte[] inData) {

        int ret = -999;
        if (mContactlessCardReader != null)
            ret = mContactlessCardReader.writeMifare(iSecIdx, iBlkIdx, inData);

        return ret;
    }

    int readMifare(int iSecIdx, int iBlkIdx, byte[] outBuf) {
        int ret = -999;
        if (mContactlessCardReader != null)
            ret = mContactlessCardReader.readMifare(iSecIdx, iBlkIdx, outBuf);

        return ret;
    }

    /**
     * Same pass-through pattern: pinType and the PIN bytes go to the reader unchanged, or -999
     * comes back without a reader.
     */
    int verifyPinMifare(int iSecIdx, int pinType, byte[] arrPin) {

        int ret = -999;
        if (mContactlessCardReader != null)
            ret = mContactlessCardReader.verifyPinMifare(iSecIdx, pinType, arrPin);

        return ret;
    }

    /**
     * Does nothing before a reader exists, and skips close when the reader already reports
     * STATUS_CLOSED.
     */
    void closeContactlessCardReader() {
        if (mContactlessCardReader != null) {
            if (mContactlessCardReader.getStatus() != ContactlessCardReader.STATUS_CLOSED) {
                mContactlessCardReader.close();
            }
        }
    }


    /**
     * -1 means no reader has been obtained; otherwise the reader's own status code is returned.
     */
    int getContactlessCardReaderStatus() {

        int status;

        if (mContactlessCardReader != null) {
            status = mContactlessCardReader.getStatus();
        } else {
            status = -1;
        }

        return status;
    }

    String getCardUID() {
        return uid;
    }
}

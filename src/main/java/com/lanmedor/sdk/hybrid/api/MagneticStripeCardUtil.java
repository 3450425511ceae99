/*
 * Process-wide singleton around the magnetic stripe reader. initMag opens the reader, listens, and
 * on a swipe parses track 2 into a masked PAN and a SHA-256 hash of the PAN, reporting through two
 * callbacks. swipeCard opens and listens but only reports status codes with text. Both methods
 * replace the stored reader with a fresh one from SDKManager, and closeMag closes whichever was
 * obtained last. initMag error codes are -2000 when open fails, -1000 when track 2 is missing or
 * malformed, and otherwise the listener's result.
 */
package com.lanmedor.sdk.hybrid.api;

import com.lanmedor.sdk.hybrid.util.Tools;
import com.calsadex.sdk.device.card.MagneticStripeCardReader;

public class MagneticStripeCardUtil {

    /**
     * Replaced by every initMag or swipeCard call; stays null when SDKManager returns none, which
     * closeMag tolerates.
     */
    private MagneticStripeCardReader mMagneticStripeCardReader;

    private static volatile MagneticStripeCardUtil singleton = null;

    /**
     * Same double-checked locking as the other utils; the volatile field makes the instance
     * visible to other threads once built.
     */
    public static MagneticStripeCardUtil getInstance() {
        if (singleton == null) {
            synchronized (MagneticStripeCardUtil.class) {
                if (singleton == null) {
                    singleton = new MagneticStripeCardUtil();
                }
            }
        }
        return singleton;
    }


    public void closeMag() {
        if (mMagneticStripeCardReader != null) {
            mMagneticStripeCardReader.close();
        }
    }


    /**
     * Success passes (maskedPan, hash) and errors pass one int. When SDKManager returns no reader,
     * neither callback is called.
     */
    void initMag(DataCallback readSuccessCallback, DataCallback readErrorCallback) {

        mMagneticStripeCardReader = SDKManager.getMagneticStripeCardReader();

        if (mMagneticStripeCardReader != null) {


            if (mMagneticStripeCardReader.open() >= 0) {

                mMagneticStripeCardReader.listenForCard(60 * 1000, result -> {

                    // Result 0 leads to track parsing. Any other result is forwarded unchanged,
                    // and the reader is not closed on that path.
                    if (result == 0) {

                        // All three tracks are fetched, but only track 2 feeds the result; the
                        // formatted tracks 1 and 3 are discarded.
                        byte[] magneticData1 = mMagneticStripeCardReader.getTrackData(0);
                        byte[] magneticData2 = mMagneticStripeCardReader.getTrackData(1);
                        byte[] magneticData3 = mMagneticStripeCardReader.getTrackData(2);


                        if (magneticData2 == null) {
                            readErrorCallback.onDataInserted(-1000);
                        } else {
                            trackFormat(magneticData1);
                            String strTrack2 = trackFormat(magneticData2);
                            trackFormat(magneticData3);


                            // A track 2 without the ; start and ? end sentinels, or without a
                            // PAN of at least six characters before '=', is reported as -1000.
                            if (strTrack2.startsWith(";") && strTrack2.endsWith("?")) {

                                // replace removes every ; and ?, not just the sentinels. Example:
                                // ";1234561234567890=2512?" becomes "1234561234567890=2512", '='
                                // is at index 16, the pan is "1234561234567890" and the masked
                                // form is "123456-**-7890".
                                strTrack2 = strTrack2.replace(";", "");
                                strTrack2 = strTrack2.replace("?", "");

                                int index = strTrack2.indexOf('=');

                                // index >= 6 guarantees a PAN of six or more characters, so both
                                // substring calls below stay in range.
                                if (index >= 6) {
                                    String pan = strTrack2.substring(0, index);

                                    String maskedPan = pan.substring(0, 6) + "-**-" + pan.substring(pan.length() - 4);
                                    // Only the masked form and the hash leave this method; the
                                    // full PAN is not passed on.
                                    String hashPAN = Tools.getSHA256(pan);

                                    readSuccessCallback.onDataInserted(maskedPan, hashPAN);
                                } else {
                                    readErrorCallback.onDataInserted(-1000);
                                }
                            } else {
                                readErrorCallback.onDataInserted(-1000);
                            }
                        }
                        // Closes the reader after every result-0 path, whether it ended in success
                        // or in -1000.
                        closeMag();
                    } else {
                        readErrorCallback.onDataInserted(result);
                    }

                });
            } else {
                readErrorCallback.onDataInserted(-2000);
            }

        }
    }

    /**
     * Does not parse track data. openSuccessMagnetCallback gets (0, text) once after open and
     * again on a swipe. Errors get (code, name) and close the reader.
     */
    public void swipeCard(DataCallback openSuccessMagnetCallback, DataCallback openErrorMagnetCallback) {

        mMagneticStripeCardReader = SDKManager.getMagneticStripeCardReader();

        if (mMagneticStripeCardReader != null) {


            int ret = mMagneticStripeCardReader.open();

            if (ret >= 0) {

                openSuccessMagnetCallback.onDataInserted(0,
                        "\u0627\u0646\u062a\u0638\u0627\u0631 \u0628\u0631\u0627\u06cc \u06a9\u0634\u06cc\u062f\u0646 \u06a9\u0627\u0631\u062a.");

                mMagneticStripeCardReader.listenForCard(2 * 60 * 1000, result -> {

                    if (result == 0) {
                        openSuccessMagnetCallback.onDataInserted(0,
                                "\u06a9\u0627\u0631\u062a \u06a9\u0634\u06cc\u062f\u0647 \u0634\u062f.");
                    } else {
                        switch (result) {
                            // This code labels -114 as DEVICE_OPENED; unlisted codes are reported
                            // as "ERROR".
                            case -114:
                                openErrorMagnetCallback.onDataInserted(result, "DEVICE_OPENED");
                                break;
                            case SDKManager.DEVICE_USED:
                                openErrorMagnetCallback.onDataInserted(result, "DEVICE_USED");
                                break;
                            case SDKManager.DEVICE_NOT_OPEN:
                                openErrorMagnetCallback.onDataInserted(result, "DEVICE_NOT_OPEN");
                                break;
                            case SDKManager.DEVICE_FORCE_CLOSED:
                                openErrorMagnetCallback.onDataInserted(result, "DEVICE_FORCE_CLOSED");
                                break;
                            case SDKManager.TIMEOUT:
                                openErrorMagnetCallback.onDataInserted(result, "TIMEOUT");
                                break;

                            default:
                                openErrorMagnetCallback.onDataInserted(result, "ERROR");
                                break;
                        }

                        closeMag();
                    }
                });
            } else {
                openErrorMagnetCallback.onDataInserted(ret,
                        "\u062e\u0637\u0627 \u062f\u0631 \u0622\u0645\u0627\u062f\u0647 \u0633\u0627\u0632\u06cc \u06a9\u0627\u0631\u062a\u062e\u0648\u0627\u0646.");

                // Closes after a failed open, after reporting the open code.
                closeMag();
            }
        }
    }


    /**
     * Returns a fixed placeholder for a null track. The placeholder lacks the ; sentinel, though a
     * null track 2 is already handled before this is reached.
     */
    private String trackFormat(byte[] track) {
        if (track == null) {
            return "no track info";
        }
        // new String(byte[]) decodes with the platform default charset.
        return new String(trackTrim(track));
    }

    /**
     * Returns a new array cut after the last non-zero byte; for example, {0x3B, 0x31, 0, 0} gives
     * lastNonZero 1 and a two-byte result.
     */
    private byte[] trackTrim(byte[] track) {
        if (track == null)
            return null;
        int lastNonZero = 0;
        // Trailing zero bytes are cut off. An all-zero track keeps a single byte, because lastNonZero
        // stays 0.
        for (int i = track.length - 1; i >= 0; i--) {
            if (track[i] != 0) {
                lastNonZero = i;
                break;
            }
        }
        byte[] trimmed = new byte[lastNonZero + 1];
        System.arraycopy(track, 0, trimmed, 0, lastNonZero + 1);
        return trimmed;
    }
}

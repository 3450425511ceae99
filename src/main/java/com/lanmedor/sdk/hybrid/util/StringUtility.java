package com.lanmedor.sdk.hybrid.util;

import com.calsadex.android.util.StringUtil;

/**
 * Hex text of card data (ATR, UID, Mifare blocks) for logs and screens.
 */
public class StringUtility {

    /** Upper-case hex of the first len bytes of b (at most all of them), for example "3B8F80". */
    public static String ByteArrayToString(byte[] b, int len) {
        // A len past the end is clamped, so asking for 100 bytes of a 4-byte UID prints all 4.
        return StringUtil.toHexString(b, 0, Math.min(len, b.length), true);
    }

    /** Upper-case hex of all of b, for example a card UID "04A1B2C3". */
    public static String getStringFormat(byte[] b) {
        return ByteArrayToString(b, b.length);
    }
}

package com.calsadex.android.util;

/**
 * Static string helpers.
 */
public class StringUtil {

    /**
     * Hex of b[start] up to b[end - 1], two digits a byte and no separator, for example
     * {0x00, 0x4A} gives "004a" (or "004A" with upper set).
     */
    public static String toHexString(byte[] b, int start, int end, boolean upper) {
        // Capacity is two characters per byte, so start == end gives an empty string.
        StringBuilder sb = new StringBuilder((end - start) * 2);
        for (int i = start; i < end; i++) {
            // Masking with 0xFF stops sign extension, so (byte) 0x80 prints 80, not ffffff80.
            sb.append(String.format(upper ? "%02X" : "%02x", b[i] & 0xFF));
        }
        return sb.toString();
    }
}

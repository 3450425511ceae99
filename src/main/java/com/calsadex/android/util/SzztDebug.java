/*
 * Static logging helpers that prefix every message with a sub-tag under one fixed tag, plus
 * formatters that turn byte arrays and Bundles into readable strings for log output.
 */
package com.calsadex.android.util;

import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

public class SzztDebug {

    public static final String SDK_TAG = "-SDK:";
    public static final String SERVER_TAG = "-SERVER:";

    /**
     * The simple class name is the tag for all five log methods, so filtering on it collects every
     * message sent through them.
     */
    public static final String TAG = SzztDebug.class.getSimpleName();

    /**
     * The message is logged as "Call " + subTag + " : " + msg; for example, subTag "-SDK:" and msg
     * "open" give "Call -SDK: : open".
     */
    public static void i(String subTag, String msg) {
        Log.i(TAG, "Call " + subTag + " : " + msg);
    }

    public static void e(String subTag, String msg) {
        Log.e(TAG, "Call " + subTag + " : " + msg);
    }

    public static void w(String subTag, String msg) {
        Log.w(TAG, "Call " + subTag + " : " + msg);
    }

    public static void v(String subTag, String msg) {
        Log.v(TAG, "Call " + subTag + " : " + msg);
    }

    public static void d(String subTag, String msg) {
        Log.d(TAG, "Call " + subTag + " : " + msg);
    }

    /**
     * Each byte is masked with 0xFF so negative bytes print as 80 to ff, and is padded to two
     * digits; for example, {10, -1} gives " ,0x0a ,0xff". An empty array gives "".
     */
    public static String bytesToHexString(byte[] buffer) {
        String hex = "";

        for (int i = 0; i < buffer.length; i++) {
            String byteHex = Integer.toHexString(buffer[i] & 0xFF);
            if (byteHex.length() == 1) {
                byteHex = "0" + byteHex;
            }
            hex = hex + " ," + "0x" + byteHex;
        }

        return hex;
    }

    /**
     * Lists one "Key=..., content=...\n" line per key using the generic getter, or returns null
     * for a null bundle. An empty bundle returns "".
     */
    public static String printBundleString(Bundle bundle) {
        String log = "";
        if (bundle != null) {
            Iterator it = bundle.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                log += "Key=" + key + ", content=" + bundle.get((String) key) + "\n";
            }

            return log;

        } else {
            return null;
        }
    }

    /**
     * Each value is read with getInt, which yields 0 for keys that hold no int, so non-int entries
     * print as content=0.
     */
    public static String printBundleForInt(Bundle bundle) {
        String log = "";
        if (bundle != null) {
            Iterator it = bundle.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                log += "Key=" + key + ", content=" + bundle.getInt((String) key) + "\n";
            }

            return log;

        } else {
            return null;
        }
    }


}

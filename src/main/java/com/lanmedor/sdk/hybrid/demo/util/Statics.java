package com.lanmedor.sdk.hybrid.demo.util;

/**
 * Values the demo's screens share while the app runs.
 */
public class Statics {

    /**
     * Kept in memory only, so it is back to 70 after the process restarts.
     */
    private static int printQuality = 70;

    public static int getPrintQuality() {
        return printQuality;
    }

    public static void setPrintQuality(int quality) {
        printQuality = quality;
    }
}

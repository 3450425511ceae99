package com.lanmedor.sdk.hybrid.api;

/**
 * The payment host apps that SDKManager.init can detect, in the order it tries them after UNKNOWN.
 */
public enum HostApp {
    /**
     * init tries these in declared order, so reordering the constants changes which host app is
     * found first.
     */
    UNKNOWN, PNA, AIRIK, FANAVA, SEP_IKCC, SEPEHR, SAYAN_CARD, PEC, IKC, NAVACO, PEC_MEHRANA, SEP
}

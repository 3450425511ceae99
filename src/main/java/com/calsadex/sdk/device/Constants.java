package com.calsadex.sdk.device;

/**
 * Values shared by the device classes.
 */
public class Constants {
    /**
     * Wait time meaning "wait without a time limit"; shorter (more negative) waits are rejected.
     */
    public static final int WAIT_INFINITE = -1;
}

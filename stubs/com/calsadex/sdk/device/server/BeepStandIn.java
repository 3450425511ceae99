/*
 * Stand-in for the terminal's beeper (IBeepWrapper, device type 22) of the device service: it counts the time it
 * beeped, and reports whether the power adapter is plugged in (plugAdapter; 1 plugged, 0 on battery).
 */
package com.calsadex.sdk.device.server;

import static com.calsadex.sdk.device.server.DeviceInput.INVALID_ARGUMENT;
import static com.calsadex.sdk.device.server.DeviceInput.OK;

import com.calsadex.sdk.device.aidl.IBeepWrapper;

public class BeepStandIn extends IBeepWrapper.Stub {
    /** Milliseconds beeped so far. */
    public int beeped;
    private boolean plugged = true;

    public void plugAdapter(boolean plugged) {
        this.plugged = plugged;
    }

    @Override
    public int beep(int ms) {
        if (ms <= 0) {
            return INVALID_ARGUMENT;
        }
        beeped += ms;
        return OK;
    }

    @Override
    public int get_adapter_status() {
        return plugged ? 1 : 0;
    }
}

/*
 * Abstract customer display tagged TYPE_DISPLAY, opened on a port string at a bps rate. display is
 * overloaded: either a string with font, alignment, boldness and colour, or a bitmap byte array,
 * optionally placed at an x and y offset.
 */
package com.calsadex.sdk.device.secondarydisplay;

import com.calsadex.sdk.device.Device;

/**
 * Customer-facing secondary display.
 */
public abstract class SecondaryDisplay extends Device {

    public SecondaryDisplay() {
        mType = Device.TYPE_DISPLAY;
    }

    public abstract int open(String port, int bps);

    @Override
    public abstract int close();

    public abstract int setBackgroundColor(int color);

    public abstract int display(String str, int font, int align, boolean isBold, int color);

    public abstract int display(byte[] bitmap, int offsetX, int offsetY);

    public abstract int display(byte[] bitmap);

    public abstract int beep();

    public abstract int resetDisplay();
}

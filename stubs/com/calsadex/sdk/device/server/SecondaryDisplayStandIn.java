/*
 * Stand-in for the terminal's customer-facing secondary display (IDisplayWrapper, device type 20). Opened on a serial
 * port, it keeps what it is told to show (background colour, texts with their style, images at their position), so
 * that a test can read the screen; reset clears it. Every call but open fails (-1) while closed.
 */
package com.calsadex.sdk.device.server;

import com.calsadex.sdk.device.aidl.IDisplayWrapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SecondaryDisplayStandIn extends IDisplayWrapper.Stub {
    /** A text (image null) or an image (text null) on the screen. */
    public static class Shown {
        public String text;
        public int font;
        public int align;
        public boolean bold;
        public int color;
        public byte[] image;
        public int x;
        public int y;
    }

    public final List<Shown> screen = new ArrayList<>();
    public String port;
    public int bps;
    public int background;

    @Override
    public int open(byte[] port, int bps) {
        this.port = new String(port, StandardCharsets.US_ASCII);
        this.bps = bps;
        return 0;
    }

    @Override
    public int close() {
        if (port == null) {
            return -1;
        }
        port = null;
        return 0;
    }

    @Override
    public int setBackgroundColor(int color) {
        if (port == null) {
            return -1;
        }
        background = color;
        return 0;
    }

    /** The text is zero terminated. */
    @Override
    public int showText(byte[] text, int font, int align, boolean bold, int color) {
        int end = 0;
        while (end < text.length && text[end] != 0) {
            end++;
        }
        Shown shown = new Shown();
        shown.text = new String(text, 0, end, StandardCharsets.UTF_8);
        shown.font = font;
        shown.align = align;
        shown.bold = bold;
        shown.color = color;
        return show(shown);
    }

    @Override
    public int showImage(byte[] bitmap, int offsetX, int offsetY) {
        Shown shown = new Shown();
        shown.image = bitmap.clone();
        shown.x = offsetX;
        shown.y = offsetY;
        return show(shown);
    }

    private int show(Shown shown) {
        if (port == null) {
            return -1;
        }
        screen.add(shown);
        return 0;
    }

    @Override
    public int beep() {
        return port == null ? -1 : 0;
    }

    @Override
    public int reset() {
        if (port == null) {
            return -1;
        }
        screen.clear();
        background = 0;
        return 0;
    }
}

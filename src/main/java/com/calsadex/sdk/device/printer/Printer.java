/*
 * Abstract receipt printer tagged TYPE_PRINTER. The int-returning add methods take strings with
 * font size, boldness and optional alignment, images as bytes or as a Bitmap, feeds by value and
 * unit, cuts, barcodes and QR codes, and start takes an IPrinterListener. print takes a raw byte
 * array instead, and setConfig takes a Bundle.
 */
package com.calsadex.sdk.device.printer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.aidl.IPrinterListener;

/**
 * Receipt printer: text, images and paper moves are added first, then start() prints them.
 */
public abstract class Printer extends Device {

    public Printer() {
        mType = Device.TYPE_PRINTER;
    }

    public abstract int open();

    @Override
    public abstract int close();

    public abstract int print(byte[] data);

    @Override
    public abstract int getStatus();

    public abstract int start(IPrinterListener listener);

    public abstract int setConfig(Bundle config);

    public abstract int addStr(String str, int fontSize, boolean isBoldFont);

    public abstract int addStr(String str, int fontSize, boolean isBoldFont, int align);

    public abstract int addImg(byte[] img);

    public abstract int addImg(Bitmap bm);

    public abstract int addFeedPaper(int value, int unit);

    public abstract int addCutPaper();

    public abstract int addBarCode(String barcode);

    public abstract int addQrCode(String qrCode);
}

/*
 * Forwards printer operations to a remote printer service, whose binder the device manager looks
 * up by the inherited type value, and turns failures into return codes. A null argument returns
 * -102 without calling the service. Any exception from the service returns -1 after its stack
 * trace is printed. open and close keep the inherited force-closed flag, which getStatus checks
 * first, so a closed printer reports STATUS_CLOSED without asking the service. The add methods
 * hand text, images, codes, paper feed and cuts to the service, and start passes a listener to it.
 */
package com.calsadex.sdk.device.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;

import com.calsadex.sdk.device.aidl.IPrinter;
import com.calsadex.sdk.device.aidl.IPrinterListener;
import com.calsadex.sdk.device.printer.Printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PrinterImpl extends Printer {
    private String TAG = "CPos" + PrinterImpl.class.getSimpleName();

    private IPrinter mIPrinter = null;
    private DeviceManagerImpl mHolder;

    public PrinterImpl(DeviceManagerImpl holder) {
        mHolder = holder;
        // The binder is fetched once, here. If the lookup gives null, asInterface gives null, and
        // each later call fails with a NullPointerException. That exception is caught like any
        // other, so the method returns -1, or 240 for getStatus.
        this.mIPrinter = IPrinter.Stub.asInterface(holder.getDeviceBinderByType(mType));
    }

    @Override
    public int open() {
        try {
            // The flag is cleared before the remote call, so getStatus asks the service again even
            // when this open fails.
            mbForceClosed = false;
            return mIPrinter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int close() {
        try {
            // The flag is set before the remote call, so getStatus reports closed even if the
            // remote close throws.
            mbForceClosed = true;
            return mIPrinter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int print(byte[] data) {
        if (data == null)
            return -102;

        try {
            return mIPrinter.printData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int getStatus() {
        if (mbForceClosed)
            return STATUS_CLOSED;

        try {
            return mIPrinter.queryStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed status query returns 240, not -1, so it stays within the status values the
        // caller compares against.
        return 240;
    }

    @Override
    public int start(IPrinterListener listener) {
        try {
            return mIPrinter.start(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int setConfig(Bundle pConfig) {
        if (pConfig == null)
            return -102;

        try {
            return mIPrinter.setConfig2(pConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int addStr(String str, int fontSize, boolean isBoldFont) {
        if (str == null)
            return -102;
        try {

            // The text is sent as GBK bytes and the bold flag as 1 or 0. An unsupported encoding
            // throws, which is caught and returns -1.
            return mIPrinter.addStr(str.getBytes("gbk"), fontSize, isBoldFont ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int addImg(byte[] img) {
        if (img == null)
            return -102;

        try {
            return mIPrinter.addImg(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int addFeedPaper(int value, int unit) {
        try {
            // Value and unit pass unchanged to the service's addGoPaper.
            return mIPrinter.addGoPaper(value, unit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int addCutPaper() {
        try {
            return mIPrinter.addCutPaper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }

    @Override
    public int addBarCode(String barcode) {
        if (barcode == null)
            return -102;

        try {
            return mIPrinter.addBarCode(barcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int addQrCode(String qrCode) {
        if (qrCode == null)
            return -102;

        try {
            return mIPrinter.addQrCode(qrCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int addStr(String str, int fontSize, boolean isBoldFont, int align) {
        if (str == null)
            return -102;
        try {
            // Alignment goes first, as an "align" entry in a config bundle. The result of
            // setConfig2 is ignored, so only the addStr result decides the return value.
            Bundle bundle = new Bundle();
            bundle.putInt("align", align);
            mIPrinter.setConfig2(bundle);
            return mIPrinter.addStr(str.getBytes("gbk"), fontSize, isBoldFont ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int addImg(Bitmap bm) {
        if (bm == null)
            return -102;

        try {

            // One fixed path is used, so each call overwrites the image left by the previous call.
            File file = new File("/sdcard/.print.bmp");
            if (!file.exists())
                file.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();


            Log.e("resizeImage", "resizeImage-->" + bm.getWidth() + "--->" + bm.getHeight());
            // The bitmap is compressed at quality 100 into memory first, then written to the file
            // in one write.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bos.toByteArray());
            } finally {
                // The stream must be closed, even when the write fails, before the path is handed
                // over, or the service may read a partly written file.
                fos.close();
            }

            // the printer service reads the image from the file path
            return mIPrinter.addImg(file.getPath().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    private Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = copy.getWidth();
        int height = copy.getHeight();

        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(copy, 0, 0, width,
                height, matrix, true);
    }
}

/*
 * Stand-in for the terminal's receipt printer (IPrinter, device type 2) of the device service. It lays what it is given
 * (text, images from the bytes or the file path given, barcodes and QR codes drawn as plain boxes of the data's bits,
 * paper feeds, cuts) in order on a 384-dot roll, and on start (or printData) writes that receipt as one PNG image into
 * the folder named by the system property printer.output (default target/printer). A test can set its status
 * (SDKManager's codes: 0 no paper, 1 OK, ...); it prints only when that is 1.
 */
package com.calsadex.sdk.device.server;

import static com.calsadex.sdk.device.server.DeviceInput.INVALID_ARGUMENT;
import static com.calsadex.sdk.device.server.DeviceInput.NOT_OPEN;
import static com.calsadex.sdk.device.server.DeviceInput.OK;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IPrinter;
import com.calsadex.sdk.device.aidl.IPrinterListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PrinterStandIn extends IPrinter.Stub {
    public static final int WIDTH = 384;
    /** A paper feed unit 0 counts lines of this many dots (other units count dots). */
    public static final int LINE = 24;
    /** What a job that cannot print gets (returned by printData, notified by start): this minus the status. */
    public static final int CANNOT_PRINT = -0x100;

    private final List<Bitmap> job = new ArrayList<>();
    private boolean open;
    private int status = 1;
    private int align;
    private int density = 100;
    private int printed;
    /** The receipt written last. */
    public File receipt;

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int open() {
        open = true;
        return OK;
    }

    @Override
    public int close() {
        open = false;
        job.clear();
        return OK;
    }

    @Override
    public int queryStatus() {
        return status;
    }

    /** "align": 0 left, 1 centre, 2 right (text, images, codes added after); "density": ink in percent. */
    @Override
    public int setConfig2(Bundle config) {
        align = config.getInt("align", align);
        density = Math.max(0, Math.min(100, config.getInt("density", density)));
        return OK;
    }

    /** GBK text, fontSize dots high (LINE when not given), wrapped at the roll's edge. */
    @Override
    public int addStr(byte[] text, int fontSize, int bold) {
        if (!open) {
            return NOT_OPEN;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize > 0 ? fontSize : LINE);
        paint.setFakeBoldText(bold != 0);
        List<String> lines = new ArrayList<>();
        for (String line : new String(text, Charset.forName("GBK")).split("\n", -1)) {
            do {
                int n = Math.max(1, paint.breakText(line, true, WIDTH, null));
                lines.add(line.substring(0, Math.min(n, line.length())));
                line = line.substring(Math.min(n, line.length()));
            } while (!line.isEmpty());
        }
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int height = metrics.descent - metrics.ascent;
        Canvas canvas = new Canvas(strip(height * lines.size()));
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            canvas.drawText(line, x(paint.measureText(line)), i * height - metrics.ascent, paint);
        }
        return OK;
    }

    /** The image's bytes (JPEG, PNG, BMP), or the path of its file; wider images are scaled to the roll. */
    @Override
    public int addImg(byte[] image) throws RemoteException {
        if (!open) {
            return NOT_OPEN;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        File file = bitmap == null ? new File(new String(image)) : null;
        if (file != null && file.isFile()) {
            try {
                byte[] read = Files.readAllBytes(file.toPath());
                bitmap = BitmapFactory.decodeByteArray(read, 0, read.length);
            } catch (IOException e) {
                throw new RemoteException(e.getMessage());
            }
        }
        if (bitmap == null) {
            return INVALID_ARGUMENT;
        }
        if (bitmap.getWidth() > WIDTH) {
            bitmap = Bitmap.createScaledBitmap(bitmap, WIDTH, bitmap.getHeight() * WIDTH / bitmap.getWidth(), true);
        }
        new Canvas(strip(bitmap.getHeight())).drawBitmap(bitmap, x(bitmap.getWidth()), 0, null);
        return OK;
    }

    @Override
    public int addGoPaper(int value, int unit) {
        if (!open) {
            return NOT_OPEN;
        }
        strip(unit == 0 ? value * LINE : value);
        return OK;
    }

    /** A dashed line across the roll. */
    @Override
    public int addCutPaper() {
        if (!open) {
            return NOT_OPEN;
        }
        Canvas canvas = new Canvas(strip(LINE));
        for (int x = 0; x < WIDTH; x += 12) {
            canvas.drawRect(x, LINE / 2f - 1, x + 6, LINE / 2f + 1, new Paint());
        }
        return OK;
    }

    /** One bar (2 dots, narrower when long) per bit of the data, between guard bars, with the data under it. */
    @Override
    public int addBarCode(String barcode) {
        if (!open) {
            return NOT_OPEN;
        }
        byte[] data = barcode.getBytes();
        int bars = data.length * 8 + 4;
        int module = Math.max(1, Math.min(2, WIDTH / bars));
        Canvas canvas = new Canvas(strip(3 * LINE));
        float left = x(bars * module);
        for (int i = 0; i < bars; i++) {
            if (i == 0 || i == bars - 1 || i >= 2 && i < bars - 2 && bit(data, i - 2)) {
                canvas.drawRect(left + i * module, 0, left + (i + 1) * module, 3 * LINE, new Paint());
            }
        }
        return addStr(barcode.getBytes(Charset.forName("GBK")), LINE, 0);
    }

    /** A square of cells, one per bit of the data, around the three corner boxes of a QR code; the data under it. */
    @Override
    public int addQrCode(String qrCode) {
        if (!open) {
            return NOT_OPEN;
        }
        byte[] data = qrCode.getBytes();
        int side = 21;
        while (side * side - 3 * 64 < data.length * 8) {
            side += 4;
        }
        int cell = Math.max(1, 8 * LINE / side);
        Canvas canvas = new Canvas(strip(side * cell));
        float left = x(side * cell);
        int next = 0;
        for (int row = 0; row < side; row++) {
            for (int column = 0; column < side; column++) {
                boolean dark;
                if ((row < 8 || column < 8) && (row < 8 || row >= side - 8) && (column < 8 || column >= side - 8)) {
                    int r = row < 8 ? row : row - (side - 7);
                    int c = column < 8 ? column : column - (side - 7);
                    dark = r >= 0 && c >= 0 && r < 7 && c < 7 && Math.max(Math.abs(r - 3), Math.abs(c - 3)) != 2;
                } else {
                    dark = next < data.length * 8 && bit(data, next++);
                }
                if (dark) {
                    canvas.drawRect(left + column * cell, row * cell, left + (column + 1) * cell, (row + 1) * cell,
                            new Paint());
                }
            }
        }
        return addStr(qrCode.getBytes(Charset.forName("GBK")), LINE, 0);
    }

    private static boolean bit(byte[] data, int i) {
        return (data[i / 8] >> (7 - i % 8) & 1) != 0;
    }

    @Override
    public int start(IPrinterListener listener) throws RemoteException {
        if (!open) {
            return NOT_OPEN;
        }
        listener.PrinterNotify(print());
        return OK;
    }

    @Override
    public int printData(byte[] data) {
        if (!open) {
            return NOT_OPEN;
        }
        addStr(data, LINE, 0);
        return print();
    }

    /** Lays the job's strips one under the other, inked by the density, into a PNG file; the job is then done. */
    private int print() {
        if (status != 1) {
            job.clear();
            return CANNOT_PRINT - status;
        }
        int height = 0;
        for (Bitmap strip : job) {
            height += strip.getHeight();
        }
        Bitmap paper = Bitmap.createBitmap(WIDTH, Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(paper);
        canvas.drawColor(Color.WHITE);
        float ink = density / 100f;
        float paperShade = 255 * (1 - ink);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                ink, 0, 0, 0, paperShade, 0, ink, 0, 0, paperShade, 0, 0, ink, 0, paperShade, 0, 0, 0, 1, 0})));
        int y = 0;
        for (Bitmap strip : job) {
            canvas.drawBitmap(strip, 0, y, paint);
            y += strip.getHeight();
        }
        job.clear();
        File folder = new File(System.getProperty("printer.output", "target/printer"));
        File file = new File(folder, "receipt-" + ++printed + ".png");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            paper.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return -1;
        }
        receipt = file;
        return OK;
    }

    /** A white strip of the roll, added to the job. */
    private Bitmap strip(int height) {
        Bitmap strip = Bitmap.createBitmap(WIDTH, Math.max(1, height), Bitmap.Config.ARGB_8888);
        strip.eraseColor(Color.WHITE);
        job.add(strip);
        return strip;
    }

    /** Where something this wide starts on the roll, by the alignment. */
    private float x(float width) {
        return align == 1 ? (WIDTH - width) / 2 : align == 2 ? WIDTH - width : 0;
    }
}

/*
 * Drives the printer from DeviceManager against PrinterStandIn, which renders each printed job
 * into a PNG receipt file that the tests decode and inspect pixel by pixel. A job is built with
 * the add calls and printed by start, which notifies an IPrinterListener; print outputs raw data
 * at once under the settings given to setConfig. The helpers find where a colour first appears
 * down the receipt's middle column and count dark pixels in a rectangle, so layout is checked by
 * region rather than by exact pixels. Out of paper, null arguments and a closed printer are
 * covered too.
 */
package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.aidl.IPrinterListener;
import com.calsadex.sdk.device.printer.Printer;
import com.calsadex.sdk.device.server.PrinterStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the receipt's real pixels
public class PrinterImplTest {
    private final Printer printer = DeviceManager.getInstance().getPrinter();
    private final PrinterStandIn device = TerminalApplication.deviceService().device(Device.TYPE_PRINTER);
    private final List<Integer> notified = new ArrayList<>();
    private final IPrinterListener listener = new IPrinterListener.Stub() {
        @Override
        public void PrinterNotify(int retCode) {
            notified.add(retCode);
        }
    };

    private static Bitmap solid(int color) {
        // Each solid image is 100 by 40 pixels, which sets the 40-row minimum between the red and
        // blue rows checked below.
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private Bitmap receipt() throws IOException {
        byte[] png = Files.readAllBytes(device.receipt.toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** Dark pixels in the rectangle. */
    private static int ink(Bitmap receipt, int top, int bottom, int left, int right) {
        // A pixel counts as dark only when its red, green and blue are all below 128.
        int dark = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int pixel = receipt.getPixel(x, y);
                dark += Color.red(pixel) < 128 && Color.green(pixel) < 128 && Color.blue(pixel) < 128 ? 1 : 0;
            }
        }
        return dark;
    }

    private static int firstRow(Bitmap receipt, int color) {
        for (int y = 0; y < receipt.getHeight(); y++) {
            // Column 192 is the middle of the 0 to 384 range the ink checks use.
            int pixel = receipt.getPixel(192, y);
            // Green is ignored: pure red differs from white by 255 in blue and from blue by 510 in
            // total, so only the wanted colour falls under 60.
            if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.blue(pixel) - Color.blue(color)) < 60) {
                return y;
            }
        }
        // The result is -1 when the colour never appears in that column.
        return -1;
    }

    @Test
    public void startPrintsTheJobInOrderAsOneImage() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        solid(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(0, printer.open());
        assertEquals(0, printer.addStr("TOTAL 12000", 24, true, 1));
        assertEquals(0, printer.addImg(solid(Color.RED))); // handed over as a JPEG file
        assertEquals(0, printer.addImg(png.toByteArray()));
        assertEquals(0, printer.addBarCode("6037991234"));
        assertEquals(0, printer.addQrCode("https://pay.example/r/42"));
        assertEquals(0, printer.addFeedPaper(1, 0));
        assertEquals(0, printer.addCutPaper());
        assertEquals(0, printer.start(listener));

        // The listener had been called once, with 0, by the time start returned.
        assertEquals(List.of(0), notified);
        assertEquals(1, printer.getStatus());
        Bitmap receipt = receipt();
        int h = receipt.getHeight();
        int red = firstRow(receipt, Color.RED);
        int blue = firstRow(receipt, Color.BLUE);
        assertEquals(PrinterStandIn.WIDTH, receipt.getWidth());
        // The blue PNG image follows the 40-row red one.
        assertTrue(red > 0 && blue >= red + 40);
        assertEquals(0, ink(receipt, 0, red, 0, 96)); // centred text
        // The title's ink lies in the middle band, columns 96 to 288.
        assertTrue(ink(receipt, 0, red, 96, 288) > 0);
        assertTrue(ink(receipt, blue + 40, h - 48, 0, 384) > 0); // the codes
        assertEquals(0, ink(receipt, h - 48, h - 24, 0, 384)); // fed paper
        assertTrue(ink(receipt, h - 24, h, 0, 384) > 0); // the cut
    }

    @Test
    public void printPrintsTheDataAtOnceInkedByTheDensity() throws IOException {
        Bundle config = new Bundle();
        // A density of 30 is expected to give grey rather than black ink.
        config.putInt("density", 30);
        printer.open();
        assertEquals(0, printer.setConfig(config));
        assertEquals(0, printer.print("PAID".getBytes()));

        Bitmap receipt = receipt();
        int darkest = 255;
        for (int y = 0; y < receipt.getHeight(); y++) {
            for (int x = 0; x < 100; x++) {
                darkest = Math.min(darkest, Color.red(receipt.getPixel(x, y)));
            }
        }
        // The darkest red channel within the first 100 columns stays between 170 and 200, so the
        // text is grey, not black.
        assertTrue(darkest >= 170 && darkest < 200);
    }

    @Test
    public void aPrinterOutOfPaperNotifiesAnErrorAndReportsItsStatus() {
        // Status 0 is the out-of-paper state that getStatus reports below.
        device.setStatus(0);
        printer.open();
        printer.addStr("X", 24, false);
        assertEquals(0, printer.start(listener));
        assertTrue(notified.get(0) < 0);
        assertEquals(0, printer.getStatus());
        assertTrue(printer.print("X".getBytes()) < 0);
        // A failed job writes no receipt file.
        assertNull(device.receipt);
    }

    @Test
    public void nullArgumentsAndAClosedPrinterAreRefused() {
        printer.open();
        // Each null argument is refused with -102.
        assertEquals(-102, printer.print(null));
        assertEquals(-102, printer.setConfig(null));
        assertEquals(-102, printer.addStr(null, 24, false));
        assertEquals(-102, printer.addStr(null, 24, false, 0));
        assertEquals(-102, printer.addImg((byte[]) null));
        assertEquals(-102, printer.addImg((Bitmap) null));
        assertEquals(-102, printer.addBarCode(null));
        assertEquals(-102, printer.addQrCode(null));

        assertEquals(0, printer.close());
        // A closed printer reports status 242 and answers calls with -112.
        assertEquals(242, printer.getStatus());
        assertEquals(-112, printer.addStr("X", 24, false));
        assertEquals(-112, printer.start(listener));
        // start on a closed printer returns -112 without notifying the listener.
        assertTrue(notified.isEmpty());
        printer.open();
        // Reopening restores status 1.
        assertEquals(1, printer.getStatus());
    }
}

/*
 * Tests SDKManager.print and printBitmap by looking at the images the printer leaves as PNG files.
 * Each test starts a print, then calls printed, which steps the main looper in 400 ms slices and
 * decodes every new receipt file into the receipts list, in order. Assertions then check how many
 * receipts there are, their heights, and sample pixel rows: the watermark header and footer around
 * the content, strips of a tall bitmap, and the dialogs shown for printer errors. The end callback
 * is recorded in sdk, so its count shows whether a print finished.
 */
package com.lanmedor.sdk.hybrid.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.server.PrinterStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;
import com.lanmedor.sdk.hybrid.rahyab.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the receipts' real pixels
public class SDKManagerPrintTest {
    private final HybridSdk sdk = new HybridSdk();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PrinterStandIn printer = TerminalApplication.deviceService().device(Device.TYPE_PRINTER);
    private final List<Bitmap> receipts = new ArrayList<>();
    /** A receipt's body: a black band 40 dots high. */
    private final PrintableData band = new PrintableData() {
        @Override
        public View toView(Context context) {
            View view = new View(context);
            view.setMinimumHeight(40);
            view.setBackgroundColor(Color.BLACK);
            return view;
        }

        @Override
        public int getHeight() {
            return 0;
        }
    };

    @Before
    public void init() throws InterruptedException {
        HybridSdk.init();
    }

    /**
     * The last receipt file collected; it is compared by reference, so each new File object the
     * printer sets is decoded once.
     */
    private File seen;

    /** Lets the printer and the SDK's delays run; collects the receipts printed meanwhile. */
    private void printed() throws IOException {
        // Thirty rounds of 400 ms give the looper 12 seconds, and the receipt is checked before
        // each slice.
        for (int round = 0; round < 30; round++) {
            if (printer.receipt != seen) {
                seen = printer.receipt;
                byte[] png = Files.readAllBytes(seen.toPath());
                receipts.add(BitmapFactory.decodeByteArray(png, 0, png.length));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    /**
     * The first row whose leftmost pixel has red below 128, or -1 if there is none; on a plain
     * receipt this is the top of the black band.
     */
    private static int firstDarkRow(Bitmap receipt) {
        for (int y = 0; y < receipt.getHeight(); y++) {
            if (Color.red(receipt.getPixel(0, y)) < 128) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void aReceiptPrintsAsOneImageBetweenItsWatermarks() throws IOException {
        // printed runs after each print so the three receipts land in the list in the order
        // printed.
        SDKManager.print(activity, band, 100, WaterMarkLanguage.ENGLISH, true, sdk.data("end"));
        printed();
        SDKManager.print(activity, band, 100, WaterMarkLanguage.PERSIAN, true, sdk.data("end"));
        printed();
        SDKManager.print(activity, band, 100, WaterMarkLanguage.PERSIAN, false, sdk.data("end"));
        printed();

        assertEquals(3, receipts.size());
        assertEquals(3, sdk.calls.size());
        Bitmap english = receipts.get(0), persian = receipts.get(1), noFooter = receipts.get(2);
        int bandEn = firstDarkRow(english), bandFa = firstDarkRow(persian);
        // Ink above the band and below its end shows the header and footer watermarks on the
        // English receipt.
        assertTrue(ink(english, 0, bandEn) && ink(english, bandEn + 40, english.getHeight()));
        // The English and Persian watermark headers must differ.
        assertNotEquals(rows(english, 0, bandEn), rows(persian, 0, bandFa));
        // Without a footer the receipt ends with the band; for example, a band starting at row 120
        // gives a height of 160.
        assertEquals(bandFa + 40, noFooter.getHeight());
        // Up to the end of the band, the receipt without a footer matches the Persian one pixel
        // for pixel.
        assertEquals(rows(persian, 0, bandFa + 40), rows(noFooter, 0, bandFa + 40));
    }

    /** Whether a row between top and bottom has a grey or dark pixel. */
    private static boolean ink(Bitmap bitmap, int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.red(bitmap.getPixel(x, y)) < 200) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Samples every other column of each row, enough to tell two images apart while keeping the
     * lists short.
     */
    private static List<Integer> rows(Bitmap bitmap, int top, int bottom) {
        List<Integer> pixels = new ArrayList<>();
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                pixels.add(bitmap.getPixel(x, y));
            }
        }
        return pixels;
    }

    @Test
    public void outOfPaperShowsTheMessageAndConfirmPrintsAgain() throws IOException {
        // While there is no paper, the print shows the message dialog, makes no receipt and does
        // not call end.
        printer.setStatus(SDKManager.STATUS_NO_PAPER);
        SDKManager.print(activity, band, 100, WaterMarkLanguage.ENGLISH, true, sdk.data("end"));
        printed();
        AnnounceDialog dialog = (AnnounceDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.body_txt)).getText().toString().startsWith("کاغذ پرینتر تمام شده است."));
        assertEquals(0, receipts.size());

        printer.setStatus(SDKManager.STATUS_OK);
        // Confirming once paper is back prints the receipt once and calls end once.
        dialog.findViewById(R.id.dialog_confirm_button).performClick();
        printed();
        assertEquals(1, receipts.size());
        assertEquals(1, sdk.calls.size());
    }

    @Test
    public void aBitmapOutOfPaperPrintsFromItsStartWhenConfirmed() throws IOException {
        printer.setStatus(SDKManager.STATUS_NO_PAPER);
        Bitmap bitmap = Bitmap.createBitmap(384, 100, Bitmap.Config.ARGB_8888);
        // Uses the second print call, printBitmap, with the bitmap 100 rows high and with no
        // footer, to test the retry for bitmaps.
        SDKManager.printBitmap(activity, bitmap, false, 100, WaterMarkLanguage.ENGLISH, false, sdk.data("bitmap end"));
        printed();
        assertEquals(0, receipts.size());

        printer.setStatus(SDKManager.STATUS_OK);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button).performClick();
        printed();
        // Receipt 0 is the header, so receipt 1 holding all 100 rows shows that the retry started
        // over from the bitmap's first row.
        assertEquals(List.of(100), heights(1, 2)); // after the header
        assertEquals(List.of(List.of("bitmap end")), sdk.calls);
    }

    @Test
    public void aPrinterErrorIsToldByTheStatusItLeaves() throws IOException {
        // Each status is paired with the start of the message its dialog must show.
        int[] statuses = {SDKManager.STATUS_OVERHEAT, SDKManager.STATUS_HARDERR};
        String[] messages = {"بخاطر حرارت بالای ایجاد شده", "خطا در هنگام پرینت (خطا 2، -258)"};
        for (int i = 0; i < statuses.length; i++) {
            printer.setStatus(statuses[i]);
            SDKManager.print(activity, band, 100, WaterMarkLanguage.ENGLISH, true, sdk.data("end"));
            printed();
            TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.body_txt);
            assertTrue(body.getText().toString(), body.getText().toString().startsWith(messages[i]));
        }
        // Neither error ever reaches the end callback.
        assertEquals(0, sdk.calls.size());
    }

    @Test
    public void aTallBitmapIsPrintedInStripsBetweenTheReportsHeaderAndFooter() throws IOException {
        Bitmap tall = Bitmap.createBitmap(384, 1234, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.BLACK);
        SDKManager.printBitmap(activity, tall, false, 100, WaterMarkLanguage.PERSIAN, true, sdk.data("end"));
        printed();
        // The 1234 rows print as strips of 500, 500 and 234 (500 + 500 + 234 = 1234), which makes
        // five receipts with the header and the footer.
        assertEquals(List.of(500, 500, 234), heights(1, 4));
        assertEquals(1, sdk.calls.size());
        assertEquals(5, receipts.size());
        assertTrue(ink(receipts.get(0), 0, receipts.get(0).getHeight())); // the header's watermark
        assertTrue(ink(receipts.get(4), 0, receipts.get(4).getHeight())); // the footer's
    }

    @Test
    public void aNewerFrameworkPrintsTheBitmapWholeUnlessThePrintersLifespanIsSpared() throws IOException {
        // The settings key is spelled as the SDK reads it, and this version changes how
        // printBitmap handles the bitmap.
        TerminalApplication.systemService().settings.put("termianl_os_version", "V1.6.4.68");
        Bitmap tall = Bitmap.createBitmap(200, 1234, Bitmap.Config.ARGB_8888); // scaled to the roll's 384 dots
        SDKManager.printBitmap(activity, tall, false, 100, WaterMarkLanguage.ENGLISH, false, sdk.data("end"));
        printed();
        // With false as its second argument, printBitmap prints the bitmap as one receipt of 1234
        // rows after the header.
        assertEquals(List.of(1234), heights(1, 2));
        assertEquals(2, receipts.size()); // header, bitmap, no footer
        SDKManager.printBitmap(activity, tall, true, 100, WaterMarkLanguage.ENGLISH, false, sdk.data("end"));
        printed();
        // With true, the same bitmap is split again into 500, 500 and 234; receipt 2 is this
        // print's header.
        assertEquals(List.of(500, 500, 234), heights(3, 6));
        assertEquals(2, sdk.calls.size());
    }

    /**
     * Heights of receipts from index from up to, but not including, to, following subList.
     */
    private List<Integer> heights(int from, int to) {
        List<Integer> heights = new ArrayList<>();
        for (Bitmap receipt : receipts.subList(from, to)) {
            heights.add(receipt.getHeight());
        }
        return heights;
    }
}

/*
 * Tests that SDKManager's device calls reach the terminal's printer, contactless and magnetic
 * stripe card readers, barcode scanner and TMS channel, and that their results come back through
 * DataCallbacks. Most tests first start the SDK afresh with HybridSdk.init, then act on the device
 * from the test's side (presenting a card, swiping, queuing a code, pushing a message) and wait
 * for the callback with awaitCall or TerminalApplication.settle, because callbacks arrive from
 * other threads. The sdk field records each callback as its name followed by its values, so each
 * assertion compares whole lists.
 */
package com.lanmedor.sdk.hybrid.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.calsadex.ops.tms.TmsManager;
import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.server.BarcodeStandIn;
import com.calsadex.sdk.device.server.ContactlessCardReaderStandIn;
import com.calsadex.sdk.device.server.ContactlessCardReaderStandIn.Card;
import com.calsadex.sdk.device.server.MagStripeCardReaderStandIn;
import com.calsadex.sdk.device.server.PrinterStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;
import com.calsadex.tms.server.gz.ChannelService;
import com.lanmedor.sdk.hybrid.rahyab.R;
import com.lanmedor.sdk.hybrid.util.DeviceTransManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerDevicesTest {
    /**
     * TRACK2 puts PAN between a leading ';' and an '=' that starts the rest of the track, ending
     * in '?'; the reader screen test expects the PAN's first six and last four digits back in its
     * masked form.
     */
    private static final String PAN = "6037991234567890", TRACK2 = ";" + PAN + "=25121010000012345678?";
    /**
     * Six bytes of 0xFF (-1 as a signed byte), used as both keys of sector 1 of the presented card
     * and again to verify that sector.
     */
    private static final byte[] KEY_A = {-1, -1, -1, -1, -1, -1};
    /**
     * getContactlessCardUID is expected to give these four bytes back as upper-case hex,
     * "DEADBEEF".
     */
    private static final byte[] UID = {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so calls starts empty in every test.
     */
    private final HybridSdk sdk = new HybridSdk();

    /**
     * The type parameter is inferred from the variable the result is assigned to, so each caller
     * gets its specific device class without writing a cast.
     */
    private static <T> T device(int type) {
        return TerminalApplication.deviceService().device(type);
    }

    /**
     * A 16-byte Mifare block with every byte set to fill; for example, block(0x11) is sixteen
     * bytes of 0x11.
     */
    private static byte[] block(int fill) {
        byte[] block = new byte[16];
        Arrays.fill(block, (byte) fill);
        return block;
    }

    @Test
    public void initFindsNoSignedHostAppAndCreatesTheUtilitiesOnceTheServiceConnects() throws Exception {
        // With no signed host app installed, init answers HostApp.UNKNOWN and still readies
        // TmsManager.
        assertEquals(HostApp.UNKNOWN, HybridSdk.init());
        assertTrue(TmsManager.isReady());
        PrinterStandIn printer = device(Device.TYPE_PRINTER);
        printer.setStatus(SDKManager.STATUS_PAPERJAM);
        assertEquals(SDKManager.STATUS_PAPERJAM, SDKManager.getPrinterStatus());
        // After closePrinter, the printer seen through DeviceTransManager reports 242, and
        // getPrinterStatus then gives the jam again, so getPrinterStatus works even on a printer
        // closed before it.
        SDKManager.closePrinter();
        assertEquals(242, DeviceTransManager.getInstance(app).getPrinter().getStatus());
        assertEquals(SDKManager.STATUS_PAPERJAM, SDKManager.getPrinterStatus()); // opened again
    }

    @Test
    public void aMifareCardIsReadAndWrittenOnceTheReaderSeesIt() throws Exception {
        HybridSdk.init();
        ContactlessCardReaderStandIn reader = device(Device.TYPE_CONTACTLESSCARDREADER);
        SDKManager.initContactlessCardReader(sdk.data("open"), sdk.data("read"), sdk.data("error"));
        // The open callback runs within initContactlessCardReader itself, so it is already
        // recorded, and alone, before any card is presented.
        assertEquals(List.of(List.of("open")), sdk.calls);
        // Sector 1 of the card takes KEY_A as both keys and holds blocks filled with 0x11; the
        // read callback that follows carries no values.
        reader.presentCard(new Card(2, 0x08, 0x04, 0x00, UID).sector(1, KEY_A, KEY_A, block(0x11)));
        assertEquals(List.of("read"), sdk.awaitCall("read"));

        assertEquals("DEADBEEF", SDKManager.getContactlessCardUID());
        assertEquals(0, SDKManager.verifyPinMifare(1, 0x60, KEY_A));
        byte[] read = new byte[16];
        // readMifare answers the number of bytes it copied into the buffer, 16 for one block.
        assertEquals(16, SDKManager.readMifare(1, 0, read));
        assertArrayEquals(block(0x11), read);
        // Block 1 is written with 0x22 bytes and read back into the same buffer to show that the
        // write reached the card.
        assertEquals(0, SDKManager.writeMifare(1, 1, block(0x22)));
        SDKManager.readMifare(1, 1, read);
        assertArrayEquals(block(0x22), read);
        assertEquals(240, SDKManager.getContactlessCardReaderStatus());
        SDKManager.closeContactlessCardReader();
        // The reader status is compared with 240 while open and with 242 after
        // closeContactlessCardReader.
        assertEquals(242, SDKManager.getContactlessCardReaderStatus());
    }

    @Test
    public void aReaderClosedWhileWaitingGivesItsCodeToTheErrorCallback() throws Exception {
        HybridSdk.init();
        SDKManager.initContactlessCardReader(sdk.data("open"), sdk.data("read"), sdk.data("error"));
        // Closing straight after opening leaves the reader waiting for a card, so the wait ends
        // with the error callback instead of read.
        SDKManager.closeContactlessCardReader();
        assertEquals(List.of("error", SDKManager.DEVICE_FORCE_CLOSED), sdk.awaitCall("error"));
    }

    @Test
    public void swipCardTellsTheWaitAndTheSwipeAndNamesTheReadersError() throws Exception {
        HybridSdk.init();
        MagStripeCardReaderStandIn reader = device(Device.TYPE_MAGSTRIPECARDREADER);
        SDKManager.swipCard(sdk.data("swipe"), sdk.data("error"));
        // The first argument is -1 here, while the reader screen test passes 1 for a track 2 read
        // with a wrong LRC.
        reader.swipe(-1, null, TRACK2, null);
        TerminalApplication.settle(() -> sdk.calls.size() == 2);
        assertEquals(2, sdk.calls.size());
        // Both recorded calls carry 0 as their first value.
        assertEquals(Arrays.asList(0, 0), Arrays.asList(sdk.calls.get(0).get(1), sdk.calls.get(1).get(1)));

        SDKManager.swipCard(sdk.data("swipe"), sdk.data("error"));
        // Closing the reader through MagneticStripeCardUtil while swipCard waits gives the error
        // callback both the code and its name as a string.
        MagneticStripeCardUtil.getInstance().closeMag();
        assertEquals(List.of("error", SDKManager.DEVICE_FORCE_CLOSED, "DEVICE_FORCE_CLOSED"), sdk.awaitCall("error"));
    }

    @Test
    public void theReaderScreenGivesTheMaskedPanAndItsHashAndAsksForAnotherSwipeAfterABadOne() throws Exception {
        List<DataSource> sounds = new ArrayList<>();
        // The provider records every source the SDK's media player is set to and returns a
        // MediaInfo so that the player can go on to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        HybridSdk.init();
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        MagStripeCardReaderStandIn reader = device(Device.TYPE_MAGSTRIPECARDREADER);
        SDKManager.openMagneticStripeCardReader(shop, sdk.data("read"), sdk.data("fail"));
        // The reader screen is built from the intent that the shop activity started, so it
        // receives whatever openMagneticStripeCardReader put in that intent.
        ActivityController<MagneticCardReaderActivity> screen =
                Robolectric.buildActivity(MagneticCardReaderActivity.class, shadowOf(shop).getNextStartedActivity()).setup();

        reader.swipe(1, null, TRACK2, null); // track 2 read with a wrong LRC
        TerminalApplication.settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        // After the bad swipe, only the failure sound has played.
        assertEquals(List.of(sound(R.raw.sound_failure)), sounds);
        retry.findViewById(R.id.dialog_confirm_button).performClick();
        assertFalse(retry.isShowing());

        reader.swipe(-1, null, TRACK2, null);
        // The read callback receives the PAN masked as its first six and last four digits around
        // "-**-", followed by a 64-hex-digit hash.
        assertEquals(List.of("read", "603799-**-7890", "f0b80e31909f3e2a4759e2e3ec5b6f43a99563ae22bba4ca61c8b74e32bffef6"), sdk.awaitCall("read"));
        assertTrue(screen.get().isFinishing());
        assertEquals(List.of(sound(R.raw.sound_failure), sound(R.raw.sound_success)), sounds);
        // Neither the bad swipe nor the retry dialog reached a callback, so the single recorded
        // call is the read.
        assertEquals(1, sdk.calls.size());
    }

    @Test
    public void theReaderScreenTellsTheFailureWhileTheDeviceIsNotConnectedAndPausesCleanly() {
        TerminalApplication.startHybridSdkAfresh(); // no init: the device service connects only once the looper runs
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        SDKManager.openMagneticStripeCardReader(shop, sdk.data("read"), sdk.data("fail"));
        ActivityController<MagneticCardReaderActivity> screen =
                Robolectric.buildActivity(MagneticCardReaderActivity.class, shadowOf(shop).getNextStartedActivity()).setup();
        // Without a connected device service, opening the screen calls fail at once with no
        // values, and pausing the screen afterwards must not throw.
        assertEquals(List.of(List.of("fail")), sdk.calls);
        screen.pause();
    }

    private DataSource sound(int id) {
        // Builds the same android.resource URI form in which the SDK's sounds reach
        // ShadowMediaPlayer, so the recorded sources compare equal.
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id);
    }

    @Test
    public void theBarcodeScannerGivesTheCodeReadOrItsTimeout() throws Exception {
        HybridSdk.init();
        BarcodeStandIn camera = device(Device.TYPE_CAMERA_SCAN);
        // The code is queued before the scanner opens, so the first scan finds it at once.
        camera.queue("6260001234567");
        SDKManager.openBarcodeScanner(true, true, sdk.data("code"), sdk.data("error"));
        assertEquals(List.of("code", "6260001234567"), sdk.awaitCall("code"));
        // After the first scan, both the camera count and the beep count are 1.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(camera.camera, camera.beeps));

        SDKManager.openBarcodeScanner(false, false, sdk.data("code"), sdk.data("error"));
        camera.expire(); // the scan's 30 s run out
        assertEquals(List.of("error", SDKManager.TIMEOUT), sdk.awaitCall("error"));
        // The camera count rises to 2 on the second scan too, even though it was opened with false
        // for both flags.
        assertEquals(2, camera.camera);
    }

    @Test
    public void theChannelOfTheConfigGetsTheTmsMessagesAndStatuses() throws Exception {
        HybridSdk.init();
        ChannelService tms = TerminalApplication.channelService();
        SDKManager.openChannel(sdk.data("initFailed"), sdk.data("notify"), sdk.data("status"));
        // Opening the channel first reports REGISTER_SUCCESS with its message to the status
        // callback.
        assertEquals(List.of("status", TmsManager.StatusCode.REGISTER_SUCCESS, "register success"), sdk.awaitCall("status"));
        // Clearing here makes the final count hold just the pushed message and the pushed status.
        sdk.calls.clear();
        tms.push("com.lanmedor.sdk.hybrid", "parameters updated");
        assertEquals(List.of("notify", "parameters updated"), sdk.awaitCall("notify"));
        // A status code from the TMS side, 40005 here, reaches the callback unchanged together
        // with its message.
        tms.status("com.lanmedor.sdk.hybrid", 40005, "network lost");
        assertEquals(List.of("status", 40005, "network lost"), sdk.awaitCall("status"));
        assertEquals(2, sdk.calls.size());

        // Once TmsManager is released, openChannel cannot use it and calls initFailed with no
        // values.
        TmsManager.release();
        SDKManager.openChannel(sdk.data("initFailed"), sdk.data("notify"), sdk.data("status"));
        assertEquals(List.of("initFailed"), sdk.awaitCall("initFailed"));
    }
}

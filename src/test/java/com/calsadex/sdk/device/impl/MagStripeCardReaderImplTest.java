/*
 * Checks the built-in and external magnetic stripe readers from DeviceManager against
 * MagStripeCardReaderStandIn and ExternalCardReaderStandIn. A swipe made on the device reaches
 * either a blocking waitForCard or a listenForCard callback, after which getTrackData returns each
 * track by index 0 to 2. Also covers how MagStripeCardTrack splits track one, per-track LRC
 * errors, and the codes for timeout, cancel, a closed reader and a dead service.
 */
package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.card.MagStripeCardTrack;
import com.calsadex.sdk.device.card.MagneticStripeCardReader;
import com.calsadex.sdk.device.server.ExternalCardReaderStandIn;
import com.calsadex.sdk.device.server.MagStripeCardReaderStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MagStripeCardReaderImplTest {
    private static final String TRACK1 = "%B6037991234567890^SADEGHI/ALI^25121010000?";
    private static final String TRACK2 = ";6037991234567890=25121010000000000000?";

    private final MagneticStripeCardReader reader = DeviceManager.getInstance().getMagneticCardReader();
    private final MagStripeCardReaderStandIn device =
            TerminalApplication.deviceService().device(Device.TYPE_MAGSTRIPECARDREADER);
    /**
     * Callbacks write into result, which starts at 1, a value no callback in these tests delivers,
     * so settle can wait for it to change.
     */
    private final int[] result = {1};

    @Test
    public void waitForCardWaitsForTheSwipeAndGivesItsTracks() {
        assertEquals(0, reader.open());
        // The swipe is queued with later so that it arrives while waitForCard is already waiting.
        TerminalApplication.later(() -> device.swipe(-1, TRACK1, TRACK2, null));
        assertEquals(0, reader.waitForCard(10000));
        assertArrayEquals(TRACK1.getBytes(), reader.getTrackData(0));
        assertArrayEquals(TRACK2.getBytes(), reader.getTrackData(1));
        // Track 3 was swiped as null, so index 2 gives null.
        assertNull(reader.getTrackData(2));
    }

    @Test
    public void trackOneSplitsAtItsSeparatorsAndNoTrackIsLogged() {
        MagStripeCardTrack.Track1 track1 = new MagStripeCardTrack(TRACK1.getBytes(), TRACK2.getBytes(), null).track1;
        // Each part keeps its closing separator, and the leading start sentinel and format code
        // are not part of data1.
        assertEquals("6037991234567890^", new String(track1.data1));
        assertEquals("SADEGHI/ALI^", new String(track1.data2));
        assertEquals("25121010000?", new String(track1.data3));
        // The card number must not appear in any log line written while the tracks are parsed.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.contains("6037991234567890")));
    }

    @Test
    public void theExternalReaderNotifiesASwipe() throws Exception {
        MagneticStripeCardReader external = (MagneticStripeCardReader)
                DeviceManager.getInstance().getDeviceByType(Device.TYPE_EXTERNALCARDREADER)[0];
        ExternalCardReaderStandIn externalDevice =
                TerminalApplication.deviceService().device(Device.TYPE_EXTERNALCARDREADER);
        assertEquals(0, external.open());
        external.listenForCard(10000, r -> result[0] = r);
        externalDevice.swipe(-1, null, TRACK2, null);
        // The swipe is made on the test thread, and settle runs until the callback has replaced
        // the starting 1.
        TerminalApplication.settle(() -> result[0] != 1);
        assertEquals(0, result[0]);
        assertArrayEquals(TRACK2.getBytes(), external.getTrackData(1));
    }

    @Test
    public void aTrackWithAWrongLrcIsAnErrorWhileTheLrcIsChecked() {
        MagStripeCardReaderImpl impl = (MagStripeCardReaderImpl) reader;
        reader.open();
        // The first swipe argument picks the track given a wrong LRC, here index 1 (track 2); the
        // -1 used in the other tests leaves every track valid.
        device.swipe(1, TRACK1, TRACK2, null);
        reader.waitForCard(100);
        assertTrue(impl.getTrackError(1) < 0);
        assertNull(reader.getTrackData(1));
        assertEquals(0, impl.getTrackError(0));
        // Out-of-range indexes, 3 here and -1 below, give -1.
        assertEquals(-1, impl.getTrackError(3));
        assertEquals(-1, impl.getTrackDataLength(-1));

        // No new swipe follows, yet track 2 becomes readable, so the LRC check is applied when
        // tracks are queried rather than at the swipe.
        reader.setCheckLrc(0);
        assertEquals(0, impl.getTrackError(1));
        assertEquals(TRACK2.length(), impl.getTrackDataLength(1));
        assertArrayEquals(TRACK2.getBytes(), reader.getTrackData(1));
    }

    @Test
    public void waitingEndsOnTimeoutCancelCloseAndADeadService() throws Exception {
        reader.open();
        assertEquals(-106, reader.waitForCard(20));
        reader.listenForCard(2000, r -> result[0] = r);
        reader.cancle();
        TerminalApplication.settle(() -> result[0] != 1);
        // -109 is the cancel code delivered to the listener.
        assertEquals(-109, result[0]);

        assertEquals(0, reader.close());
        assertEquals(242, reader.getStatus());
        device.swipe(-1, null, TRACK2, null);
        // On the closed reader the swipe is not delivered, and waitForCard returns -112.
        assertEquals(-112, reader.waitForCard(20));
        reader.listenForCard(20, r -> result[0] = r);
        // result is not reset, so each settle waits for it to leave the previous code: -109 here,
        // -112 further down.
        TerminalApplication.settle(() -> result[0] != -109);
        assertEquals(-112, result[0]);
        assertNull(reader.getTrackData(1));
        device.died = true;
        reader.listenForCard(20, r -> result[0] = r);
        TerminalApplication.settle(() -> result[0] != -112);
        // With the service dead, the listener gets -1.
        assertEquals(-1, result[0]);
    }
}

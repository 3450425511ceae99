/*
 * Checks the contactless reader from DeviceManager against the device service's contactless
 * device, on which the tests present Card objects built from a type, a SAK, ATQA values and a uid.
 * It covers blocking waitForCard and listener-based listenForCard, reading card details, powering
 * on a card and sending it APDUs, and Mifare sector key checks with block reads and writes. It
 * also covers how waiting ends after a timeout, a cancel, a close and a dead service.
 */
package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.card.ContactlessCardReader;
import com.calsadex.sdk.device.server.ContactlessCardReaderStandIn;
import com.calsadex.sdk.device.server.ContactlessCardReaderStandIn.Card;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactlessCardReaderImplTest {
    private static final byte[] KEY_A = {-1, -1, -1, -1, -1, -1};
    private static final byte[] KEY_B = {1, 2, 3, 4, 5, 6};
    private static final byte[] UID = {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};

    private final ContactlessCardReader reader = DeviceManager.getInstance().getContactlessCardReader();
    private final ContactlessCardReaderStandIn device =
            TerminalApplication.deviceService().device(Device.TYPE_CONTACTLESSCARDREADER);
    /**
     * Holds the last event and error code the listener got; -1 means nothing has arrived yet,
     * which the settle conditions poll for.
     */
    private final int[] notified = {-1, -1};
    private final ContactlessCardReader.onContactlessListener listener = (event, errorCode) -> {
        notified[0] = event;
        notified[1] = errorCode;
    };

    /**
     * Builds a 16-byte block filled with one value, used both as sector contents and to compare
     * reads.
     */
    private static byte[] block(int fill) {
        byte[] block = new byte[16];
        Arrays.fill(block, (byte) fill);
        return block;
    }

    /**
     * A type 2 card with SAK 0x08 and ATQA 0x04, whose sector 1 has keys KEY_A and KEY_B and a
     * first block of 0x11 bytes.
     */
    private static Card mifare1k() {
        return new Card(2, 0x08, 0x04, 0x00, UID).sector(1, KEY_A, KEY_B, block(0x11));
    }

    /**
     * Opens the reader and presents the card before waiting, so waitForCard finds the card at once
     * and returns 0.
     */
    private void onTheReader(Card card) {
        reader.open();
        device.presentCard(card);
        assertEquals(0, reader.waitForCard(100));
    }

    @Test
    public void waitForCardWaitsForTheCardAndReadsIt() {
        assertEquals(0, reader.open());
        TerminalApplication.later(() -> device.presentCard(mifare1k()));
        assertEquals(0, reader.waitForCard(10000));
        ContactlessCardReader.CardInfo info = reader.getCardInfo();
        assertEquals(0x08, info.SAK);
        assertEquals(0x04, info.ATQA0);
        assertArrayEquals(UID, info.uid);
        assertArrayEquals(UID, reader.getUid());
        assertEquals(2, reader.getCardType());
        // This card has no ATS set, so getAts gives null.
        assertNull(reader.getAts());
        assertEquals(240, reader.getStatus());
    }

    @Test
    public void listenForCardNotifiesTheCardThatComes() throws Exception {
        reader.open();
        reader.listenForCard(10000, listener);
        TerminalApplication.later(() -> device.presentCard(mifare1k()));
        TerminalApplication.settle(() -> notified[0] != -1);
        assertArrayEquals(new int[]{0, 0}, notified);
        assertArrayEquals(UID, reader.getCardInfo().uid);
    }

    @Test
    public void aCpuCardPowersOnAndAnswersApdus() {
        Card card = new Card(0, 0x20, 0x04, 0x00, new byte[]{1, 2, 3, 4, 5, 6, 7});
        card.ats = new byte[]{0x05, 0x78, (byte) 0x80, 0x70, 0x02};
        card.atr = new byte[]{0x3B, (byte) 0x8A, (byte) 0x80, 0x01, 0x41};
        // The card answers any command whose second byte is 0xB0 by echoing its third and fourth
        // bytes followed by 0x90 0x00, and answers every other command with 0x6D 0x00.
        card.apdu = command -> command[1] == (byte) 0xB0
                ? new byte[]{command[2], command[3], (byte) 0x90, 0x00} : new byte[]{0x6D, 0x00};
        onTheReader(card);
        byte[] atr = new byte[256];
        // powerOn copies the 5-byte ATR into the buffer and returns its length.
        assertEquals(5, reader.powerOn(atr));
        assertArrayEquals(card.atr, Arrays.copyOf(atr, 5));
        assertArrayEquals(card.atr, reader.getATR().buffer);
        assertArrayEquals(card.ats, reader.getAts());
        assertEquals(0, reader.getCardType());
        byte[] response = new byte[256];
        // Sending B0 with bytes 01 02 returns the four bytes 01 02 90 00.
        assertEquals(4, reader.transmit(new byte[]{0, (byte) 0xB0, 0x01, 0x02, 0x00}, response));
        assertArrayEquals(new byte[]{1, 2, (byte) 0x90, 0}, Arrays.copyOf(response, 4));
    }

    @Test
    public void mifareBlocksAreReadAndWrittenOnceTheSectorKeyIsVerified() {
        onTheReader(mifare1k());
        byte[] data = new byte[16];
        // With key type 0x60, sector 1 accepts KEY_A and refuses KEY_B, and reads fail until a key
        // has been verified.
        assertTrue(reader.verifyPinMifare(1, 0x60, KEY_B) < 0);
        assertTrue(reader.readMifare(1, 0, data) < 0);

        assertEquals(0, reader.verifyPinMifare(1, 0x60, KEY_A));
        assertEquals(16, reader.readMifare(1, 0, data));
        assertArrayEquals(block(0x11), data);
        assertEquals(0, reader.writeMifare(1, 2, block(0x22)));
        assertEquals(16, reader.readMifare(1, 2, data));
        assertArrayEquals(block(0x22), data);
        // Sector 0 was never verified, so reading it fails; verifying sector 1 with type 0x61 and
        // KEY_B succeeds.
        assertTrue(reader.readMifare(0, 0, data) < 0);
        assertEquals(0, reader.verifyPinMifare(1, 0x61, KEY_B));
    }

    @Test
    public void waitingEndsOnTimeoutCancelCloseAndADeadService() throws Exception {
        reader.open();
        // With no card present, a 20 ms wait gives -106, and the same timeout through
        // listenForCard notifies event 1 with -106.
        assertEquals(-106, reader.waitForCard(20));
        reader.listenForCard(20, listener);
        TerminalApplication.settle(() -> notified[0] != -1);
        assertArrayEquals(new int[]{1, -106}, notified);
        // Cancelling a pending listen returns 0 and notifies event 3 with -109; the settle waits
        // for the event to move off 1.
        reader.listenForCard(2000, listener);
        assertEquals(0, reader.cancel());
        TerminalApplication.settle(() -> notified[0] != 1);
        assertArrayEquals(new int[]{3, -109}, notified);

        assertEquals(0, reader.close());
        assertEquals(242, reader.getStatus());
        device.presentCard(mifare1k());
        // After close, even a presented card is not found: waitForCard and the listener give -112,
        // and Mifare calls fail.
        assertEquals(-112, reader.waitForCard(20));
        assertTrue(reader.verifyPinMifare(1, 0x60, KEY_A) < 0);
        reader.listenForCard(20, listener);
        TerminalApplication.settle(() -> notified[0] != 3);
        assertEquals(-112, notified[1]);
        // Marking the device as died makes the listener report event 2 with -1.
        device.died = true;
        reader.listenForCard(20, listener);
        TerminalApplication.settle(() -> notified[1] != -112);
        assertArrayEquals(new int[]{2, -1}, notified);
    }
}

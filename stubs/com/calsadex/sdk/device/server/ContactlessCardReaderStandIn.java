/*
 * Stand-in for the terminal's contactless card reader (IContactlessCardReader, device type 0) of the device service.
 * A test holds a card to it (presentCard): its type, SAK, ATQA, UID, ATS, ATR, and either Mifare Classic sectors
 * (keys and 16-byte blocks, kept and changed by the calls) or a CPU card's answer to APDUs.
 */
package com.calsadex.sdk.device.server;

import static com.calsadex.sdk.device.server.DeviceInput.FORCE_CLOSED;
import static com.calsadex.sdk.device.server.DeviceInput.INVALID_ARGUMENT;
import static com.calsadex.sdk.device.server.DeviceInput.NOT_OPEN;
import static com.calsadex.sdk.device.server.DeviceInput.OK;
import static com.calsadex.sdk.device.server.DeviceInput.TIMEOUT;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IContactlessCardReader;
import com.calsadex.sdk.device.aidl.IContactlessCardReaderListener;
import com.calsadex.sdk.device.aidl.IONContactlessCardReaderLisener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

public class ContactlessCardReaderStandIn extends IContactlessCardReader.Stub {
    /** The card refused: no card, wrong key, sector not verified, no APDUs. */
    public static final int CARD_ERROR = -1;

    /** A card: what the reader reads from it. */
    public static class Card {
        final int type;
        final byte[] info;
        public byte[] ats = new byte[0];
        public byte[] atr = new byte[0];
        /** A CPU card's applet: the response APDU to a command APDU. */
        public UnaryOperator<byte[]> apdu;
        final Map<Integer, byte[][]> sectors = new HashMap<>();

        public Card(int type, int sak, int atqa0, int atqa1, byte... uid) {
            this.type = type;
            info = new byte[3 + uid.length];
            info[0] = (byte) sak;
            info[1] = (byte) atqa0;
            info[2] = (byte) atqa1;
            System.arraycopy(uid, 0, info, 3, uid.length);
        }

        /** A Mifare sector: key A, key B and up to three 16-byte data blocks (the fourth is the sector trailer). */
        public Card sector(int index, byte[] keyA, byte[] keyB, byte[]... data) {
            byte[][] blocks = new byte[4][16];
            for (int i = 0; i < data.length; i++) {
                blocks[i] = data[i].clone();
            }
            System.arraycopy(keyA, 0, blocks[3], 0, 6);
            System.arraycopy(new byte[]{(byte) 0xFF, 0x07, (byte) 0x80, 0x69}, 0, blocks[3], 6, 4);
            System.arraycopy(keyB, 0, blocks[3], 10, 6);
            sectors.put(index, blocks);
            return this;
        }

        /** Sets the access bits C1 C2 C3 (0-7) of a sector's data block: with 3 and 5 only key B reads it, with 7 no key. */
        public Card access(int index, int block, int bits) {
            byte[] t = sectors.get(index)[3];
            int c1 = bits >> 2 & 1, c2 = bits >> 1 & 1, c3 = bits & 1;
            // byte 6: ~C2 (high half) ~C1 (low half); byte 7: C1 ~C3; byte 8: C3 C2; one bit per block in each half
            t[6] = set(set(t[6], block, 1 - c1), 4 + block, 1 - c2);
            t[7] = set(set(t[7], block, 1 - c3), 4 + block, c1);
            t[8] = set(set(t[8], block, c2), 4 + block, c3);
            return this;
        }

        private static byte set(byte b, int bit, int value) {
            return (byte) (b & ~(1 << bit) | value << bit);
        }
    }

    private final DeviceInput<Card> field = new DeviceInput<>();
    /** Set when the service's process has died: listening for a card then fails as a call to a dead binder does. */
    public boolean died;
    private IContactlessCardReaderListener listener;
    private int verifiedSector = -1;
    private boolean verifiedWithKeyB;

    public void presentCard(Card card) {
        removeCard();
        field.give(card);
    }

    public void removeCard() {
        field.clear();
        verifiedSector = -1;
    }

    @Override
    public int open(IContactlessCardReaderListener listener) {
        this.listener = listener;
        field.open();
        return OK;
    }

    @Override
    public int close() {
        field.close();
        verifiedSector = -1;
        return OK;
    }

    @Override
    public int status() {
        return field.status();
    }

    @Override
    public int cancel() {
        field.cancel();
        return OK;
    }

    @Override
    public int waitForCard(int cardType, int cardCount, int waitMs) throws RemoteException {
        if (!field.isOpen()) {
            return NOT_OPEN;
        }
        int code = field.await(waitMs);
        if (code == OK) {
            found();
        }
        return code;
    }

    @Override
    public void listenForCard(int cardType, int cardCount, int timeOut, IONContactlessCardReaderLisener l)
            throws RemoteException {
        if (died) {
            throw new DeadObjectException();
        }
        if (!field.isOpen()) {
            l.onNitify(2, NOT_OPEN);
            return;
        }
        field.listen(timeOut, code -> {
            if (code == OK) {
                found();
            }
            l.onNitify(code == OK ? 0 : code == TIMEOUT ? 1 : code == FORCE_CLOSED ? 3 : 2, code);
        });
    }

    /** Tells the client opened with it of the card found: SAK, ATQA, UID. */
    private void found() throws RemoteException {
        Card card = field.peek();
        if (card != null && listener != null) {
            listener.contactlessCardNotify(0, card.info.clone());
        }
    }

    @Override
    public int getCardtype(int[] hasMoreCards, int[] cardType) {
        Card card = card();
        if (card == null) {
            return CARD_ERROR;
        }
        hasMoreCards[0] = 0;
        cardType[0] = card.type;
        return OK;
    }

    @Override
    public int getUid(byte[] uid) {
        Card card = card();
        return card == null ? CARD_ERROR : copy(Arrays.copyOfRange(card.info, 3, card.info.length), uid);
    }

    @Override
    public int getAts(byte[] ats) {
        Card card = card();
        return card == null ? CARD_ERROR : copy(card.ats, ats);
    }

    @Override
    public int attachTarget(byte[] atr) {
        Card card = card();
        return card == null ? CARD_ERROR : copy(card.atr, atr);
    }

    @Override
    public int searchTargetEnd() {
        return OK;
    }

    @Override
    public int detachTarget() {
        return OK;
    }

    @Override
    public int transmit(byte[] apdu, byte[] response) {
        Card card = card();
        if (card == null || card.apdu == null) {
            return CARD_ERROR;
        }
        return copy(card.apdu.apply(apdu), response);
    }

    @Override
    public int transmit2(int psam, byte[] apdu, byte[] response) {
        return CARD_ERROR; // no SAM in this terminal
    }

    @Override
    public int sendControlCommand(int cmdId, byte[] cmd) {
        return INVALID_ARGUMENT;
    }

    /** pinType 0x60 checks key A, 0x61 key B; the sector stays verified until another verify or the card goes. */
    @Override
    public int verifyPinMifare(int sectorIndex, int pinType, byte[] pin) {
        Card card = card();
        byte[][] sector = card == null ? null : card.sectors.get(sectorIndex);
        int offset = pinType == 0x60 ? 0 : pinType == 0x61 ? 10 : -1;
        if (sector == null || offset < 0 || pin == null) {
            return sector == null ? CARD_ERROR : INVALID_ARGUMENT;
        }
        boolean ok = Arrays.equals(Arrays.copyOfRange(sector[3], offset, offset + 6), pin);
        verifiedSector = ok ? sectorIndex : -1;
        verifiedWithKeyB = offset == 10;
        return ok ? OK : CARD_ERROR;
    }

    /**
     * Reads the 16 bytes of a block (0-3) of the verified sector, when the trailer's access bits let the verified key
     * read a data block.
     */
    @Override
    public int readMifare(int sectorIndex, int blockIndex, byte[] data) {
        // On a real Mifare Classic card, key A never reads back: its bytes come as zeros. This
        // stub returns the sector trailer (block 3) as stored, key A included, and checks no
        // access bits for it.
        byte[] block = block(sectorIndex, blockIndex);
        byte[] trailer = block == null ? null : card().sectors.get(sectorIndex)[3];
        int bits = trailer == null ? 0 : (trailer[7] >> (4 + blockIndex) & 1) << 2 | (trailer[8] >> blockIndex & 1) << 1
                | trailer[8] >> (4 + blockIndex) & 1;
        if (block == null || blockIndex < 3 && (bits == 7 || !verifiedWithKeyB && (bits == 3 || bits == 5))) {
            return CARD_ERROR;
        }
        return copy(block, data);
    }

    @Override
    public int writeMifare(int sectorIndex, int blockIndex, byte[] data) {
        // No access bits are checked here. Any block of the verified sector, the trailer too,
        // takes the 16 bytes, whereas a Mifare Classic card refuses a write that its access
        // conditions forbid for the verified key.
        byte[] block = block(sectorIndex, blockIndex);
        if (block == null || data == null || data.length < 16) {
            return block == null ? CARD_ERROR : INVALID_ARGUMENT;
        }
        System.arraycopy(data, 0, block, 0, 16);
        return OK;
    }

    /** The value commands are not stood in for (no caller in the SDK): taken on a reachable data block. */
    @Override
    public int mifareOpValue(int opMode, int sectorIndex, int blockIndex, byte[] data) {
        return blockIndex < 3 && block(sectorIndex, blockIndex) != null ? OK : CARD_ERROR;
    }

    private Card card() {
        return field.isOpen() ? field.peek() : null;
    }

    /** A block of the verified sector of the card on the reader, or null. */
    private byte[] block(int sectorIndex, int blockIndex) {
        Card card = card();
        byte[][] sector = card == null ? null : card.sectors.get(sectorIndex);
        return sector != null && sectorIndex == verifiedSector && blockIndex >= 0 && blockIndex < 4
                ? sector[blockIndex] : null;
    }

    private static int copy(byte[] from, byte[] to) {
        int n = Math.min(from.length, to.length);
        System.arraycopy(from, 0, to, 0, n);
        return n;
    }
}

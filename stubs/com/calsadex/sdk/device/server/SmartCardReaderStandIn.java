/*
 * Stand-in for the terminal's contact smart card reader (ISmartCardReader binder of the device service, type 3).
 * Three slots; a slot's handle is its number. The test inserts cards: a CPU card answers SELECT and READ BINARY
 * from the files put on it (6A82 for a file it lacks), a memory card (type 1 or 2) keeps its memory and a key.
 */
package com.calsadex.sdk.device.server;

import com.calsadex.android.util.StringUtil;
import com.calsadex.sdk.device.aidl.IOnSmartCardReaderListener;
import com.calsadex.sdk.device.aidl.ISmartCardReader;
import com.calsadex.sdk.device.aidl.ISmartCardReaderListener;
import com.calsadex.sdk.device.card.SmartCardSlotInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each slot's card sits in a DeviceInput, which waitForCard, listenerForCard and cancle also use
 * to wait, listen or cancel, while per-slot flags hold the session. card() sees a card only
 * through a handle that smartcardOpen has opened. smartcardPowerOn copies the ATR and sets
 * powered, which transmit, verify, read and write all need. Writes to a memory card that has a key
 * need a matching smartcardVerify first; power off, close or removal clears that. swallow locks
 * the slot, so removeCard refuses until reject. insertCard and removeCard change state under the
 * monitor but notify the listener (0 inserted, 1 removed) after leaving it.
 */
public class SmartCardReaderStandIn extends ISmartCardReader.Stub {
    public static final int SLOTS = 3;
    public static final int ERR_SLOT = -2, ERR_NO_CARD = -3, ERR_NOT_POWERED = -4, ERR_TIMEOUT = -5,
            ERR_CANCELLED = -6, ERR_KEY = -7, ERR_LOCKED = -8, ERR_ARGUMENT = -9;

    /** A card the test inserts: type 0 CPU (files by id or name in hex), 1 or 2 memory. */
    public static class Card {
        final int type;
        final byte[] atr;
        final Map<String, byte[]> files = new HashMap<>();
        byte[] memory;
        byte[] key;

        public Card(int type, byte[] atr) {
            this.type = type;
            this.atr = atr;
        }

        public Card file(String id, byte[] content) {
            files.put(id.toUpperCase(), content);
            return this;
        }

        public Card memory(byte[] memory, byte[] key) {
            this.memory = memory;
            this.key = key;
            return this;
        }
    }

    /** The card in each slot. */
    private final List<DeviceInput<Card>> cards = List.of(new DeviceInput<>(), new DeviceInput<>(), new DeviceInput<>());
    private final boolean[] open = new boolean[SLOTS], powered = new boolean[SLOTS], verified = new boolean[SLOTS],
            locked = new boolean[SLOTS];
    private final byte[][] selected = new byte[SLOTS][];
    private ISmartCardReaderListener listener;

    public void insertCard(int slot, Card card) throws Exception {
        synchronized (this) {
            cards.get(slot).clear();
            cards.get(slot).give(card);
        }
        if (listener != null) {
            listener.smartCardNotify(slot, 0);
        }
    }

    /** Pulls the card out; a locked card stays in. */
    public boolean removeCard(int slot) throws Exception {
        synchronized (this) {
            if (locked[slot]) {
                return false;
            }
            cards.get(slot).clear();
            powered[slot] = verified[slot] = false;
        }
        if (listener != null) {
            listener.smartCardNotify(slot, 1);
        }
        return true;
    }

    @Override
    public int smartcardInit(ISmartCardReaderListener l) {
        listener = l;
        return 0;
    }

    @Override
    public int smartcardTerminate() {
        listener = null;
        return 0;
    }

    @Override
    public int smartcardOpen(int slot) {
        if (slot < 0 || slot >= SLOTS) {
            return ERR_SLOT;
        }
        open[slot] = true;
        return slot;
    }

    @Override
    public void smartcardClose(int handle) {
        open[handle] = powered[handle] = verified[handle] = false;
    }

    @Override
    public int smartcardQueryMaxNumber() {
        return SLOTS;
    }

    /** Waits up to waitMs (no limit when negative) for a card in the slot. */
    @Override
    public int waitForCard(int slot, int waitMs) {
        return result(cards.get(slot).await(waitMs));
    }

    private static int result(int code) {
        return code == DeviceInput.OK ? 0 : code == DeviceInput.TIMEOUT ? ERR_TIMEOUT : ERR_CANCELLED;
    }

    @Override
    public int smartcardQueryPresence(int handle) {
        return handle >= 0 && handle < SLOTS && cards.get(handle).peek() != null ? 1 : 0;
    }

    private Card card(int handle) {
        return handle >= 0 && handle < SLOTS && open[handle] ? cards.get(handle).peek() : null;
    }

    @Override
    public int smartcardTransmit(int handle, byte[] apdu, byte[] response) {
        Card card = card(handle);
        if (card == null || card.type != 0) {
            return ERR_NO_CARD;
        }
        if (!powered[handle]) {
            return ERR_NOT_POWERED;
        }
        byte[] data = new byte[0];
        int sw = 0x9000;
        if (apdu.length < 4) {
            sw = 0x6700;
        } else if (apdu[1] == (byte) 0xA4 && apdu.length > 5) {
            int end = Math.min(apdu.length, 5 + (apdu[4] & 0xFF));
            byte[] file = card.files.get(StringUtil.toHexString(apdu, 5, end, true));
            sw = file == null ? 0x6A82 : 0x9000;
            if (file != null) {
                selected[handle] = file;
            }
        } else if (apdu[1] == (byte) 0xB0) {
            byte[] file = selected[handle];
            int offset = (apdu[2] & 0x7F) << 8 | apdu[3] & 0xFF;
            int le = apdu.length > 4 ? apdu[4] & 0xFF : 0;
            if (file == null) {
                sw = 0x6986;
            } else if (offset > file.length) {
                sw = 0x6B00;
            } else {
                data = Arrays.copyOfRange(file, offset, Math.min(file.length, offset + (le == 0 ? 256 : le)));
            }
        } else {
            sw = 0x6D00;
        }
        if (response.length < data.length + 2) {
            return ERR_ARGUMENT;
        }
        System.arraycopy(data, 0, response, 0, data.length);
        response[data.length] = (byte) (sw >> 8);
        response[data.length + 1] = (byte) sw;
        return data.length + 2;
    }

    @Override
    public int smartcardSetSlotInfo(int handle, SmartCardSlotInfo slotInfo) {
        return handle >= 0 && handle < SLOTS && open[handle] ? 0 : ERR_SLOT;
    }

    @Override
    public int smartcardGetCardType(int handle) {
        Card card = card(handle);
        return card == null ? ERR_NO_CARD : card.type;
    }

    @Override
    public int smartcardConnect(int handle, byte[] data) {
        return smartcardPowerOn(handle, data, null);
    }

    @Override
    public int smartcardPowerOn(int handle, byte[] atr, SmartCardSlotInfo slotInfo) {
        Card card = card(handle);
        if (card == null) {
            return ERR_NO_CARD;
        }
        if (atr.length < card.atr.length) {
            return ERR_ARGUMENT;
        }
        System.arraycopy(card.atr, 0, atr, 0, card.atr.length);
        powered[handle] = true;
        selected[handle] = null;
        return card.atr.length;
    }

    @Override
    public int smartcardDisconnect(int handle) {
        return smartcardPowerOff(handle);
    }

    @Override
    public int smartcardPowerOff(int handle) {
        if (card(handle) == null) {
            return ERR_NO_CARD;
        }
        powered[handle] = verified[handle] = false;
        return 0;
    }

    private Card memoryCard(int handle) {
        Card card = card(handle);
        return card != null && card.type != 0 && powered[handle] ? card : null;
    }

    @Override
    public int smartcardVerify(int handle, byte[] key, int keyType) {
        Card card = memoryCard(handle);
        if (card == null) {
            return ERR_NO_CARD;
        }
        verified[handle] = Arrays.equals(card.key, key);
        return verified[handle] ? 0 : ERR_KEY;
    }

    @Override
    public int smartcardRead(int handle, int area, int address, byte[] data) {
        Card card = memoryCard(handle);
        if (card == null) {
            return ERR_NO_CARD;
        }
        if (address < 0 || address + data.length > card.memory.length) {
            return ERR_ARGUMENT;
        }
        System.arraycopy(card.memory, address, data, 0, data.length);
        return data.length;
    }

    @Override
    public int smarcardWrite(int handle, int area, int address, byte[] data) {
        Card card = memoryCard(handle);
        if (card == null) {
            return ERR_NO_CARD;
        }
        if (card.key != null && !verified[handle]) {
            return ERR_KEY;
        }
        if (address < 0 || address + data.length > card.memory.length) {
            return ERR_ARGUMENT;
        }
        System.arraycopy(data, 0, card.memory, address, data.length);
        return data.length;
    }

    @Override
    public void listenerForCard(int slot, int timeOut, IOnSmartCardReaderListener l) throws android.os.RemoteException {
        if (slot < 0 || slot >= SLOTS) {
            l.onNotify(slot, -1, ERR_SLOT);
        } else {
            cards.get(slot).listen(timeOut, code -> l.onNotify(slot, code == DeviceInput.OK ? 0 : -1, result(code)));
        }
    }

    @Override
    public int swallow(int handle) {
        if (card(handle) == null) {
            return ERR_NO_CARD;
        }
        locked[handle] = true;
        return 0;
    }

    @Override
    public int reject(int handle) {
        if (card(handle) == null) {
            return ERR_NO_CARD;
        }
        locked[handle] = false;
        return 0;
    }

    @Override
    public void cancle(int handle) {
        cards.get(handle).cancel();
    }
}

/*
 * Stand-in for the terminal's cash box (IX86, device type 16): a dispenser with note cassettes that a test loads
 * (loadCassette). It pays amounts out of the cassettes and fails when they cannot cover one, takes notes in while its
 * door is unlocked, answers the cassette ID and info records in the byte layouts CashBoxImpl parses, reports status to
 * the listener while monitoring. Its keys and encrypted pay-out orders are not stood in for (keys are taken, an
 * encrypted order fails). Every call but open fails (-1) while the box is closed.
 */
package com.calsadex.sdk.device.server;

import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IX86;
import com.calsadex.sdk.device.aidl.IX86Listener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CashBoxStandIn extends IX86.Stub {
    public static final int LOCKED = 0;
    public static final int UNLOCKED = 1;

    /** One cassette of notes of a single denomination. */
    public static class Cassette {
        final String currency;
        final String id;
        final int denomination;
        public int count;
        int out;
        int total;

        Cassette(String currency, String id, int denomination, int count) {
            this.currency = currency;
            this.id = id;
            this.denomination = denomination;
            this.count = count;
            this.total = count;
        }
    }

    private final List<Cassette> cassettes = new ArrayList<>();
    private byte[] monitorId;
    private IX86Listener listener;
    private boolean open;
    private int door = LOCKED;

    /** Puts in a cassette of count notes; the records carry the denomination in one byte (up to 127). */
    public Cassette loadCassette(String currency, String id, int denomination, int count) {
        Cassette cassette = new Cassette(currency, id, denomination, count);
        cassettes.add(cassette);
        return cassette;
    }

    @Override
    public int get_hw_status() {
        return open ? 0 : -1;
    }

    @Override
    public int open(IX86Listener listener) {
        this.listener = listener;
        open = true;
        return 0;
    }

    @Override
    public int close() {
        if (!open) {
            return -1;
        }
        open = false;
        listener = null;
        monitorId = null;
        return 0;
    }

    @Override
    public int cash_start() throws RemoteException {
        return setDoor(UNLOCKED);
    }

    @Override
    public int cash_stop() throws RemoteException {
        return setDoor(LOCKED);
    }

    private int setDoor(int state) throws RemoteException {
        if (!open) {
            return -1;
        }
        door = state;
        return report(0, 0);
    }

    @Override
    public int cash_status() {
        return open ? door : -1;
    }

    @Override
    public int cash_out(int money, int timeOut) throws RemoteException {
        int[] notes = open ? split(money, true) : null;
        if (notes == null) {
            return report(-1, money);
        }
        for (int i = 0; i < notes.length; i++) {
            Cassette cassette = cassettes.get(i);
            cassette.count -= notes[i];
            cassette.out += notes[i];
        }
        return report(0, money);
    }

    @Override
    public int cash_add(int money) {
        int[] notes = open && door == UNLOCKED ? split(money, false) : null;
        if (notes == null) {
            return -1;
        }
        for (int i = 0; i < notes.length; i++) {
            cassettes.get(i).count += notes[i];
            cassettes.get(i).total += notes[i];
        }
        return 0;
    }

    @Override
    public int cash_clear() {
        if (!open || door != UNLOCKED) {
            return -1;
        }
        for (Cassette cassette : cassettes) {
            cassette.count = 0;
        }
        return 0;
    }

    /** Notes per cassette that make up the amount exactly (bounded by what each holds), or null. */
    private int[] split(int money, boolean bounded) {
        int[] notes = new int[cassettes.size()];
        return money > 0 && split(0, money, bounded, notes) ? notes : null;
    }

    private boolean split(int i, int money, boolean bounded, int[] notes) {
        if (money == 0) {
            return true;
        }
        if (i == notes.length) {
            return false;
        }
        Cassette cassette = cassettes.get(i);
        int most = money / cassette.denomination;
        for (int n = bounded ? Math.min(most, cassette.count) : most; n >= 0; n--) {
            notes[i] = n;
            if (split(i + 1, money - n * cassette.denomination, bounded, notes)) {
                return true;
            }
        }
        notes[i] = 0;
        return false;
    }

    /** While monitoring, tells the listener the door state, no UPS (0), the result and the amount. */
    private int report(int ret, int amount) throws RemoteException {
        if (listener != null && monitorId != null) {
            listener.onGetStatus(door, 0, ret, amount);
        }
        return ret;
    }

    @Override
    public int cash_get_sn(int timeOut, byte[] sn) {
        byte[] bytes = "X86-0001".getBytes(StandardCharsets.US_ASCII);
        if (!open || sn.length < bytes.length) {
            return -1;
        }
        System.arraycopy(bytes, 0, sn, 0, bytes.length);
        return bytes.length;
    }

    @Override
    public int adv_play(int index) {
        return open ? 0 : -1;
    }

    @Override
    public int adv_stop() {
        return adv_play(-1);
    }

    @Override
    public int audio_play(int index) {
        return open ? 0 : -1;
    }

    @Override
    public int audio_stop() {
        return audio_play(-1);
    }

    @Override
    public int led_control(int index, int onOff) {
        return open ? 0 : -1;
    }

    /** Records of 22 bytes: currency and ID (8 bytes each, zero padded), bill width, thickness, height (0: not known), denomination, hopper, ID. */
    @Override
    public int getcassetteID(byte[] data) {
        if (!open) {
            return -1;
        }
        for (int i = 0; i < cassettes.size(); i++) {
            putId(data, i * 22, i);
        }
        return cassettes.size() * 22;
    }

    private void putId(byte[] data, int at, int i) {
        Cassette cassette = cassettes.get(i);
        byte[] currency = cassette.currency.getBytes(StandardCharsets.US_ASCII);
        byte[] id = cassette.id.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(currency, 0, data, at, Math.min(8, currency.length));
        System.arraycopy(id, 0, data, at + 8, Math.min(8, id.length));
        data[at + 19] = (byte) cassette.denomination;
        data[at + 20] = (byte) (i + 1);
        data[at + 21] = (byte) (i + 1);
    }

    /**
     * Records of 65 bytes: the ID record, status (0 notes left, 1 empty), type (0 dispensing), then as 8 ASCII digits
     * the invalid count, the logic ID byte, and the out, reject, remaining and total counts.
     */
    @Override
    public int getcassetteInfo(byte[] data) {
        if (!open) {
            return -1;
        }
        for (int i = 0; i < cassettes.size(); i++) {
            Cassette cassette = cassettes.get(i);
            int at = i * 65;
            putId(data, at, i);
            data[at + 22] = (byte) (cassette.count == 0 ? 1 : 0);
            data[at + 23] = 0;
            byte[] counts = String.format("%8d%c%8d%8d%8d%8d", 0, (char) (i + 1), cassette.out, 0, cassette.count,
                    cassette.total).getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(counts, 0, data, at + 24, counts.length);
        }
        return cassettes.size() * 65;
    }

    @Override
    public int monitor_start(byte[] identify) {
        if (!open) {
            return -1;
        }
        monitorId = identify.clone();
        return 0;
    }

    @Override
    public int monitor_end() {
        if (monitorId == null) {
            return -1;
        }
        monitorId = null;
        return 0;
    }

    @Override
    public int load_mkey(byte[] mkey) {
        return open ? 0 : -1;
    }

    @Override
    public int load_wkey(byte[] wkey) {
        return open ? 0 : -1;
    }

    @Override
    public int encrypt_cash_out(byte[] data, int len, int timeOut) {
        return -1;
    }
}

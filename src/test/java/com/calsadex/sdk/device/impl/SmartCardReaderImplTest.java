package com.calsadex.sdk.device.impl;

import static com.calsadex.sdk.device.impl.TestBytes.bytes;
import static com.calsadex.sdk.device.impl.TestBytes.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calsadex.sdk.device.Constants;
import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.card.SmartCardReader;
import com.calsadex.sdk.device.server.SmartCardReaderStandIn;
import com.calsadex.sdk.device.server.SmartCardReaderStandIn.Card;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartCardReaderImplTest {
    private static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};
    private final List<String> events = new ArrayList<>();
    private SmartCardReader reader;
    private SmartCardReaderStandIn slots;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication();
        reader = DeviceManager.getInstance().getSmartCardReader();
        slots = TerminalApplication.deviceService().device(Device.TYPE_SMARTCARDREADER);
    }

    private String apdu(String hex) {
        byte[] response = new byte[258];
        int n = reader.transmit(0, bytes(hex), response);
        return n < 0 ? "error " + n : hex(Arrays.copyOf(response, n));
    }

    @Test
    public void cpuCardAnswersApdusOnceInsertedAndPoweredOn() throws Exception {
        assertEquals(0, reader.open(0, (slot, event) -> events.add(slot + ":" + event)));
        slots.insertCard(0, new Card(0, ATR).file("0005", bytes("11223344")));
        TerminalApplication.settle();
        assertEquals(0, reader.waitForCard(0, Constants.WAIT_INFINITE));
        assertEquals(1, reader.queryPresence(0));
        assertEquals(1, reader.isCardReady(0));
        byte[] atr = new byte[32];
        assertEquals(4, reader.powerOn(0, atr));
        assertArrayEquals(ATR, Arrays.copyOf(atr, 4));
        assertArrayEquals(ATR, reader.getATR().buffer);

        assertEquals("9000", apdu("00A40000020005"));
        assertEquals("33449000", apdu("00B0000202"));
        assertEquals("6A82", apdu("00A40000020006"));
        assertEquals(0, reader.powerOff(0));
        assertEquals("error -1", apdu("00B0000000"));
        TerminalApplication.settle();

        slots.removeCard(0);
        TerminalApplication.settle();
        assertEquals(List.of("0:1", "0:2"), events);
        assertEquals(0, reader.close(0));
        assertEquals(0, reader.getOpenedSlotIndexes().length);
    }

    @Test
    public void memoryCardIsReadAndWrittenAfterItsKeyIsVerified() throws Exception {
        slots.insertCard(1, new Card(2, ATR).memory(bytes("A0B0C0D0E0F0"), bytes("FFFFFF")));
        assertEquals(1, reader.open(1, null));
        assertEquals(2, reader.getCardType(1));
        assertEquals(4, reader.powerOn(1, new byte[32]));
        byte[] data = new byte[2];
        assertEquals(2, reader.read(1, 0, 3, data));
        assertEquals("D0E0", hex(data));
        assertEquals(SmartCardReaderStandIn.ERR_KEY, reader.write(1, 0, 0, bytes("0102")));
        assertEquals(SmartCardReaderStandIn.ERR_KEY, reader.verify(1, bytes("123456"), 0));
        assertEquals(0, reader.verify(1, bytes("FFFFFF"), 0));
        assertEquals(2, reader.write(1, 0, 4, bytes("0102")));
        byte[] memory = new byte[6];
        assertEquals(6, reader.read(1, 0, 0, memory));
        assertEquals("A0B0C0D00102", hex(memory));
    }

    @Test
    public void cardListenerLockAndCloseAll() throws Exception {
        List<String> heard = new ArrayList<>();
        SmartCardReader.SmartCardReaderForCardListener hear = (slot, event, code) -> heard.add(slot + ":" + event + ":" + code);
        assertEquals(0, reader.listenerForCard(1, 10000, hear));
        slots.insertCard(1, new Card(0, ATR));
        TerminalApplication.settle(() -> !heard.isEmpty());
        assertEquals(List.of("1:0:0"), heard);

        reader.open(1, null);
        reader.open(2, null);
        assertEquals(0, reader.lock(1));
        assertFalse(slots.removeCard(1));
        assertEquals(0, reader.unlock(1));
        assertTrue(slots.removeCard(1));
        assertEquals(SmartCardReaderStandIn.ERR_TIMEOUT, reader.waitForCard(2, 10));
        assertEquals(0, reader.close());
        assertEquals(1, reader.getStatus());
        assertEquals(0, reader.getOpenedSlotIndexes().length);
    }

    @Test
    public void badArgumentsSlotsAndUnpoweredCardsAreRefused() throws Exception {
        List<String> heard = new ArrayList<>();
        byte[] buffer = new byte[16];
        assertEquals(3, reader.queryMaxSlotNumber());
        assertEquals(-102, reader.open(3, null));
        assertEquals(-102, reader.close(3));
        assertEquals(-102, reader.waitForCard(0, Constants.WAIT_INFINITE - 1));
        assertEquals(-102, reader.waitForCard(3, 0));
        assertEquals(-102, reader.listenerForCard(0, -2, null));
        reader.listenerForCard(3, 0, (slot, event, code) -> heard.add(slot + ":" + event + ":" + code));
        assertEquals("3:-1:-102", heard.get(0));

        assertEquals(-1, reader.transmit(0, buffer, buffer));
        assertEquals(-1, reader.close(0));
        slots.insertCard(0, new Card(0, ATR));
        reader.open(0, null);
        assertEquals(-1, reader.transmit(0, bytes("00A40000020005"), buffer));
        assertEquals(-102, reader.transmit(0, null, buffer));
        assertEquals(-102, reader.setSlotInfo(0, null));
        assertEquals(-102, reader.powerOn(0, null));
        assertEquals(-102, reader.verify(0, null, 0));
        assertEquals(-102, reader.read(0, 0, 0, null));
        assertEquals(-102, reader.write(0, 0, 0, null));
    }
}

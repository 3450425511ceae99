package com.calsadex.sdk.device.impl;

import static com.calsadex.sdk.device.impl.TestBytes.bytes;
import static com.calsadex.sdk.device.impl.TestBytes.hex;
import static com.calsadex.sdk.device.server.PinPadStandIn.KEY_DATA;
import static com.calsadex.sdk.device.server.PinPadStandIn.KEY_MAC;
import static com.calsadex.sdk.device.server.PinPadStandIn.KEY_PIN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.pinpad.PinPad;
import com.calsadex.sdk.device.server.PinPadStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinPadImplTest {
    private static final byte[] MASTER = bytes("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] WORK = bytes("1111111122222222333333334444444455555555");
    private final List<String> results = new ArrayList<>();
    private final PinPad.OnInputResultListener result = (code, data) -> results.add(code + ":" + (data == null ? "" : hex(data)));
    private PinPad pad;
    private PinPadStandIn keys;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication();
        pad = DeviceManager.getInstance().getPinPad();
        keys = TerminalApplication.deviceService().device(Device.TYPE_PINPAD);
    }

    /** Two-key 3DES encryption of the data, ECB or CBC from a zero IV. */
    private static byte[] tdes(boolean cbc, byte[] key, byte[] data) throws Exception {
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher c = Cipher.getInstance(cbc ? "DESede/CBC/NoPadding" : "DESede/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"), cbc ? new IvParameterSpec(new byte[8]) : null);
        return c.doFinal(data);
    }

    private static byte[] ecb(byte[] key, byte[] data) throws Exception {
        return tdes(false, key, data);
    }

    private void loadKeys() throws Exception {
        assertEquals(0, pad.updateMasterKey(1, MASTER, Arrays.copyOf(ecb(MASTER, new byte[8]), 4)));
        for (int type : new int[] {KEY_PIN, KEY_MAC, KEY_DATA}) {
            byte[] key = Arrays.copyOfRange(WORK, 8 * (type - 1), 8 * (type - 1) + 16);
            assertEquals(0, pad.updateUserKey(1, type, 7, ecb(MASTER, key), Arrays.copyOf(ecb(key, new byte[8]), 3), 1));
        }
    }

    @Test
    public void keysDownloadedUnderTheMasterKeyEncryptAndMac() throws Exception {
        loadKeys();
        byte[] dataKey = Arrays.copyOfRange(WORK, 16, 32);
        byte[] macKey = Arrays.copyOfRange(WORK, 8, 24);
        assertEquals(hex(ecb(dataKey, new byte[8])).substring(0, 8), hex(pad.getKCV(KEY_DATA, 7, 1)));
        assertEquals(1, pad.isKeyExist(KEY_MAC, 7, 1));
        assertEquals(0, pad.isKeyExist(KEY_MAC, 8, 1));

        byte[] plain = "sixteen byte msg".getBytes();
        byte[] out = new byte[16];
        assertEquals(16, pad.encryptData(7, plain, out));
        assertArrayEquals(ecb(dataKey, plain), out);
        assertEquals(16, pad.encryptData(7, true, null, plain, out, 2));
        assertArrayEquals(tdes(true, dataKey, plain), out);
        assertEquals(16, pad.encryptData(7, false, null, out, out, 2));
        assertArrayEquals(plain, out);

        byte[] mac = new byte[8];
        assertEquals(8, pad.calculateMac(7, "twelve bytes".getBytes(), 0, mac));
        byte[] chain = tdes(true, macKey, Arrays.copyOf("twelve bytes".getBytes(), 16));
        assertArrayEquals(Arrays.copyOfRange(chain, 8, 16), mac);
    }

    @Test
    public void pinBlockIsFormatZeroUnderThePinKeyFromThePressedKeys() throws Exception {
        List<Integer> pressed = new ArrayList<>();
        assertEquals(0, pad.open(pressed::add));
        loadKeys();
        pad.calculatePinBlock(7, "4761739001010119".getBytes(), 30000, 0, result);
        keys.press("12" + PinPadStandIn.CLEAR + "1234" + PinPadStandIn.ENTER);
        TerminalApplication.settle();
        assertEquals("0:" + hex(ecb(Arrays.copyOf(WORK, 16), bytes("041223C6FFEFEFEE"))), results.get(0));
        assertEquals(List.of(42, 42, 8, 42, 42, 42, 42, 13), pressed);

        assertEquals(0, pad.showText(1, "PIN".getBytes(), false));
        assertArrayEquals("PIN".getBytes(), keys.display.get(1));
        Bundle style = new Bundle();
        assertEquals(0, pad.setPinViewStyle(style));
        assertSame(style, keys.pinStyle);
        assertEquals(keys.serial, new String(pad.getSerialNo()));
    }

    @Test
    public void pinLimitsCancelAndOfflinePin() throws Exception {
        loadKeys();
        assertEquals(0, pad.setPinLimit(new byte[] {4}));
        pad.calculatePinBlock(7, "4761739001010119".getBytes(), 30000, 0, 2, 1, result);
        keys.press("123");
        assertEquals(PinPadStandIn.ERR_PIN_LENGTH, pad.confirmInput());
        keys.press("4");
        assertEquals(0, pad.confirmInput());
        assertEquals(0, pad.calculateOfflinePin(0, 30000, false, result));
        keys.press("12");
        assertEquals(0, pad.cancleInput());
        assertEquals(0, pad.calculateOfflinePin(0, 30000, false, result));
        keys.press("4321" + PinPadStandIn.ENTER);
        pad.calculatePinBlock(9, "4761739001010119".getBytes(), 30000, 0, result);
        TerminalApplication.settle();
        assertEquals(List.of(results.get(0), PinPadStandIn.ERR_CANCELLED + ":", "0:244321FFFFFFFFFF",
                PinPadStandIn.ERR_NO_KEY + ":"), results);
    }

    @Test
    public void masterKeyUnderAPtkMissingKcvStatusAndThePluggablePad() throws Exception {
        assertEquals(0, pad.updatePTK(2, MASTER, null, 1));
        byte[] master = Arrays.copyOf(WORK, 16);
        assertEquals(0, pad.updateMasterKey(2, 1, ecb(MASTER, master), null, 1));
        assertEquals(hex(ecb(master, new byte[8])).substring(0, 8), hex(pad.getKCV(PinPadStandIn.KEY_MASTER, 1, 1)));
        assertNull(pad.getKCV(KEY_DATA, 7, 1));

        assertEquals(0, ((PinPadImpl) pad).open());
        assertEquals(Device.STATUS_IDLE, pad.getStatus());
        assertEquals(0, pad.close());
        assertEquals(Device.STATUS_CLOSED, pad.getStatus());

        PinPad pluggable = (PinPad) DeviceManager.getInstance().getDeviceByType(Device.TYPE_PINPAD_PLUGGABLE)[0];
        assertNotSame(pad, pluggable);
        assertEquals(0, pluggable.isKeyExist(PinPadStandIn.KEY_MASTER, 1, 1));
        assertEquals(0, pluggable.updateMasterKey(1, MASTER, null));
        assertEquals(1, pluggable.isKeyExist(PinPadStandIn.KEY_MASTER, 1, 1));
    }
}

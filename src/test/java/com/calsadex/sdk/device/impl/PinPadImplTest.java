/*
 * Exercises the PIN pad from DeviceManager against PinPadStandIn. A master key is loaded, three
 * working keys are loaded under it into slot 7, and these keys then encrypt, MAC and build PIN
 * blocks. PIN entry is asynchronous: keys pressed on PinPadStandIn feed a pending
 * calculatePinBlock or calculateOfflinePin, whose outcome reaches result and is kept in results as
 * a "code:hex" string. Further tests cover PIN length limits, cancel, a missing key, a dead
 * service, a master key loaded under a PTK, and the separate key store of the pluggable pad.
 */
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

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.pinpad.PinPad;
import com.calsadex.sdk.device.server.PinPadStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The expected values are two-key 3DES results computed once with openssl (des-ede / des-ede-cbc, zero IV). */
@RunWith(RobolectricTestRunner.class)
public class PinPadImplTest {
    private static final byte[] MASTER = bytes("0123456789ABCDEFFEDCBA9876543210");
    /** The PIN, MAC and data keys (11111111222222223333333344444444, 3333...6666, 5555...8888) under MASTER. */
    private static final String[] UNDER_MASTER = {"73560AD661A67715FD51B604E9EFEC11",
        "FD51B604E9EFEC112F68245AB48B35A9", "2F68245AB48B35A940AA34EAA721B833"};
    /** Their check values (the key enciphering zeros). */
    private static final String[] KCV = {"9A67ADE1", "947ED44D", "9D75B31C"};
    private final List<String> results = new ArrayList<>();
    /**
     * A null data block is recorded as an empty hex part, so an error reads like "-1:".
     */
    private final PinPad.OnInputResultListener result = (code, data) -> results.add(code + ":" + (data == null ? "" : hex(data)));
    private PinPad pad;
    private PinPadStandIn keys;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication();
        pad = DeviceManager.getInstance().getPinPad();
        keys = TerminalApplication.deviceService().device(Device.TYPE_PINPAD);
    }

    private void loadKeys() {
        assertEquals(0, pad.updateMasterKey(1, MASTER, bytes("08D7B4FB")));
        for (int type : new int[] {KEY_PIN, KEY_MAC, KEY_DATA}) {
            // The key type minus one indexes both arrays, and only the first six hex digits of
            // each check value are passed.
            byte[] kcv = bytes(KCV[type - 1].substring(0, 6));
            assertEquals(0, pad.updateUserKey(1, type, 7, bytes(UNDER_MASTER[type - 1]), kcv, 1));
        }
    }

    @Test
    public void keysDownloadedUnderTheMasterKeyEncryptAndMac() {
        loadKeys();
        assertEquals(KCV[2], hex(pad.getKCV(KEY_DATA, 7, 1)));
        assertEquals(1, pad.isKeyExist(KEY_MAC, 7, 1));
        // Slot 8 was never loaded, so isKeyExist gives 0.
        assertEquals(0, pad.isKeyExist(KEY_MAC, 8, 1));

        byte[] plain = "sixteen byte msg".getBytes();
        byte[] out = new byte[16];
        assertEquals(16, pad.encryptData(7, plain, out));
        assertEquals("E6BC4F6005CD35A79BCB079CE2593888", hex(out));
        assertEquals(16, pad.encryptData(7, true, null, plain, out, 2));
        // With a zero IV the first CBC block equals the ECB block E6BC4F6005CD35A7; only the
        // second block differs.
        assertEquals("E6BC4F6005CD35A7ACCE9A107E7884ED", hex(out));
        // Decrypting in place, with out as both input and output, turns the CBC result back into
        // the plaintext.
        assertEquals(16, pad.encryptData(7, false, null, out, out, 2));
        assertArrayEquals(plain, out);

        byte[] mac = new byte[8];
        assertEquals(8, pad.calculateMac(7, "twelve bytes".getBytes(), 0, mac));
        assertEquals("B00A95E1F2607705", hex(mac)); // the last block of the CBC chain
    }

    @Test
    public void pinBlockIsFormatZeroUnderThePinKeyFromThePressedKeys() throws Exception {
        List<Integer> pressed = new ArrayList<>();
        // The listener records a code for each key pressed.
        assertEquals(0, pad.open(pressed::add));
        loadKeys();
        pad.calculatePinBlock(7, "4761739001010119".getBytes(), 30000, 0, result);
        // The pad gets two digits, clear, four digits, then enter.
        keys.press("12" + PinPadStandIn.CLEAR + "1234" + PinPadStandIn.ENTER);
        TerminalApplication.settle();
        assertEquals("0:AA3039DC720FF94B", results.get(0)); // the format-0 block 041223C6FFEFEFEE enciphered
        // Eight presses give eight codes; the digits all report one shared code, while clear and
        // enter each have their own.
        assertEquals(List.of(42, 42, 8, 42, 42, 42, 42, 13), pressed);
    }

    @Test
    public void pinLimitsCancelOfflinePinAndADeadService() throws Exception {
        loadKeys();
        // A limit of 4 digits makes confirmInput refuse the three-digit entry with ERR_PIN_LENGTH
        // and accept it after the fourth digit.
        assertEquals(0, pad.setPinLimit(new byte[] {4}));
        pad.calculatePinBlock(7, "4761739001010119".getBytes(), 30000, 0, 2, 1, result);
        keys.press("123");
        assertEquals(PinPadStandIn.ERR_PIN_LENGTH, pad.confirmInput());
        keys.press("4");
        assertEquals(0, pad.confirmInput());
        assertEquals(0, pad.calculateOfflinePin(0, 30000, false, result));
        keys.press("12");
        // The cancel ends this offline PIN entry, which is reported as ERR_CANCELLED.
        assertEquals(0, pad.cancleInput());
        assertEquals(0, pad.calculateOfflinePin(0, 30000, false, result));
        keys.press("4321" + PinPadStandIn.ENTER);
        // Slot 9 holds no key, so this request ends with ERR_NO_KEY.
        pad.calculatePinBlock(9, "4761739001010119".getBytes(), 30000, 0, result);
        keys.died = true;
        pad.calculatePinBlock(7, "4761739001010119".getBytes(), 30000, 0, result);
        pad.calculatePinBlock(7, "4761739001010119".getBytes(), 30000, 0, 2, 1, result);
        TerminalApplication.settle();
        // The first entry's value is not asserted, so it is compared with itself. The offline PIN
        // comes back unenciphered as a block holding 4321, and both requests made after the
        // service died report -1.
        assertEquals(List.of(results.get(0), PinPadStandIn.ERR_CANCELLED + ":", "0:244321FFFFFFFFFF",
                PinPadStandIn.ERR_NO_KEY + ":", "-1:", "-1:"), results);
    }

    @Test
    public void masterKeyUnderAPtkMissingKcvStatusAndThePluggablePad() {
        assertEquals(0, pad.updatePTK(2, MASTER, null, 1));
        // The PTK in slot 2 equals MASTER, and the loaded value is the PIN key enciphered under
        // MASTER, so master key 1 becomes the PIN key itself and its check value is KCV[0].
        assertEquals(0, pad.updateMasterKey(2, 1, bytes(UNDER_MASTER[0]), null, 1));
        assertEquals(KCV[0], hex(pad.getKCV(PinPadStandIn.KEY_MASTER, 1, 1)));
        // No data key was loaded in this test, so getKCV returns null.
        assertNull(pad.getKCV(KEY_DATA, 7, 1));

        // The no-argument open is reached through PinPadImpl, hence the cast.
        assertEquals(0, ((PinPadImpl) pad).open());
        assertEquals(Device.STATUS_IDLE, pad.getStatus());
        assertEquals(0, pad.close());
        assertEquals(Device.STATUS_CLOSED, pad.getStatus());

        PinPad pluggable = (PinPad) DeviceManager.getInstance().getDeviceByType(Device.TYPE_PINPAD_PLUGGABLE)[0];
        assertNotSame(pad, pluggable);
        // The pluggable pad has its own key store: master key 1, loaded on the main pad above, is
        // absent here until it is loaded on this pad.
        assertEquals(0, pluggable.isKeyExist(PinPadStandIn.KEY_MASTER, 1, 1));
        assertEquals(0, pluggable.updateMasterKey(1, MASTER, null));
        assertEquals(1, pluggable.isKeyExist(PinPadStandIn.KEY_MASTER, 1, 1));
    }
}

package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.cash.CashBox;
import com.calsadex.sdk.device.server.CashBoxStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashBoxImplTest {
    private final List<String> statuses = new ArrayList<>();
    private CashBoxStandIn standIn;
    private CashBoxStandIn.Cassette hundreds;
    private CashBoxStandIn.Cassette twenties;
    private CashBox box;

    @Before
    public void openTheBox() {
        standIn = TerminalApplication.deviceService().device(Device.TYPE_CASH);
        hundreds = standIn.loadCassette("IRR", "C1", 100, 3);
        twenties = standIn.loadCassette("IRR", "C2", 20, 5);
        box = (CashBox) DeviceManager.getInstance().getDeviceByType(Device.TYPE_CASH)[0];
        assertEquals(0, box.open((status, ups, ret, amount) -> statuses.add(status + "," + ret + "," + amount)));
    }

    @Test
    public void paysOutFromItsCassettes() {
        assertEquals(0, box.cashOut(160, 1000));
        assertEquals(2, hundreds.count);
        assertEquals(2, twenties.count);
    }

    @Test
    public void failsWhenTheCassettesCannotCoverTheAmount() {
        assertEquals(-1, box.cashOut(410, 1000));
        assertEquals(-1, box.cashOut(30, 1000));
        assertEquals(3, hundreds.count);
        assertEquals(5, twenties.count);
    }

    @Test
    public void reportsStatusToTheListenerWhileMonitoring() {
        assertEquals(0, box.monitorStart(new byte[]{1}));
        assertEquals(0, box.cashUnlock());
        assertEquals(CashBoxStandIn.UNLOCKED, box.getStatus());
        assertEquals(-1, box.cashOut(10, 1000));
        assertEquals(0, box.monitorEnd());
        assertEquals(0, box.cashLock());
        assertEquals(CashBoxStandIn.LOCKED, box.getStatus());
        assertEquals(List.of("1,0,0", "1,-1,10"), statuses);
    }

    @Test
    public void takesNotesInAndClearsOnlyWhileUnlocked() {
        assertEquals(-1, box.cashAdd(200));
        assertEquals(0, box.cashUnlock());
        assertEquals(0, box.cashAdd(240));
        assertEquals(5, hundreds.count);
        assertEquals(7, twenties.count);
        assertEquals(0, box.cashClear());
        assertEquals(0, hundreds.count + twenties.count);
    }

    @Test
    public void parsesTheCassetteRecords() {
        box.cashOut(200, 1000);
        CashBox.CASSETTEID[] ids = box.getCassetteID();
        assertEquals(2, ids.length);
        assertEquals("IRR", ids[1].cCurrency.trim());
        assertEquals("C2", ids[1].cID.trim());
        assertEquals(20, ids[1].nDenomination);
        assertEquals(2, ids[1].nHopper);

        CashBox.CASSETTEINFO[] info = box.getCassetteInfo();
        assertEquals(2, info.length);
        assertEquals(100, info[0].sCassetteID.nDenomination);
        assertEquals(1, info[0].nLogicID);
        assertEquals(2, info[0].nOutCount);
        assertEquals(1, info[0].nRemainCount);
        assertEquals(3, info[0].nTotalCount);
        assertEquals(0, info[0].eStatus);
        assertEquals(2, info[1].nLogicID);
        assertEquals(5, info[1].nRemainCount);
    }

    @Test
    public void answersSerialNumberHardwareStatusAndDrivesMediaAndLeds() {
        byte[] sn = new byte[32];
        assertEquals(8, box.cashGetSN(1000, sn));
        assertEquals("X86-0001", new String(sn, 0, 8, StandardCharsets.US_ASCII));
        standIn.hwStatus = 3;
        assertEquals(3, box.getHwStatus());

        assertEquals(0, box.advPlay(2));
        assertEquals(0, box.audioPlay(4));
        assertEquals(2, standIn.advert);
        assertEquals(0, box.advStop());
        assertEquals(0, box.audioStop());
        assertEquals(-1, standIn.advert);
        assertEquals(-1, standIn.audio);

        assertEquals(0, box.LedControl(0, 1));
        assertEquals(0, box.LedControl(2, 1));
        assertEquals(0, box.LedControl(0, 0));
        assertEquals(4, standIn.leds);
    }

    @Test
    public void paysAnOrderEncryptedUnderTheLoadedWorkKey() throws Exception {
        byte[] master = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
        byte[] work = "FEDCBA9876543210".getBytes(StandardCharsets.US_ASCII);
        assertEquals(-1, box.loadWkey(encrypt(master, work)));
        assertEquals(0, box.loadMkey(master));
        assertEquals(0, box.loadWkey(encrypt(master, work)));

        byte[] order = encrypt(work, "120".getBytes(StandardCharsets.US_ASCII));
        assertEquals(0, box.encryptCashOut(order, order.length, 1000));
        assertEquals(2, hundreds.count);
        assertEquals(4, twenties.count);
        byte[] forged = encrypt(master, "120".getBytes(StandardCharsets.US_ASCII));
        assertEquals(-1, box.encryptCashOut(forged, forged.length, 1000));
        assertEquals(2, hundreds.count);
    }

    @Test
    public void aClosedBoxRefusesEveryCall() {
        assertEquals(0, box.close());
        assertEquals(-1, box.close());
        assertEquals(-1, box.cashOut(100, 1000));
        assertEquals(-1, box.cashGetSN(1000, new byte[32]));
        assertNull(box.getCassetteID());
        assertNull(box.getCassetteInfo());
        assertEquals(3, hundreds.count);
    }

    private static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(Arrays.copyOf(data, 16));
    }
}

/*
 * Checks the cash box from DeviceManager against the device service's cash device. Before each
 * test, openTheBox loads two IRR cassettes, C1 with three 100 notes and C2 with five 20 notes, and
 * opens the box with a listener that records status, ret and amount as one string. The tests pay
 * out, lock and unlock under monitoring, and read back the cassette records.
 */
package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.cash.CashBox;
import com.calsadex.sdk.device.server.CashBoxStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashBoxImplTest {
    private final List<String> statuses = new ArrayList<>();
    private CashBoxStandIn.Cassette hundreds;
    private CashBoxStandIn.Cassette twenties;
    private CashBox box;

    @Before
    public void openTheBox() {
        CashBoxStandIn standIn = TerminalApplication.deviceService().device(Device.TYPE_CASH);
        hundreds = standIn.loadCassette("IRR", "C1", 100, 3);
        twenties = standIn.loadCassette("IRR", "C2", 20, 5);
        box = (CashBox) DeviceManager.getInstance().getDeviceByType(Device.TYPE_CASH)[0];
        assertEquals(0, box.open((status, ups, ret, amount) -> statuses.add(status + "," + ret + "," + amount)));
    }

    @Test
    public void paysOutFromItsCassettes() {
        // 160 is paid as one 100 and three 20s, so C1 drops from 3 to 2 and C2 from 5 to 2.
        assertEquals(0, box.cashOut(160, 1000));
        assertEquals(2, hundreds.count);
        assertEquals(2, twenties.count);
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
        // Each event during monitoring adds status 1: unlocking gives ret 0, and the refused
        // payout gives ret -1 with amount 10; locking after monitorEnd adds nothing.
        assertEquals(List.of("1,0,0", "1,-1,10"), statuses);
    }

    @Test
    public void parsesTheCassetteRecords() {
        // 200 is paid from C1 alone as two 100 notes, leaving C1 with one of its three and C2
        // untouched at five.
        box.cashOut(200, 1000);
        CashBox.CASSETTEID[] ids = box.getCassetteID();
        assertEquals(2, ids.length);
        // The currency and id fields are trimmed before comparing because they may come back
        // padded.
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
    public void aFailedCassetteQueryGivesNull() {
        assertEquals(0, box.close());
        assertNull(box.getCassetteID());
        assertNull(box.getCassetteInfo());
    }
}

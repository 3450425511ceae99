/*
 * Drives the ID card reader from DeviceManager against IDCardReaderStandIn. readCard answers
 * asynchronously through a callback into results, while getCardInfo reads the presented card at
 * once and parses its record into named fields. Tests cover the parsed record, the naming of sex
 * and nation codes, and the errors for no card, timeout, cancel and a dead service.
 */
package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.card.IDCardReader;
import com.calsadex.sdk.device.card.IDCardReader.IDCardInfo;
import com.calsadex.sdk.device.server.IDCardReaderStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IDCardReaderImplTest {
    private final List<Integer> results = new ArrayList<>();
    private IDCardReader reader;
    private IDCardReaderStandIn terminal;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication();
        reader = (IDCardReader) DeviceManager.getInstance().getDeviceByType(Device.TYPE_IDCARDREADER)[0];
        terminal = TerminalApplication.deviceService().device(Device.TYPE_IDCARDREADER);
        assertEquals(0, reader.open(new byte[0], 0));
    }

    /** Runs the main looper until the read on the reader's worker thread has answered, doing the step meanwhile. */
    private int await(Runnable step) throws InterruptedException {
        // The step runs inside the settle predicate, which returns true once results holds the
        // callback's code.
        TerminalApplication.settle(() -> {
            step.run();
            return !results.isEmpty();
        });
        // Only the first code is read, so a test must clear results before starting another read.
        return results.get(0);
    }

    /**
     * Presents one card whose fields differ only in the sex and nation codes, and returns
     * getCardInfo's parse of it, which is null where parsing fails.
     */
    private IDCardInfo card(String sex, String nation) {
        terminal.presentCard("张三", sex, nation, "19900101", "北京市海淀区", "11010819900101123X", "北京市公安局",
                "20200101", "20300101");
        return reader.getCardInfo();
    }

    @Test
    public void readWaitsForTheCardAndItsRecordIsParsed() throws Exception {
        reader.readCard(10000, results::add);
        assertEquals(0, await(() -> card("1", "01")));
        IDCardInfo info = reader.getCardInfo();
        // The name, address and issuing-authority fields come back padded, hence the trim calls,
        // while the date and number fields compare exactly.
        assertEquals(270, info.data.length);
        assertEquals("张三", info.name.trim());
        assertEquals("男", info.sex);
        assertEquals("汉", info.nation);
        assertEquals("19900101", info.brithDay);
        assertEquals("北京市海淀区", info.address.trim());
        assertEquals("11010819900101123X", info.idCardNo);
        assertEquals("北京市公安局", info.sina.trim());
        assertEquals("20200101", info.startTime);
        assertEquals("20300101", info.endTime);
        assertEquals(0, reader.close());
    }

    @Test
    public void sexAndNationCodesAreNamed() {
        // Sex code 2 is named 女; nation code 97 gives 其他, and 99 gives 未知.
        assertEquals("女", card("2", "97").sex);
        assertEquals("其他", card("2", "97").nation);
        assertEquals("未知", card("1", "99").nation);
        // A non-numeric nation code makes getCardInfo return null instead of a record.
        assertNull(card("1", "XX"));
    }

    @Test
    public void noCardTimeoutCancelAndADeadService() throws Exception {
        assertNull(reader.getCardInfo());
        // With a buffer argument the call returns the error code ERR_NO_CARD instead of null.
        assertEquals(IDCardReaderStandIn.ERR_NO_CARD, reader.getCardInfo(new byte[512]));
        reader.readCard(20, results::add);
        // No card is ever presented, so the 20 ms read ends with ERR_TIMEOUT.
        assertEquals(IDCardReaderStandIn.ERR_TIMEOUT, await(() -> { }));
        results.clear();
        reader.readCard(10000, results::add);
        // cancle, run from the settle loop, ends the pending read with ERR_CANCELLED.
        assertEquals(IDCardReaderStandIn.ERR_CANCELLED, await(reader::cancle));
        results.clear();
        terminal.died = true;
        reader.readCard(10000, results::add);
        // Once the service is marked dead, the read reports -1.
        assertEquals(-1, await(() -> { }));
    }
}

/*
 * Checks the EMV interface from DeviceManager against the device service's EMV kernel. setUp
 * initializes it with a main-looper Handler that records each message as what:arg1:arg2, then
 * loads one AID parameter and the terminal parameters. A transaction runs preprocess, the amount,
 * a presented card and process, then finishes with setOnlineResult; a second test checks what
 * happens to events when there is no handler.
 */
package com.calsadex.sdk.device.impl;

import static com.calsadex.sdk.device.impl.TestBytes.bytes;
import static com.calsadex.sdk.device.impl.TestBytes.hex;
import static com.calsadex.sdk.device.server.EmvKernelStandIn.APPROVED;
import static com.calsadex.sdk.device.server.EmvKernelStandIn.DECLINED;
import static com.calsadex.sdk.device.server.EmvKernelStandIn.STATUS_END;
import static com.calsadex.sdk.device.server.EmvKernelStandIn.STATUS_ONLINE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;

import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.emv.EmvInterface;
import com.calsadex.sdk.device.server.DeviceManagerService;
import com.calsadex.sdk.device.server.EmvKernelStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmvInterfaceImplTest {
    /**
     * The presented card carries only the 0x4F tag.
     */
    private static final Map<Integer, byte[]> CARD = Map.of(0x4F, bytes("A000000003101001"));
    private final List<String> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what + ":" + msg.arg1 + ":" + msg.arg2));
    private EmvInterface emv;
    private EmvKernelStandIn kernel;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication();
        emv = DeviceManager.getInstance().getEmvInterface();
        kernel = TerminalApplication.deviceService().device(DeviceManagerService.EMV_KERNEL);
        emv.initialize(handler);
        assertEquals(0, emv.updateAidParam(0, bytes("9F0607A0000000031010")));
        assertEquals(0, emv.setTerminalParam(bytes("9F1B0400002710")));
    }

    /**
     * Formats the final message: what is Integer.MAX_VALUE, arg1 is STATUS_END and arg2 is the
     * result code.
     */
    private String end(int code) {
        return Integer.MAX_VALUE + ":" + STATUS_END + ":" + code;
    }

    @Test
    public void transactionGoesOnlineAndEndsWithTheHostAnswer() throws Exception {
        emv.preprocess(0);
        emv.setTransAmount(123456);
        kernel.presentCard(CARD);
        assertEquals(0, emv.process());
        TerminalApplication.settle();
        // process returns 0, and the kernel then posts a CARD_IN message under what 0x6FFFFFFF and
        // an online message under what Integer.MAX_VALUE.
        assertEquals(List.of(0x6FFFFFFF + ":" + EmvKernelStandIn.CARD_IN + ":0", Integer.MAX_VALUE + ":" + STATUS_ONLINE + ":0"),
                messages);

        // Passing online result 1 with its response data ends the transaction as APPROVED.
        assertEquals(0, emv.setOnlineResult(1, bytes("8A023030"), 4));
        TerminalApplication.settle();
        assertEquals(end(APPROVED), messages.get(2));
        byte[] amount = new byte[6];
        // The amount reads back from tag 0x9F02 as six bytes whose hex is 123456 padded to twelve
        // digits.
        assertEquals(6, emv.getTagData(0x9F02, amount));
        assertEquals("000000123456", hex(amount));
    }

    @Test
    public void eventsWithoutAHandlerAreDroppedAndTheLastHandlerGetsThem() throws Exception {
        assertSame(emv, DeviceManager.getInstance().getEmvInterface());
        // With a null handler, the card-in and online messages are dropped; initializing again
        // with the handler makes it receive the DECLINED end that follows setOnlineResult(0, null,
        // 0).
        emv.initialize(null);
        kernel.presentCard(CARD);
        emv.setTransAmount(123456);
        emv.process();
        TerminalApplication.settle();
        assertEquals(List.of(), messages);
        emv.initialize(handler);
        emv.setOnlineResult(0, null, 0);
        TerminalApplication.settle();
        assertEquals(List.of(end(DECLINED)), messages);
    }
}

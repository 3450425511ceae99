/*
 * Exercises TmsManager against the channel service that TerminalApplication supplies under
 * Robolectric. init binds the service, registerChannel hands a Channel to it, and the service's
 * answers, pushes and status reports come back through the channel's notify and onStatus, which
 * record them as strings in received. TerminalApplication.settle is called after each step whose
 * result arrives later, before asserting on what arrived. Other tests cover the guards before
 * binding, the heart-info length limits, a disconnect, and binding again after release.
 */
package com.calsadex.ops.tms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;

import com.calsadex.ops.tms.TmsManager.StatusCode;
import com.calsadex.ops.tms.model.Channel;
import com.calsadex.ops.tms.model.ChannelError;
import com.calsadex.sdk.device.server.TerminalApplication;
import com.calsadex.tms.server.gz.ChannelService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmsManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ChannelService service = TerminalApplication.channelService();
    private final List<String> received = new ArrayList<>();
    /**
     * Records each notify as channelId|transNo|response and each status as its code, a space and
     * its message, so the tests can compare whole lists of strings.
     */
    private final Channel channel = new Channel("karen") {
        @Override
        public void notify(String channelId, String transNo, String response) {
            received.add(channelId + "|" + transNo + "|" + response);
        }

        @Override
        public void onStatus(ChannelError error) {
            received.add(error.getCode() + " " + error.getMessage());
        }
    };

    /**
     * registerChannel answers REGISTER_SEND at once; the second settle lets the REGISTER_SUCCESS
     * status reach received.
     */
    private void register() {
        TmsManager.init(app);
        TerminalApplication.settle();
        assertEquals(StatusCode.REGISTER_SEND, TmsManager.registerChannel(channel));
        TerminalApplication.settle();
    }

    @Test
    public void registeringReportsTheServiceStatus() throws Exception {
        register();
        assertTrue(TmsManager.isReady());
        assertEquals(List.of(StatusCode.REGISTER_SUCCESS + " register success"), received);
        // A status that the service sends later for the same channel id also reaches onStatus,
        // after the registration status.
        service.status("karen", StatusCode.REGISTER_ERROR, "network down");
        TerminalApplication.settle();
        assertEquals(StatusCode.REGISTER_ERROR + " network down", received.get(1));
    }

    @Test
    public void sentDataIsAnsweredUnderItsTransactionId() throws Exception {
        register();
        received.clear();
        // sendData returns the transaction id that the service files the payload under in pending,
        // which is how the answer is matched back to it.
        String transNo = TmsManager.sendData("karen", "{\"query\":\"params\"}");
        assertEquals("{\"query\":\"params\"}", service.pending.get(transNo));
        service.answer(transNo, "00", "{\"params\":1}");
        // A push has no transaction id, so notify gets an empty transNo, as the expected
        // karen||... entry shows.
        service.push("karen", "{\"notice\":2}");
        TerminalApplication.settle();
        assertEquals(List.of("karen|" + transNo + "|{\"params\":1}", "karen||{\"notice\":2}"), received);
    }

    @Test
    public void anAnswerWithCode99ArrivesAsASendError() throws Exception {
        register();
        received.clear();
        // An answer with code 99 is not passed to notify; onStatus gets code 20002 instead.
        service.answer(TmsManager.sendData("karen", "data"), "99", "timeout");
        TerminalApplication.settle();
        assertEquals(List.of("20002 send Data error"), received);
    }

    @Test
    public void nothingIsRegisteredOrSentUntilBoundAndWithAnId() {
        // Before init, and again after init but before the bind has settled, registering gives
        // UNINIT, sendData gives an empty id and setHeartInfo gives UNINIT.
        assertEquals(StatusCode.UNINIT, TmsManager.registerChannel(channel));
        TmsManager.init(app);
        assertFalse(TmsManager.isReady());
        assertEquals(StatusCode.UNINIT, TmsManager.registerChannel(channel));
        assertEquals("", TmsManager.sendData("karen", "data"));
        assertEquals(StatusCode.UNINIT, TmsManager.setHeartInfo("alive"));
        TerminalApplication.settle();
        // Once bound, a channel with an empty id is refused with REGISTER_LEAK_PARAM, and none of
        // the earlier calls reached pending.
        assertEquals(StatusCode.REGISTER_LEAK_PARAM, TmsManager.registerChannel(new Channel("") {
            @Override
            public void notify(String channelId, String transNo, String response) {
            }

            @Override
            public void onStatus(ChannelError error) {
            }
        }));
        assertTrue(service.pending.isEmpty());
    }

    @Test
    public void heartInfoMustBeGivenAndAtMost100Characters() {
        register();
        // At the boundaries, an empty string is refused, 101 characters is too long, and exactly
        // 100 is accepted and stored under this app's package name.
        assertEquals(StatusCode.HEART_INFO_EMPTY, TmsManager.setHeartInfo(""));
        assertEquals(StatusCode.HEART_INFO_TOO_LONG, TmsManager.setHeartInfo("x".repeat(101)));
        assertEquals(StatusCode.HEART_INFO_SET_OK, TmsManager.setHeartInfo("x".repeat(100)));
        assertEquals("x".repeat(100), service.heartInfo.get(app.getPackageName()));
    }

    @Test
    public void aServiceDisconnectIsReported() {
        register();
        // Calling onServiceDisconnected on the latest bound connection reports 20004 and clears
        // readiness.
        lastConnection().onServiceDisconnected(null);
        assertEquals("20004 service disconnect", received.get(1));
        assertFalse(TmsManager.isReady());
    }

    @Test
    public void releaseUnbindsAndInitBindsAgain() {
        register();
        ServiceConnection connection = lastConnection();
        TmsManager.release();
        assertFalse(TmsManager.isReady());
        // release unbinds the same connection that register bound, and a fresh init followed by
        // settle makes the manager ready again.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
        TmsManager.init(app);
        TerminalApplication.settle();
        assertTrue(TmsManager.isReady());
    }

    /**
     * Returns the most recently bound connection, which is the one the last init made.
     */
    private ServiceConnection lastConnection() {
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        return bound.get(bound.size() - 1);
    }
}

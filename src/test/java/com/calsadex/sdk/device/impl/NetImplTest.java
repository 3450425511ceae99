/*
 * Tests Net from DeviceManager over real loopback sockets. A ServerSocket on an ephemeral port
 * plays the peer on its own thread while the terminal connects, sends, polls getEvent for waiting
 * bytes and receives. Other tests check that options are stored per number and copied back into a
 * caller's buffer, and that setDefaultApn reaches NetStandIn. They also check that calls fail with
 * -1 without a connection or after close.
 */
package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.server.NetStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;
import com.calsadex.sdk.system.net.Net;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetImplTest {
    private static final String LOOPBACK = "127.0.0.1";
    private NetStandIn standIn;
    private Net net;

    @Before
    public void openTheNet() {
        standIn = TerminalApplication.deviceService().device(Device.TYPE_NET);
        net = DeviceManager.getInstance().getNet();
        assertEquals(0, net.open(1));
    }

    @Test
    public void exchangesDataWithALoopbackServer() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(LOOPBACK))) {
            // The accept waits at most five seconds, and the peer's socket read does too, so a
            // broken exchange fails the test instead of hanging it.
            server.setSoTimeout(5000);
            Thread peer = new Thread(() -> answerInUpperCase(server));
            peer.start();
            assertEquals(0, net.connect(LOOPBACK, server.getLocalPort(), 3000));
            assertEquals(4, net.send(bytes("ping"), 4, 3000));

            // The reply is written on the peer's thread, so the test waits until getEvent(0)
            // reports at least the four reply bytes.
            TerminalApplication.settle(() -> net.getEvent(0) >= 4);
            assertEquals(4, net.getEvent(0));
            byte[] reply = new byte[16];
            assertEquals(4, net.receive(reply, reply.length, 3000));
            assertEquals("PONG", new String(reply, 0, 4, StandardCharsets.US_ASCII));
            // Once the four bytes are read nothing is pending, and getEvent gives -1.
            assertEquals(-1, net.getEvent(0));
            assertEquals(0, net.disconnect(1000));
            peer.join(5000);
        }
    }

    private static void answerInUpperCase(ServerSocket server) {
        try (Socket client = server.accept()) {
            client.setSoTimeout(5000);
            byte[] request = new byte[4];
            new DataInputStream(client.getInputStream()).readFully(request);
            // The request "ping" becomes "pong", and the upper-casing below sends "PONG".
            String answer = new String(request, StandardCharsets.US_ASCII).replace('i', 'o');
            client.getOutputStream().write(bytes(answer.toUpperCase(Locale.ROOT)));
            client.getInputStream().read(); // until the terminal disconnects
        } catch (IOException ignored) {
            // the terminal's side then times out and the test fails there
        }
    }

    @Test
    public void keepsOptionsAndSetsTheDefaultApn() {
        assertEquals(0, net.setOption(7, bytes("30000"), 5));
        byte[] value = new byte[8];
        // The call returns the stored length, 5, and leaves the buffer's last three bytes zero.
        assertEquals(5, net.getOption(7, value, value.length));
        assertArrayEquals(bytes("30000\0\0\0"), value);
        // A two-byte buffer cannot hold the five stored bytes, so the read fails.
        assertEquals(-1, net.getOption(7, new byte[2], 2));
        assertEquals(0, net.setDefaultApn());
        assertEquals("wap", standIn.apn);
    }

    @Test
    public void failsWithoutAConnection() throws Exception {
        byte[] value = new byte[4];
        // Option 9 was never set, so the call fails and leaves the buffer all zero.
        assertEquals(-1, net.getOption(9, value, value.length));
        assertArrayEquals(new byte[4], value);
        assertEquals(-1, net.send(bytes("ping"), 4, 1000));
        assertEquals(-1, net.receive(new byte[4], 4, 1000));
        assertEquals(-1, net.disconnect(1000));
        assertEquals(-1, net.connect(null, 80, 1000));

        int closedPort;
        // Binding and then closing a server yields a port with nothing listening, so the connect
        // below is refused.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(LOOPBACK))) {
            closedPort = server.getLocalPort();
        }
        assertEquals(-1, net.connect(LOOPBACK, closedPort, 1000));
        assertEquals(0, net.close());
        // After close, setDefaultApn fails as well.
        assertEquals(-1, net.setDefaultApn());
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}

/*
 * Stand-in for the terminal's network device (INetWrapper, device type 11), on real java.net sockets: open the
 * device, connect a TCP socket to a host and port, send, receive within a timeout, disconnect. Options are kept by
 * number and read back; the event poll answers how many received bytes wait to be read (-1 when none or not
 * connected); the default APN is kept for a test to read. Calls fail with -1 while the device is closed.
 */
package com.calsadex.sdk.device.server;

import com.calsadex.sdk.device.aidl.INetWrapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NetStandIn extends INetWrapper.Stub {
    private final Map<Integer, byte[]> options = new HashMap<>();
    private int commType = -1;
    public String apn;
    private Socket socket;

    @Override
    public int api_NetOpen(int commType) {
        this.commType = commType;
        return 0;
    }

    @Override
    public int api_NetClose() {
        if (commType < 0) {
            return -1;
        }
        api_NetDisConnect(0);
        commType = -1;
        return 0;
    }

    @Override
    public int api_NetSetOpt(int option, byte[] value, int valueSize) {
        if (commType < 0 || valueSize < 0 || valueSize > value.length) {
            return -1;
        }
        options.put(option, Arrays.copyOf(value, valueSize));
        return 0;
    }

    /** Answers the option's length, or -1 for an option never set or a buffer too short. */
    @Override
    public int api_NetGetOpt(int option, byte[] value, int valueSize) {
        byte[] kept = options.get(option);
        if (commType < 0 || kept == null || kept.length > Math.min(valueSize, value.length)) {
            return -1;
        }
        System.arraycopy(kept, 0, value, 0, kept.length);
        return kept.length;
    }

    @Override
    public int api_NetConnect(byte[] host, int port, int timeOutMs) {
        if (commType < 0 || socket != null) {
            return -1;
        }
        Socket connecting = new Socket();
        try {
            connecting.connect(new InetSocketAddress(new String(host, StandardCharsets.US_ASCII), port), timeOutMs);
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
        socket = connecting;
        return 0;
    }

    /** Answers the number of bytes sent. */
    @Override
    public int api_NetSend(byte[] sendBuf, int sendLen, int timeOutMs) {
        if (socket == null) {
            return -1;
        }
        try {
            socket.getOutputStream().write(sendBuf, 0, sendLen);
            return sendLen;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Answers the number of bytes received within the timeout, or -1 (timeout, connection closed, not connected). A
     * timeout of 0 or less only takes what has come (a millisecond's wait), not java.net's wait without end.
     */
    @Override
    public int api_NetRecv(byte[] recvBuf, int recvLen, int timeOutMs) {
        if (socket == null) {
            return -1;
        }
        try {
            socket.setSoTimeout(Math.max(1, timeOutMs));
            return socket.getInputStream().read(recvBuf, 0, recvLen);
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public int api_NetDisConnect(int timeOutMs) {
        if (socket == null) {
            return -1;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
            // closed anyway
        }
        socket = null;
        return 0;
    }

    @Override
    public int api_NetEvent(int event) {
        if (socket == null) {
            return -1;
        }
        try {
            int waiting = socket.getInputStream().available();
            return waiting > 0 ? waiting : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public int api_ApnDefault(String apn) {
        if (commType < 0) {
            return -1;
        }
        this.apn = apn;
        return 0;
    }
}

/*
 * Abstract socket-style network device tagged TYPE_NET, opened by communication type. connect,
 * send, receive and disconnect take a timeout in milliseconds. send and receive use caller arrays
 * with an explicit length, and options are set or read as byte arrays with a size.
 */
package com.calsadex.sdk.system.net;

import com.calsadex.sdk.device.Device;

/**
 * Socket-style network device of the terminal.
 */
public abstract class Net extends Device {

    public Net() {
        mType = Device.TYPE_NET;
    }

    public abstract int open(int commType);

    @Override
    public abstract int close();

    public abstract int setOption(int option, byte[] value, int valueSize);

    public abstract int getOption(int option, byte[] value, int valueSize);

    public abstract int connect(String ip, int port, int timeOutMs);

    public abstract int send(byte[] sendBuf, int sendLen, int timeOutMs);

    public abstract int receive(byte[] recvBuf, int recvLen, int timeOutMs);

    public abstract int disconnect(int timeOutMs);

    public abstract int getEvent(int ret);

    public abstract int setDefaultApn();
}

package com.calsadex.sdk.device.aidl;

interface INetWrapper {
    int api_NetOpen(int commType);
    int api_NetClose();
    int api_NetSetOpt(int option, in byte[] value, int valueSize);
    int api_NetGetOpt(int option, out byte[] value, int valueSize);
    int api_NetConnect(in byte[] host, int port, int timeOutMs);
    int api_NetSend(in byte[] sendBuf, int sendLen, int timeOutMs);
    int api_NetRecv(out byte[] recvBuf, int recvLen, int timeOutMs);
    int api_NetDisConnect(int timeOutMs);
    int api_NetEvent(int event);
    int api_ApnDefault(String apn);
}

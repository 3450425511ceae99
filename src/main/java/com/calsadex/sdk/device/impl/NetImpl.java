/*
 * Forwards network calls to a remote INetWrapper bound once in the constructor for TYPE_NET. Each
 * method starts from -1, calls the service, logs the result and returns the service's code
 * unchanged. An exception from the service call is printed and leaves -1.
 */
package com.calsadex.sdk.device.impl;

import android.util.Log;

import com.calsadex.sdk.device.aidl.INetWrapper;
import com.calsadex.sdk.system.net.Net;

public class NetImpl extends Net {
    private String TAG = "CPos" + NetImpl.class.getSimpleName();
    private DeviceManagerImpl mHolder;
    private INetWrapper net;
    public NetImpl(DeviceManagerImpl holder) {
        mHolder = holder;
        net = INetWrapper.Stub.asInterface(holder.getDeviceBinderByType(TYPE_NET));
    }

    @Override
    public int open(int tCommType) {
        int result = -1;
        try {
            result = net.api_NetOpen(tCommType);
            Log.e(TAG,"netOpen result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int close() {
        int result = -1;
        Log.e(TAG,"netClose");
        try {
            result = net.api_NetClose();
            Log.e(TAG,"netClose result:" + result);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    @Override
    public int setOption(int tOption, byte[] pVal, int tValSize) {
        int result = -1;
        try {
            result = net.api_NetSetOpt(tOption, pVal, tValSize);
            Log.e(TAG,"netSetOpt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * tValSize is ignored; the service is always asked for up to 256 bytes into a private buffer,
     * which is then copied into pVal. For example, a result of 20 copies 20 bytes. A result of 300
     * makes the copy overrun the buffer and throw, giving -1. A result of 0 copies nothing and
     * returns 0.
     */
    @Override
    public int getOption(int tOption, byte[] pVal, int tValSize) {
        Log.e(TAG,"netGetOpt");
        int result = -1;
        try {
            byte[] buffer = new byte[256];
            result = net.api_NetGetOpt(tOption, buffer, 256);
            Log.e(TAG,"netGetOpt result:" + result);
            // Copies result bytes into pVal; a negative result throws, is caught and returned as
            // it is, and a pVal shorter than result gives -1.
            System.arraycopy(buffer,0,pVal,0,result);
        } catch (Exception e1) {
            e1.printStackTrace();
            if (result > 0)
                result = -1;
        }
        return result;
    }

    @Override
    public int connect(String ip, int tPort, int tTimeOutMs) {
        int result = -1;
        try {
            // The address string is sent as bytes in the platform default charset, which on
            // Android is UTF-8. A null ip throws inside the try and gives -1.
            result = net.api_NetConnect(ip.getBytes(), tPort, tTimeOutMs);
            Log.e(TAG,"netConnect result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int send(byte[] pSendBuf, int tSendLen, int tTimeOutMs) {
        int result = -1;
        try {
            result = net.api_NetSend(pSendBuf,tSendLen,tTimeOutMs);
            Log.e(TAG,"netSend result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int receive(byte[] pRecvBuf, int tRecvLen, int tTimeOutMs) {
        int result = -1;
        try {
            result = net.api_NetRecv(pRecvBuf,tRecvLen,tTimeOutMs);
            Log.e(TAG,"netRecv result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int disconnect(int tTimeOutMs) {
        int result = -1;
        try {
            result = net.api_NetDisConnect(tTimeOutMs);
            Log.e(TAG,"netRecv result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getEvent(int pRet) {
        int result = -1;
        try {
            result = net.api_NetEvent(pRet);
            // A -1 result is returned but not logged, unlike the other calls here.
            if (result != -1) {
                Log.e(TAG,"netEvent result:" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int setDefaultApn() {
        int result = -1;
        try {
            // Always requests "wap" as the default APN; the caller cannot choose the name.
            result = net.api_ApnDefault("wap");
            if (result != -1) {
                Log.e(TAG,"setDefaultApn result:" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

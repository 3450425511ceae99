/*
 * Stand-in for the terminal's network manager (INetManager, handed out by the system service). It keeps the
 * ethernet settings, the APN (from ContentValues or from the "1&&&&apn&&&&mcc&&&&mnc" string) and the data passage.
 */
package com.calsadex.sdk.device.server;

import android.content.ContentValues;

import com.calsadex.sdk.system.aidl.INetManager;

public class NetManagerStandIn extends INetManager.Stub {
    public boolean ethernet, otherCardsDown;
    public int connectionType = -1, passageway = -1;
    public String ip, mask, gateway, dns, apn, mcc, mnc;

    @Override
    public int setEthernetEnable(boolean enable) {
        ethernet = enable;
        return 0;
    }

    @Override
    public int setConnectionType(int type) {
        connectionType = type;
        return 0;
    }

    @Override
    public int setStaticIpAddress(String address) {
        ip = address;
        return 0;
    }

    @Override
    public int setSubNetMask(String address) {
        mask = address;
        return 0;
    }

    @Override
    public int setGatewayAddress(String address) {
        gateway = address;
        return 0;
    }

    @Override
    public int setDNSAddress(String address) {
        dns = address;
        return 0;
    }

    @Override
    public boolean setApn(ContentValues values) {
        apn = values.getAsString("apn");
        return apn != null;
    }

    @Override
    public boolean setApnConnect(String value) {
        String[] parts = value.split("&&&&");
        if (parts.length != 4) {
            return false;
        }
        apn = parts[1];
        mcc = parts[2];
        mnc = parts[3];
        return true;
    }

    @Override
    public String getStaticIp() {
        return ip;
    }

    @Override
    public int setDataNetworkPassageway(int passagewayType, boolean downOtherNetCards) {
        passageway = passagewayType;
        otherCardsDown = downOtherNetCards;
        return 0;
    }
}

package com.calsadex.sdk.system.aidl;

import android.content.ContentValues;

interface INetManager {
    int setEthernetEnable(boolean enable);
    int setConnectionType(int type);
    int setStaticIpAddress(String address);
    int setSubNetMask(String address);
    int setGatewayAddress(String address);
    int setDNSAddress(String address);
    boolean setApn(in ContentValues values);
    boolean setApnConnect(String apn);
    String getStaticIp();
    int setDataNetworkPassageway(int passagewayType, boolean downOtherNetCards);
}

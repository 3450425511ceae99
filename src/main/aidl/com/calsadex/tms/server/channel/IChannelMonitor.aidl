package com.calsadex.tms.server.channel;

import com.calsadex.tms.server.channel.ChannelNotifyListener;

interface IChannelMonitor {
    void create(String channelId, String callerPackage, ChannelNotifyListener listener);
    String request(String channelId, String data);
    int setHeartInfo(String info, String callerPackage);
}

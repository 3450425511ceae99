package com.calsadex.tms.server.channel;

interface ChannelNotifyListener {
    void callback(String channelId, String transNo, String code, String response);
    void onStatus(String channelId, int status, String message, String transNo);
}

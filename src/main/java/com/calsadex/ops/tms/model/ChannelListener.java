package com.calsadex.ops.tms.model;

/**
 * Receives what the TMS channel service sends for a registered channel.
 */
public interface ChannelListener {

    /**
     * Data for the channel arrives here; status and errors go to onStatus instead.
     */
    void notify(String channelId, String transNo, String response);

    void onStatus(ChannelError error);
}

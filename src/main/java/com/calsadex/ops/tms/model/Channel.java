package com.calsadex.ops.tms.model;

/**
 * A TMS channel to register; the subclass receives its data and status.
 */
public abstract class Channel implements ChannelListener {

    private String channelId;

    /**
     * The channel id is fixed here; no setter changes it later.
     */
    public Channel(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}

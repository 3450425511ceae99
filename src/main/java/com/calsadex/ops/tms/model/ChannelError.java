/*
 * Immutable code-and-message pair handed to ChannelListener.onStatus. The private constructor
 * forces creation through the two factory overloads, and the values are read back only through
 * getCode and getMessage, since no setter exists.
 */
package com.calsadex.ops.tms.model;

/**
 * Status or error of a TMS channel, for example 20004 "service disconnect".
 */
public class ChannelError {

    private int code;
    private String message;

    private ChannelError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ChannelError factory(String channelId, int code, String message, String transNo) {
        return new ChannelError(code, message);
    }

    public static ChannelError factory(String channelId, int code, String message) {
        return new ChannelError(code, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Stand-in for the terminal's TMS channel service (package com.calsadex.tms.server.gz, bound by action
 * com.calsadex.tms.service.channel): IChannelMonitor. It registers channels (reporting REGISTER_SUCCESS through the
 * channel's listener), gives each request a transaction number and keeps it until the test answers it as the TMS
 * back end would (answer); push and status send the back end's unasked messages and channel statuses.
 */
package com.calsadex.tms.server.gz;

import android.os.RemoteException;

import com.calsadex.ops.tms.TmsManager.StatusCode;
import com.calsadex.tms.server.channel.ChannelNotifyListener;
import com.calsadex.tms.server.channel.IChannelMonitor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChannelService extends IChannelMonitor.Stub {
    public static final String PACKAGE = "com.calsadex.tms.server.gz";
    public static final String ACTION = "com.calsadex.tms.service.channel";

    /** Heartbeat info by caller package. */
    public final Map<String, String> heartInfo = new HashMap<>();
    /** Data of the requests not answered yet, by transaction number. */
    public final Map<String, String> pending = new LinkedHashMap<>();
    private final Map<String, String> channelOfRequest = new HashMap<>();
    private final Map<String, ChannelNotifyListener> channels = new HashMap<>();
    private int lastTransNo;

    @Override
    public void create(String channelId, String callerPackage, ChannelNotifyListener listener) throws RemoteException {
        channels.put(channelId, listener);
        listener.onStatus(channelId, StatusCode.REGISTER_SUCCESS, "register success", "");
    }

    /** The transaction number of the request, or "" for a channel not registered. */
    @Override
    public String request(String channelId, String data) {
        if (!channels.containsKey(channelId)) {
            return "";
        }
        String transNo = String.format("%08d", ++lastTransNo);
        pending.put(transNo, data);
        channelOfRequest.put(transNo, channelId);
        return transNo;
    }

    @Override
    public int setHeartInfo(String info, String callerPackage) {
        heartInfo.put(callerPackage, info);
        return StatusCode.HEART_INFO_SET_OK;
    }

    /** The back end's answer to a request ("99" is its error code). */
    public void answer(String transNo, String code, String response) throws RemoteException {
        pending.remove(transNo);
        String channelId = channelOfRequest.remove(transNo);
        channels.get(channelId).callback(channelId, transNo, code, response);
    }

    /** A message the back end sends unasked, under a transaction number of its own. */
    public void push(String channelId, String message) throws RemoteException {
        channels.get(channelId).callback(channelId, String.format("%08d", ++lastTransNo), "00", message);
    }

    public void status(String channelId, int status, String message) throws RemoteException {
        channels.get(channelId).onStatus(channelId, status, message, "");
    }
}

/*
 * Keeps one shared connection to a remote channel service: init binds to it by action and package,
 * and the binder callback stores the monitor interface that registerChannel, sendData and setHeart
 * call. Binding is asynchronous, so those calls return UNINIT or "" until onServiceConnected has
 * run. sendData records each returned transaction ID with a send time, and the callback stub given
 * to the service at registration removes the matching ID when a reply arrives. Replies and status
 * changes are posted to the main looper before they reach the registered listener.
 */
package com.calsadex.ops.tms.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.calsadex.ops.tms.TmsManager.StatusCode;
import com.calsadex.ops.tms.model.Channel;
import com.calsadex.ops.tms.model.ChannelError;
import com.calsadex.ops.tms.model.ChannelListener;
import com.calsadex.tms.server.channel.ChannelNotifyListener;
import com.calsadex.tms.server.channel.IChannelMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelHandler {

    private String TAG = "ChannelSDK";
    private IChannelMonitor channelMonitor;
    /**
     * Set true by onServiceConnected and false by onServiceDisconnected or release; every public
     * operation checks it together with channelMonitor.
     */
    private boolean isConnected = false;
    private final String PKG = "com.calsadex.tms.server.gz";
    private final String SERVICE_ACTION = "com.calsadex.tms.service.channel";
    private Context context;
    private String heartInfo = "";
    /**
     * Maximum heartbeat text length in UTF-16 chars; for example, a 101-char string makes setHeart
     * return HEART_INFO_TOO_LONG without calling the service.
     */
    private int mLimitLength = 100;

    private static ChannelHandler channelHandler;
    private ChannelListener channelListener;


    /**
     * A callback whose code equals this value is reported to the listener as a status 20002 error
     * instead of being delivered as data.
     */
    private String errorCode = "99";
    /**
     * Maps transaction ID to local send time. sendData writes it and binder callbacks remove from
     * it, so the concurrent map lets both threads use it.
     */
    private Map<String, String> pendingRequests;

    //交易发送的包名
    private String packageName = "";

    /**
     * Lazily creates the shared instance on first call; every later call returns that same object.
     */
    public static ChannelHandler getInstance() {
        if (channelHandler == null) {
            if (channelHandler == null) {
                channelHandler = new ChannelHandler();
            }
        }
        return channelHandler;
    }

    public ChannelHandler() {
        pendingRequests = new ConcurrentHashMap<>();
    }

    /**
     * packageName is refreshed on every call, even when the method then returns early. Passing the
     * same context again, or calling while already connected, does not bind a second time.
     */
    public void init(Context context) {
        synchronized (ChannelHandler.class) {
            packageName = getAppPackageName(context);
            if (this.context == context) {
                return;
            }
            if (isConnected) {
                return;
            }
            this.context = context;
            bindService(context);
        }
    }

    /**
     * Only one listener is kept: the Channel itself becomes channelListener, and both stub
     * callbacks read that field when they fire. A later registration therefore redirects callbacks
     * for earlier channels to the newest Channel. REGISTER_SEND means only that the remote create
     * call returned; the outcome arrives later through onStatus.
     */
    public int registerChannel(Channel channel) {
        if (!isConnected || channelMonitor == null) {
            return StatusCode.UNINIT;
        }
        // A null or empty channel ID returns REGISTER_LEAK_PARAM before the listener is replaced.
        if (TextUtils.isEmpty(channel.getChannelId())) return StatusCode.REGISTER_LEAK_PARAM;
        channelListener = channel;
        try {
            channelMonitor.create(channel.getChannelId(), packageName, new ChannelNotifyListener.Stub() {
                @Override
                public void callback(String channelID, String transNo, String code, String response) throws RemoteException {
                    if (channelListener == null) {
                        Log.w(TAG, "ChannelListener is null,pls check");
                        return;
                    }
                    // A transNo not found in pendingRequests, including null, is passed on as "";
                    // a known one is removed, so each ID matches one reply.
                    if (!isContain(transNo)) {
                        transNo = "";
                    } else {
                        if (pendingRequests != null) {
                            pendingRequests.remove(transNo);
                        }
                    }
                    final String finalTransNo = transNo;
                    if (errorCode.equals(code)) {
                        // The listener runs on the main thread, and any exception it throws is
                        // printed rather than passed back to the binder thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    channelListener.onStatus(ChannelError.factory(channelID,
                                            20002, "send Data error", finalTransNo));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    channelListener.notify(channelID, finalTransNo, response);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onStatus(final String channelId, final int status, final String message, final String transNo) throws RemoteException {
                    Log.w(TAG, "onStatus ： " + status);
                    if (channelListener == null) {
                        Log.w(TAG, "ChannelListener is null,pls check");
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                channelListener.onStatus(ChannelError.factory(channelId, status, message, transNo));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            return StatusCode.REGISTER_SEND;
        } catch (RemoteException e) {
            Log.w(TAG, "register error : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return StatusCode.REGISTER_ERROR;
    }

    public String sendData(String channelId, String data) {
        // Without a connected monitor this returns "" and records nothing.
        if (!isConnected || channelMonitor == null) return "";
        if (channelMonitor == null) return "";
        try {
            // The returned ID is stored only when non-empty, with a time such as "2024-01-01
            // 12:00:00.000" as its value. Callbacks use it to tell known replies from unknown
            // ones.
            String transID = channelMonitor.request(channelId, data);
            if (!TextUtils.isEmpty(transID)) {
                pendingRequests.put(transID, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
            }
            return transID;
        } catch (RemoteException e) {
            Log.w(TAG, "send data error : " + e.getLocalizedMessage());
        }
        return "";
    }

    public int setHeart(String info) {
        // Checks run in this order: UNINIT, then HEART_INFO_EMPTY for null or "", then
        // HEART_INFO_TOO_LONG. The first failing check decides the code.
        if (!isConnected || channelMonitor == null) return StatusCode.UNINIT;
        if (TextUtils.isEmpty(info)) {
            return StatusCode.HEART_INFO_EMPTY;
        }

        if (info.length() > mLimitLength) {
            return StatusCode.HEART_INFO_TOO_LONG;
        }
        // The text is kept locally before the remote call, so it stays set even when that call
        // throws.
        heartInfo = info;
        try {
            // The service's own return code is passed through unchanged. A RemoteException falls
            // through to HEART_INFO_SET_FAIL.
            return channelMonitor.setHeartInfo(info, packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return StatusCode.HEART_INFO_SET_FAIL;
    }


    /**
     * Android delivers these callbacks on the main thread. A disconnect clears the monitor and
     * tells any registered listener with status 20004 and an empty channel ID.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isConnected = true;
            channelMonitor = IChannelMonitor.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isConnected = false;
            channelMonitor = null;
            if (channelListener != null) {
                channelListener.onStatus(ChannelError.factory("", 20004, "service disconnect"));
            }
        }
    };


    /**
     * The intent names both action and package so it targets one service, and BIND_AUTO_CREATE
     * starts that service if it is not running.
     */
    private void bindService(Context context) {
        Intent intent = new Intent();
        intent.setAction(SERVICE_ACTION);
        intent.setPackage(PKG);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void release() {
        // The flag and context are cleared, so a later init binds again. The binder stays set,
        // and isConnected() reports false because of the flag.
        if (context != null && isConnected) {
            context.unbindService(connection);
            isConnected = false;
            context = null;
        }
    }

    /**
     * Returns true only if the ID is an exact key in pendingRequests. A null ID gives false.
     */
    private boolean isContain(String transNo) {
        boolean contains = false;
        if (pendingRequests != null) {
            for (String sKey : pendingRequests.keySet()) {
                if (sKey.equals(transNo)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Both a non-null binder and the flag are needed, so the method reads false after release or a
     * disconnect.
     */
    public boolean isConnected() {
        if (channelMonitor == null) {
            return false;
        }
        return isConnected;
    }


    /**
     * [获取应用包名]
     */
    private String getAppPackageName(Context context) {
        // Looks up the calling app's own package through PackageManager; if the lookup throws,
        // null is returned and stored as packageName.
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

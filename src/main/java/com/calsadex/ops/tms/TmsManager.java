package com.calsadex.ops.tms;

import android.content.Context;

import com.calsadex.ops.tms.manager.ChannelHandler;
import com.calsadex.ops.tms.model.Channel;

/**
 * Static front for the shared ChannelHandler instance. init must run first; until the service is
 * bound, the other calls return UNINIT or an empty ID.
 */
public class TmsManager {

    /**
     * 初始化Tms Manager类
     * @param context
     */
    public static void init(Context context) {
        // Binding is asynchronous, so isReady() stays false until the service connection callback
        // has arrived.
        ChannelHandler.getInstance().init(context);
    }

    /**
     * tms服务反初始化
     */
    public static void release() {
        ChannelHandler.getInstance().release();
    }

    /**
     * 判断通道服务是否已准备好
     */
    public static boolean isReady() {
        return ChannelHandler.getInstance().isConnected();
    }

    /**
     * 注册通道，注册成功将会通过通道状态监听方获取到连接结果
     *
     * @param channel 需要注册通道信息
     * @return 返回码 当前接口只返回请求处理情况，另外，通道连接结果应通过 ChannelError code 查询
     * RegisterSend（连接请求已处理，通道尚未连接完成）
     * RegisterError（通过注册失败，请根据监听到的错误信息，检查网络）
     */
    public static int registerChannel(Channel channel) {
        // REGISTER_SEND only means the request reached the service. The connection result arrives
        // later through the channel's onStatus.
        return ChannelHandler.getInstance().registerChannel(channel);
    }

    /**
     * 向已经注册的通道发送数据，返回本次发送请求唯一ID。
     *
     * @param channelId 已注册的channel ID
     * @param message   将要发送到后台的数据
     * @return 返回本次发送请求唯一ID,发送数据请求失败返回空。
     */
    public static String sendData(String channelId, String message) {
        // Returns "" when the service is not bound or the remote call fails.
        return ChannelHandler.getInstance().sendData(channelId, message);
    }

    /**
     * 设置心跳包信息，长度不超过100个字符
     *
     * @param info 自定义的信息，长度不超过100个字符
     * @return 返回码 success说明设置成功，其余见错误码表
     * setHeartInfoOk=30003,setHeartInfoFail=30004
     */
    public static int setHeartInfo(String info) {
        // Empty input and input over 100 characters are rejected locally. Any other result is the
        // service's own code, passed back unchanged.
        return ChannelHandler.getInstance().setHeart(info);
    }

    /**
     * 状态码定义
     */
    public static class StatusCode {

        //服务未初始化
        public static final int UNINIT = 10000;

        //注册请求已发送
        public static final int REGISTER_SEND = 40000;

        //注册成功
        public static final int REGISTER_SUCCESS = 40001;

        //注册参数为空
        public static final int REGISTER_LEAK_PARAM = 40002;

        //注册失败
        public static final int REGISTER_ERROR = 40003;

        //通道未被注册
        public static final int CHANNEL_UNREGISTER = 40004;

        //设置的心跳包信息为空
        public static final int HEART_INFO_EMPTY = 30001;

        //设置的心跳包信息过长
        public static final int HEART_INFO_TOO_LONG = 30002;

        //设置成功
        public static final int HEART_INFO_SET_OK = 30003;

        //心跳包信息设置失败
        public static final int HEART_INFO_SET_FAIL = 30004;

        //心跳包容量满
        public static final int HEART_INFO_SET_FULL = 30005;

        public static final int SEND_DATA_ERROR = 50001;

        //发送的数据为空
        public static final int SEND_EMPTY_ERROR = 50002;

    }

}

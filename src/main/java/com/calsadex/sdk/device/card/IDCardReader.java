package com.calsadex.sdk.device.card;

import android.graphics.Bitmap;

import com.calsadex.sdk.device.Device;

/**
 * 
 * @detail 身份证读卡器，用于读取身份证上的芯片信息
 */
public abstract class IDCardReader extends Device {

	/**
	 * This is static, so subclasses log under this name unless they declare their own TAG.
	 */
	public static final String TAG = IDCardReader.class.getSimpleName();

	public IDCardReader() {
		// Runs before any subclass constructor body, so the type is set for every reader.
		mType = Device.TYPE_IDCARDREADER;
	}
	
	/**
	 * A plain holder: every field stays null until an implementation fills it in.
	 */
	public static class IDCardInfo {
        public IDCardInfo() {
        }
        
        public byte[] data;//返回的身份证数据
        public String name;
        public String sex;
        public String nation;
        public String brithDay;
        public String address;
        public String idCardNo;
        public String startTime;
        public String endTime;
        public String sina;
        public Bitmap bitmap;
    }
	
	 /**
     * 用于通知回调结果
     */
    public interface OnIDCardListener {
        /**
         * @param status 读取结果状态码
         */
        void onNotify(int status);
    }
	
	/**
     * 打开身份证读卡器
     *
     * @param param 打开参数
     * @param mode 读取模式
     * @return 结果码
     */
	public abstract int open(byte[] param,int mode);
	
	/**
     * 关闭身份证读卡器
     *
     * @return 结果码
     */
	@Override
	public abstract int close();
	
	/**
     * 读取身份证信息
     *
     * @param timeout 超时时间
     * @param listener 监听读取的结果
     */
	public abstract void readCard(int timeout, OnIDCardListener listener);

	/**
     * 获取身份证信息
     *
     * @return 身份证信息
     */
	public abstract IDCardInfo getCardInfo();
	
	/**
     * 获取身份证信息
     *
     * @param data 用于返回读取的结果
     * @return 结果码
     */
	public abstract int getCardInfo(byte[] data);
	
	/**
     * 取消身份证读取
     *
     * @return 结果码
     */
	public abstract int cancle();
}

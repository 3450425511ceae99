/*
 * Wraps an INetManager service proxy so callers get status values instead of exceptions. Each
 * method returns -1, false or null when the proxy is absent or the call throws, and otherwise
 * passes the service's result through unchanged. Most methods forward Ethernet settings directly:
 * enable state, DHCP or static mode, address, mask, gateway and DNS. setDefaultApn instead builds
 * a delimited string from the SIM operator code before calling the service.
 */
package com.calsadex.sdk.system.net;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.system.aidl.INetManager;

public class NetManager {

    /**
     * These two values are the only connection types setConnectionType will forward.
     */
    public static final int ETHERNET_TYPE_DHCP = 0;
    public static final int ETHERNET_TYPE_STATIC = 1;

    private TelephonyManager mTelephonyManager;
	private Context mContext;
    private INetManager mINetManager;

    public NetManager(INetManager iNetManager, TelephonyManager telephonyManager) {
        mINetManager = iNetManager;
        mTelephonyManager = telephonyManager;
    }

    public int setEthernetEnable(boolean enable) {
        if(mINetManager == null)
            return -1;
        try {
            return mINetManager.setEthernetEnable(enable);
        } catch (Exception e) {
           return -1;
        }
    }
    
    public int setConnectionType(int type) {
        if(mINetManager == null) return -1;
        // Any other type is rejected locally, e.g. 2 returns -1 without reaching the service.
        if(type != ETHERNET_TYPE_DHCP && type != ETHERNET_TYPE_STATIC) return -1;
        try{
        	return mINetManager.setConnectionType(type);
        }catch( Exception e ){
        	return -1;
        }
    }
    
    public int setStaticIpAddress(String address){
    	if( mINetManager == null ) return -1;
    	try{
    		return mINetManager.setStaticIpAddress(address);
    	}catch( Exception e ){
    		return -1;
    	}
    }
    
    public int setSubNetMask(String address){
    	if( mINetManager == null ) return -1;
    	try{
    		return mINetManager.setSubNetMask(address);
    	}catch( Exception e ){
    		return -1;
    	}
    }
    
    public int setGatewayAddress(String address){
    	if( mINetManager == null ) return -1;
    	try{
    		return mINetManager.setGatewayAddress(address);
    	}catch( Exception e ){
    		return -1;
    	}
    }
    
    public int setDNSAddress(String address){
    	if( mINetManager == null ) return -1;
    	try{
    		return mINetManager.setDNSAddress(address);
    	}catch( Exception e ){
    		return -1;
    	}
    }
    
    /**
     * Forwards to the service's ContentValues-based setApn, not the string-based setApnConnect
     * used by setDefaultApn.
     */
    public boolean setApnConnect(ContentValues values){
    	if( mINetManager == null ) return false;
    	try{
    		return mINetManager.setApn(values);
    	}catch( Exception e ){
    		return false;
    	}
    }
    
    public boolean setDefaultApn(String apnName){
    	if( mINetManager == null ) return false;
    	try{
    		// mTelephonyManager is not null-checked; a null manager or null operator throws inside
    		// the try and yields false.
    		String simOperator = mTelephonyManager.getSimOperator();
			Log.e("NET", "mId-->"+simOperator);
			// The parts are joined with "&&&&": a leading "1", the APN name, the first three
			// operator digits, then the rest. For operator "46001" and name "cmnet" this gives
			// "1&&&&cmnet&&&&460&&&&01".
			String apn = "1"+"&&&&";
			apn = apn+apnName+"&&&&";
			// substring(0, 3) throws when the operator code is shorter than three characters, for
			// example an empty string, and the catch turns that into false.
			apn = apn+simOperator.substring(0, 3)+"&&&&";
			// The rest is the MNC, two or three digits; fewer than two throw.
			apn = apn+simOperator.substring(3, Math.max(5, simOperator.length()));
			Log.e("NET",apn);
    		return mINetManager.setApnConnect(apn);
    	}catch( Exception e ){
    		return false;
    	}
    }

     /**
      * A null result covers a missing service, a failed call, and any null the service itself
      * returns.
      */
     public String getStaticIp() {
         if(mINetManager == null)
             return null;

         try {
             return mINetManager.getStaticIp();
         } catch (Exception e) {
             return null;
         }
     }


    /**
     * 设置数据网络通讯通道。
     * @param passagewayType 网络通道的类型
     * @param isDownOtherNetCards 是否关闭其他数据网卡
     * @return 服务返回的结果；服务不可用或调用异常时返回-1
     */
    public int setDataNetworkPassageway(int passagewayType, boolean isDownOtherNetCards){
        if(mINetManager == null)
            return -1;

        try {
            return mINetManager.setDataNetworkPassageway(passagewayType, isDownOtherNetCards);
        } catch (Exception e) {
            // Unlike the other wrappers, this failure is logged before falling through to the
            // shared -1 return.
            SzztDebug.e("NET", "setDataNetworkPassageway failed:" + e.getMessage());
        }
        return -1;
    }
}

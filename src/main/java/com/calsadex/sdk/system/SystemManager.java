/*
 * Gives an app one process-wide entry point to a system service that it reaches by binding to a
 * fixed service component, and forwards device operations through the binder it gets back.
 * getInstance builds the single instance, checks permissions and starts the bind. The binder
 * arrives later in onServiceConnected and is kept in a static field that all operations read. Each
 * operation first checks a permission through checkPermissions, then the connection, and maps the
 * outcome to an int code, null or false. destroy unbinds and clears the static state, so the next
 * getInstance binds again.
 */
package com.calsadex.sdk.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.system.aidl.ISystemManager;
import com.calsadex.sdk.system.net.NetManager;

import org.json.JSONObject;

public class SystemManager {
	/**
	 * 无权限
	 */
	public static final int ERROR_NO_PERMSSION = -1001;
	
	/**
	 * 监听服务连接回调接口
	 */
	public interface SystemManagerListener {
		/**
		 * 事件类型
		 */
		int EVENT_SERVICE_CONNECTED             = 0;
		int EVENT_SERVICE_DISCONNECTED          = 1;
		int EVENT_SERVICE_VERSION_NOT_COMPATABLE= 2;
		/**
		 * 回调接口
		 * @param[in] event 事件
		 */
		int serviceEventNotify(int event);
	}


	/**
	 * Log tag: a fixed prefix followed by the simple class name.
	 */
	static final String TAG = "SZZT"+SystemManager.class.getSimpleName();
	
	private static SystemManager mSystemManager = null;
	private static ISystemManager mISystemManager;
	/**
	 * Bound to the main looper, so every listener callback runs on the main thread, whichever
	 * thread the connection event comes from.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private SystemManagerListener mManagerListener;
	private Context mContext;
	private MyServiceConnection mConnection;

	private TelephonyManager mTelephonyManager;
	private NetManager mNetManager;
	private HwSecurityManager mHwSecurityManager;
	/**
	 * Extra permission names set by setPermEnable; checkPermissions accepts any name found here
	 * without asking PackageManager.
	 */
	protected static String[] mPerm;
	private SystemManager(Context context,SystemManagerListener listener) throws PermissionException {
		mContext = context;	
		mManagerListener = listener;
		mContext = context;
		// Drops any binder left from an earlier instance, so operations report failure until this
		// instance's connection is delivered.
		mISystemManager=null;
		// A missing base permission throws before any bind happens; getInstance catches it and
		// returns null.
		if( !checkPermissions("android.permission.ACCESS_CPOSSYSTEM") ){
			throw new PermissionException();
		}
		try {
			// Binding is asynchronous: the binder is delivered later through onServiceConnected,
			// so calls made right after getInstance can still find mISystemManager null and return
			// their failure value.
			boolean bound = bindService();
			Log.e(TAG, "bindSevice--->" + bound);
			Log.e(TAG, "mISystemManager-->" + mISystemManager);
			mTelephonyManager=(TelephonyManager) context
			        .getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 获取SystemManager实例
	 * @param[in] context 上下文对象
	 */ 
	public static SystemManager getInstance(Context context) {
		// Only the first call builds the instance; later calls return it unchanged, and the
		// context passed later is ignored.
		if (mSystemManager == null) {
			try {
				mSystemManager = new SystemManager(context, null);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return mSystemManager;
	}
	
	/**
	 * 获取SystemManager实例
	 * @param[in] context 上下文对象
	 * @param[in] listener 回调接口
	 */
	public static SystemManager getInstance(Context context,SystemManagerListener listener) {
		if (mSystemManager == null) {
			try {
				mSystemManager = new SystemManager(context, listener);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			// On an existing instance the new listener replaces the old one, including with null,
			// which silences connection events.
			mSystemManager.mManagerListener = listener;
		}
		return mSystemManager;
	}
	
	/**
	 * 设置服务许可权
	 * @param[in]  perm 权限描述字符串数组
	 */
	public static void setPermEnable(String[] perm){
		// Only affects checks made after this call, so to cover the constructor's own check it
		// must run before the first getInstance.
		mPerm = perm;
	}
	
	
	/**
	 * Passes if the name is in mPerm or granted to the calling package; for example, after
	 * setPermEnable(new String[]{"android.permission.CLOUDPOS_REBOOT"}) reboot passes this check
	 * without the grant. A null name always fails.
	 */
	private boolean checkPermissions(String perm){

		PackageManager pm = mContext.getPackageManager();
		if(perm != null){
			if(mPerm != null){
			    for(String per : mPerm){
					if(perm.equals(per)){
						return true;
					}
				}
			}
			if (PackageManager.PERMISSION_GRANTED ==
			        pm.checkPermission(perm,
			                mContext.getPackageName())) {
				return true;
			}
		}
		SzztDebug.d(TAG, mContext.getPackageName()+" has no permssion-->"+perm);
		return false;
	}
	
	private boolean bindService(){
		Log.e(TAG, "bindSevice");
		return bindServiceLocked();
	}
	private boolean bindServiceLocked(){
		boolean ok = false;
		try {
			// Keeps one connection object across binds so destroy can unbind the same object.
			if (mConnection == null) {
				mConnection = new MyServiceConnection();
			}
			ComponentName serviceName = new ComponentName("com.calsadex.sdk.device.server",
					"com.calsadex.sdk.device.server.SystemManagerService");
			Intent serviceIntent = new Intent();
			serviceIntent.setComponent(serviceName);
			// BIND_AUTO_CREATE starts the service if it is not running; the result only says
			// whether the bind request was accepted, not that the binder has arrived.
			ok = mContext.bindService(serviceIntent, mConnection,
					mContext.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Log.e(TAG, "bindServiceLocked "+ e.getMessage());
			e.printStackTrace();
		}
		return ok;
	}
	
	/**
	 * 断开服务
	 */
	public void destroy(){
		try {
			if (mConnection != null) {
				// Unbind failures are logged and ignored so the state below is still cleared.
				mContext.unbindService(mConnection);
			}
			
		} catch (Exception e) {
			Log.e(TAG, "unbindServiceLocked "+ e.getMessage());
			e.printStackTrace();
		}
		mConnection = null;
		mISystemManager = null;
		// Clearing the singleton makes the next getInstance build a new instance and bind again.
		mSystemManager = null;
	}
	
	private class MyServiceConnection implements ServiceConnection{
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Converts the raw binder into the service interface that every operation in this
			// class uses.
			mISystemManager=ISystemManager.Stub.asInterface(service);
			SzztDebug.e(TAG, "System service connect");
			if (mManagerListener != null) {
				handler.post(new Runnable() {
				    @Override
				    public void run() {
				        mManagerListener.serviceEventNotify(SystemManagerListener.EVENT_SERVICE_CONNECTED);
				    }
				}); 
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			SzztDebug.e(TAG, "System service disconnect,Please reconnect it ...");
			// The cached managers wrap the old binder, so they are cleared to be rebuilt from the
			// next connection.
			mISystemManager=null;
			mNetManager = null;
			mHwSecurityManager = null;
			if (mManagerListener != null) {
				handler.post(new Runnable() {
				    @Override
				    public void run() {
				        mManagerListener.serviceEventNotify(SystemManagerListener.EVENT_SERVICE_DISCONNECTED);
				    }
				});
			}
		}
	}
	
	/**
	 * 获取安全管理器对象
	 * @return 非NULL表示成功，NULL表示失败
	 */
	public HwSecurityManager getHwSecurityManager(){
		try {
			if( !checkPermissions("android.permission.ACCESS_HWSECURITYMANAGER") ){
				return null;
			}
			// Built once per connection and then reused; with no connection the call below throws,
			// the exception is caught, and null is returned.
			if(mHwSecurityManager == null){
				mHwSecurityManager = new HwSecurityManager(mISystemManager.getHwScurityManager(),mContext);
			}
			
			return mHwSecurityManager;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 获取网络管理器对象
	 * @return  非NULL表示成功，NULL表示失败
	 */
	public NetManager getNetManager(){
		try {
			if( !checkPermissions("android.permission.ACCESS_NETWORKMANAGER") ){
				return null;
			}
			if(mNetManager == null){
				// This log line makes its own remote call before the one that builds the manager.
				SzztDebug.d(TAG, "mISystemManager.getNetManager()-->" + mISystemManager.getNetManager());
				mNetManager = new NetManager(mISystemManager.getNetManager(),mTelephonyManager);
			}
			SzztDebug.d(TAG, "mNetManager-->" + mNetManager);
			return mNetManager;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 升级
	 * @param[in] otaPath OTA升级包路径
	 * @return 0表示成功，其它表示失败
	 */
	public int updateOta(String otaPath){
		// Returns ERROR_NO_PERMSSION, -1 when not connected or on RemoteException, else 0 once the
		// remote call returns; other exception types are not caught here.
		try {
			if( !checkPermissions("android.permission.CLOUDPOS_UPDATE_OTA") ){
				return  ERROR_NO_PERMSSION;
			}
			if (mISystemManager == null) {
				return -1;
			}
		    mISystemManager.updateOta(otaPath);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * 重启
	 * @return int 0表示成功，其它表示失败
	 */
	public  int reboot() {
		// Same codes as the other power calls: -1001 without permission, -1 when not connected or
		// the remote call throws, 0 when it returns.
		if( !checkPermissions("android.permission.CLOUDPOS_REBOOT") ){
			return  ERROR_NO_PERMSSION;
		}
		int ret = -1;

		if (mISystemManager == null) {
			return ret;
		}

		try {
			mISystemManager.reboot();
			ret = 0;

		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 关机
	 * @return int 0表示成功，其它表示失败
	 */
	public  int shutdown() {
		if( !checkPermissions("android.permission.CLOUDPOS_SHUTDOWN") ){
			return  ERROR_NO_PERMSSION;
		}
		int ret = -1;

		if (mISystemManager == null) {
			return ret;
		}
		// The exception is dropped, so a failed call only shows up as -1.
		try {
			mISystemManager.shutdown();
			ret = 0;

		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 休眠
	 * @param[in] time 休眠时间
	 * @return int 0表示成功，其它表示失败
	 */
	public  int sleep(long time) {
		if( !checkPermissions("android.permission.CLOUDPOS_SLEEP") ){
			return  ERROR_NO_PERMSSION;
		}
		int ret = -1;

		if (mISystemManager == null) {
			return ret;
		}
		// The time value goes to the service as given, with no range check here.
		try {
			mISystemManager.sleep(time);
			ret = 0;

		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * 按键模拟
	 * @param[in] keyCode 键码
	 */
	public  void sendKeyEvent(int keyCode) {
		if( !checkPermissions("android.permission.CLOUDPOS_SEND_KEY") ){
			return;
		}

		// No result is returned, so a missing connection or failed call looks the same as success
		// to the caller.
		try {
			if(mISystemManager!=null){
				mISystemManager.sendKeyEvent(keyCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 卸载
	 * @param[in] packageName 卸载的包名
	 * @return int 0表示成功，其它表示失败
	 */
	public  int uninstall(String packageName){
		int ret = -1;
		if( !checkPermissions("android.permission.CLOUDPOS_UNINSTALL_SILENCE") ){
			return  ERROR_NO_PERMSSION;
		}
		// The permission check runs before the null check, so a null package name with no
		// permission yields -1001, not -1.
		if (packageName != null && mISystemManager!=null) {	
			try {
				ret = mISystemManager.uninstall(packageName);
			} catch (Exception e) {
			}
			
		}
		return ret;
	}
	
	/**
	 * 安装
	 * @param[in] apkPath 安装的路径
	 * @return int 0表示成功，其它表示失败
	 */
	public  int install(String apkPath){
		int ret = -1;
		if( !checkPermissions("android.permission.CLOUDPOS_INSTALL_SILENCE") ){
			return  ERROR_NO_PERMSSION;
		}
		Log.d(TAG, "start install:"+apkPath);
		Log.d(TAG, "mISystemManager:"+mISystemManager);
		if (apkPath != null && mISystemManager!=null) {	
			try {
				// The service's own return code is passed through unchanged; -1 covers a null
				// path, no connection or a thrown exception.
				ret = mISystemManager.install(apkPath);
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * 替换
	 * @param[in] apkPath 替换的路径
	 * @return int 0表示成功，其它表示失败
	 */
	public  int replace(String apkPath){
		int ret = -1;
		if( !checkPermissions("android.permission.CLOUDPOS_INSTALL_SILENCE") ){
			return  ERROR_NO_PERMSSION;
		}
		if (apkPath != null && mISystemManager!=null) {	
			try {
				// Uses the same install permission as install but calls the service's update
				// operation.
				ret = mISystemManager.update(apkPath);
			} catch (Exception e) {
			}	
		}
		return ret;
	}

	/**
	 * 设置系统时间
	 * @param[in] millis 毫秒时间戳
	 */
	public  int setTime(long millis){
		int ret = -1;
		if( !checkPermissions("android.permission.CLOUDPOS_SYSTEM_SETTIME") ){
			return  ERROR_NO_PERMSSION;
		}

		if(mISystemManager == null){
			return ret;
		}
		try {
			// The service's return code is passed through; -1 means not connected or the call
			// threw.
			ret = mISystemManager.setTime(millis);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 是否自动设置系统时间
	 * @param[in] enable ture表示自动，false表示手动
	 * @return int 0表示成功，其它表示失败
	 */
	public  int setAutoTime(boolean enable) {
		int ret = -1;
		if( !checkPermissions("android.permission.CLOUDPOS_SYSTEM_SETTIME") ){
			return  ERROR_NO_PERMSSION;
		}

		if(mISystemManager == null){
			return ret;
		}
		try {
			ret = mISystemManager.setAutoTime(enable);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * 是否自动设置系统时区
	 * @param[in] enable ture表示自动，false表示手动
	 * @return int 0表示成功，其它表示失败
	 */
	public  int setAutoTimeZone(boolean enable) {
		int ret = -1;
		if( !checkPermissions("android.permission.CLOUDPOS_SYSTEM_SETTIME") ){
			return  ERROR_NO_PERMSSION;
		}

		if(mISystemManager == null){
			return ret;
		}
		try {
			ret = mISystemManager.setAutoTimeZone(enable);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Inner, non-static class, so each DeviceInfo is tied to a SystemManager instance.
	 */
	public  class DeviceInfo {
		private int type;
		private String sn;
		private String model;
		private String hardwareSN;
		private String terminal_os_version;
		private String terminal_app_version;
		private String firmware_type;
		private String customSN;
		public DeviceInfo(String info){
			JSONObject jObj;
			try {
				// Fields are read in order and any missing key or bad JSON stops the rest; for
				// example, if "model" is absent, type and sn keep their values while the later
				// fields stay null.
				jObj = new JSONObject(info);
				type = jObj.getInt("type");
				sn = jObj.getString("sn");
				model = jObj.getString("model");
				hardwareSN = jObj.getString("hardwareSN");
				// Reads the OS version from the JSON key spelled exactly as here; the service's
				// key must match it.
				terminal_os_version = jObj.getString("termianl_os_version");
				terminal_app_version = jObj.getString("terminal_app_version");
				firmware_type = jObj.getString("firmware_type");
				customSN = jObj.getString("customSN");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

		/**
		 * 获取终端OS版本号
		 * @return 版本号
		 */
		public String getFirmware_os_version() {
			return terminal_os_version;
		}
		/**
		 * 获取终端APP版本号
		 * @return 版本号
		 */
		public String getFirmware_app_version() {
			return terminal_app_version;
		}
		/**
		 * 获取型号
		 * @return 型号
		 */
		public String getModel() {
			return model;
		}
		/**
		 * 获取终端代码,查询代码表
		 * @return 代码
		 */
		public int getType() {
			return type;
		}
		
		/**
		 * 获取终端序列号
		 * @return 设备编号
		 */
		public String getSn() {
			return sn;
		}

		/**
		 * 自定义序列号,按";"号解析
		 * @param[in] index  分割号
		 * @return 序列号
		 */
		public String getCustomSN(int index) {
			if(customSN == null || customSN.equals("")){
				return "";
			}
			// String.split drops trailing empty parts: "A;;" gives ["A"], so index 1 returns "".
			// For "A;B;C", index 1 gives "B" and index 3 gives "".
			String[] retSN = customSN.split(";");
			// Only too-large indexes are caught here; a negative index throws
			// ArrayIndexOutOfBoundsException.
			if(retSN.length <= index){
				return "";
			}
			return retSN[index];
		}

		/**
		 * 获取硬件序列号
		 * @return 序列号
		 */
		public String getHardwareSN() {
			return hardwareSN;
		}
	}
	
	/**
	 * 获取设备信息
	 * @return 设备信息对象
	 */
	public DeviceInfo getDeviceInfo() {
		DeviceInfo info = null;
		if( !checkPermissions("android.permission.CLOUDPOS_GET_DEVICE_INFO") ){
			return  null;
		}
		if(mISystemManager == null){
			return info;
		}
		try {
			// If the service call throws, info stays null; a JSON problem inside the constructor
			// instead yields an object with default fields.
			info = new DeviceInfo(mISystemManager.getDeviceInfo());
		} catch (Exception e) {
		}
		return  info;
	}

	/**
	 * 获取银联加密SN号
	 * @param[in] random 随机数
	 * @return 非NULL表示成功，NULL表示失败
	 */
	public  byte[] getUnionPayEncryptedSN(String random){
		byte[] byteSN = null;
		// Unlike most calls here, this checks only the connection and runs no permission check.
		if(mISystemManager == null){
			return byteSN;
		}
		try {
			byteSN = mISystemManager.getUnionPayEncryptedSN(random);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  byteSN;
	}

	/**
	 * 判断是否支持银联加密SN号
	 * @return bool
	 */
	public  boolean  isSupportUinonPaySN(){
		// Returns false both when the feature is unsupported and when there is no connection or
		// the call fails.
		boolean ret = false;
		if(mISystemManager == null){
			return  ret;
		}
		try {
			ret = mISystemManager.isSupportUinonPaySN();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private void setDeviceInfo(int which,String info){
		try {
			// With no connection the call throws, and the exception is swallowed, so nothing
			// happens.
			mISystemManager.setDeviceInfo(which,info);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Thrown only by the constructor and caught in getInstance, which turns it into a null return.
	 */
	private static class PermissionException extends Exception{
	}
}

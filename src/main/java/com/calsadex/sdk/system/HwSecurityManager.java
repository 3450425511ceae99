/*
 * Wraps an IHwSecurityManager service handle for certificate, key-pair, RSA, random-number and
 * tamper-defender operations. Every public method follows the same path: checkPermissions with a
 * read-only, inject or delete permission name, then a null check on the handle, then one delegated
 * call inside a try block. Failures never propagate as exceptions. Depending on the return type
 * they come back as -1, SystemManager.ERROR_NO_PERMSSION, false or null, so callers must test each
 * result.
 */
package com.calsadex.sdk.system;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.system.aidl.IHwSecurityManager;

import java.lang.reflect.Method;

public class HwSecurityManager {
	/**
	 * Log tag prefix; only open uses it, when logging a failed call.
	 */
	private static String TAG = HwSecurityManager.class.getSimpleName() + "-SDK:";

	private Context mContext;
	/**
	 * Handle supplied by the constructor; when it is null, every operation returns its failure
	 * value without calling anything.
	 */
	private IHwSecurityManager mIHwSecurityManager = null;
	
	/** PEM format */
	public static final int FORMAT_PEM = 0;
	/** DER format, with the compiled binary characteristics */
	public static final int FORMAT_DER = 1;
	
	public static final int ALGORITHM_RSA = 1;
	
	/** private key */
	public static final int CERT_TYPE_PRIVATEKEY = 0;
	/**used to describe owner's information, generally terminal info */
	public static final int CERT_TYPE_OWNER = 1;
	/** public key description */
	public static final int CERT_TYPE_PUBLICKEY = 2;
	/** app root certificate */
	public static final int CERT_TYPE_APPROOT = 3;
	/**
	 * communication certificate, used to describe the terminal and PKI
	 * transceiver communication protocol, need the root certificate before
	 * signing
	 */
	public static final int CERT_TYPE_COMMUNICATION = 4;

	public static final int BUFF_SIZE = 1024 * 10;

	/**
	 * Stores the handle and the context; checkPermissions later takes the package manager and
	 * package name from this context.
	 */
	public HwSecurityManager(IHwSecurityManager ism, Context context) {
		mIHwSecurityManager = ism;
		mContext = context;
	}
	
	/**
	 * Accepts a permission if it appears in the shared SystemManager.mPerm list, or if the package
	 * manager reports it granted to this context's package; a null name is refused.
	 */
	private boolean checkPermissions(String permission) {
		PackageManager pm = mContext.getPackageManager();

		// The do/while(false) runs exactly once and lets break jump straight to the false return.
		do {
			if (null == permission) {
				break;
			}
			
			// The SystemManager list is checked first, so a listed name passes without asking the
			// package manager.
			if (SystemManager.mPerm != null) {
				for (String perm : SystemManager.mPerm) {
					if (permission.equals(perm)) {
						return true;
					}
				}
			}
			
			if (pm.checkPermission(permission, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {	
				return true;
			}
		} while (false);

		return false;	
	}
	
	/**
	 * 通过反射，获取系统属性值。
	 */
	private static String getSystemProperty(String key, String defaultValue) {
		try {
			// Looks up SystemProperties.get(String, String) by reflection; any failure, such as a
			// missing class or method, yields defaultValue instead.
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getDeclaredMethod("get", String.class, String.class);
			return (String) get.invoke(null, key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * Returns the service's open result, SystemManager.ERROR_NO_PERMSSION without the read-only
	 * permission, or -1 if the handle is null or the call throws.
	 */
	public int open() {
		int rtn = -1;

		if (false == checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return SystemManager.ERROR_NO_PERMSSION;
		}

		if (mIHwSecurityManager == null) {
			return -1;
		}

		try {
			rtn = mIHwSecurityManager.open();
		} catch (Exception e) {
			// Only open logs the exception message; the other methods drop it.
			SzztDebug.e(TAG, "open failed:" + e.getMessage());
		}

		return rtn;
	}
	
	/**
	 * Same contract as open, except that a thrown exception is ignored silently and -1 is
	 * returned.
	 */
	public int close() {
		int rtn = -1;

		if (false == checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return SystemManager.ERROR_NO_PERMSSION;
		}

		if (mIHwSecurityManager == null) {
			return -1;
		}

		try {
			rtn = mIHwSecurityManager.close();
		} catch (Exception e) {
		}

		return rtn;
	}
	
	/**
	 * 是否篡改
	 *@return true篡改 false未篡改
	 */
	public boolean isTampered() {
		// Starts from false, so a missing permission or a null handle reports "not tampered".
		boolean result = false;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return result;
		}

		if (mIHwSecurityManager == null) {
			return result;
		}

		try {
			result = mIHwSecurityManager.isTampered();
		} catch (Exception e) {
			// A failed call is treated as tampered, the opposite of the default used for the
			// permission and null checks.
			result = true;
		}

		return result;
	}
	
	/**
	 * 
	 *@param type  certificate type
	 *@param buf  certificate buffer
	 *@param path  certificate alias
	 *@param format  certificate format
	 *@return true success
	 */
	public boolean injectRootCertificate(int type, byte[] buf, String path,
			int format) {
		// Needs the inject permission rather than the read-only one; type, buf, path and format
		// are passed to the service unchanged.
		boolean result = false;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_INJECT")) {
			return result;
		}

		if (mIHwSecurityManager == null) {
			return result;
		}

		try {
			result = mIHwSecurityManager.injectRootCertificate(type, buf, path,
					format);
		} catch (Exception e) {
			result = false;
		}

		return result;
	}
	
	/**
	 *@param buf  certificate buffer
	 *@param path  certificate alias
	 *@param pk_path	private key alias
	 *@param format  certificate format
	 *@return true success
	 */
	public boolean injectPublicKeyCertificate(byte[] buf, String path,
			String pk_path, int format) {
		// Passes the certificate, its alias, the private key alias and the format through
		// unchanged; requires the inject permission.
		boolean result = false;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_INJECT")) {
			return result;
		}

		if (mIHwSecurityManager == null) {
			return result;
		}

		try {
			result = mIHwSecurityManager.injectPublicKeyCertificate(buf, path,
					pk_path, format);
		} catch (Exception e) {
			result = false;
		}

		return result;
	}
	
	/**
	 * 
	 *@param type  certificate type
	 *@param path  certificate alias
	 *@param format  certificate format
	 *@return certificate buffer
	 */
	public byte[] getCertificate(int type, String path, int format) {
		// A null result covers every failure: no permission, no handle, an exception, or a null
		// from the service. Callers cannot tell these apart.
		byte[] buff = null;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return buff;
		}

		if (mIHwSecurityManager == null) {
			return buff;
		}

		try {

			buff = mIHwSecurityManager.getCertificate(type, path, format);
		} catch (Exception e) {
		}

		return buff;
	}

	/**
	 * 
	 *@param type  certificate type
	 *@param path  certificate alias
	 *@return true success
	 */
	public boolean deleteCertificate(int type, String path) {
		boolean result = false;

		// Deletion is gated by its own delete permission, separate from the inject and read-only
		// ones.
		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_DELETE")) {
			return result;
		}

		if (mIHwSecurityManager == null) {
			return result;
		}

		try {
			result = mIHwSecurityManager.deleteCertificate(type, path);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 
	 *@param path
	 *            private key alias
	 *@return true success
	 */
	public boolean deleteKeyPair(String path) {
		boolean result = false;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_DELETE")) {
			return result;
		}

		if (mIHwSecurityManager == null) {
			return result;
		}

		try {
			result = mIHwSecurityManager.deleteKeyPair(path);
		} catch (Exception e) {
		}

		return result;
	}
	
	/**
	 * 
	 *@param path
	 *            private key alias
	 *@return true success
	 */
	public boolean generateKeyPair(String path) {
		boolean result = false;

		// Key generation shares the inject permission with certificate injection and generateCSR.
		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_INJECT")) {
			return result;
		}

		if (mIHwSecurityManager == null) {
			return result;
		}

		try {
			result = mIHwSecurityManager.generateKeyPair(path);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 
	 *@param path 私钥别名
	 *@param info 通用名称
	 *@return csr的信息
	 */
	public byte[] generateCSR(String path, String info) {
		byte[] buff = null;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_INJECT")) {
			return buff;
		}

		if (mIHwSecurityManager == null) {
			return buff;
		}

		try {
			buff = mIHwSecurityManager.generateCSR(path, info);
		} catch (Exception e) {
		}

		return buff;
	}

	/**
	 * 
	 *@param path 私钥别名
	 *@param buff 明文数据
	 *@return 加密后的密文数据
	 */
	public byte[] doRSAEncrypt(String path, byte[] buff) {
		// Encryption and decryption need only the read-only permission; path and buff go to the
		// service unchanged.
		byte[] rtnbuff = null;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return rtnbuff;
		}

		if (mIHwSecurityManager == null) {
			return rtnbuff;
		}

		try {
			rtnbuff = mIHwSecurityManager.doRSAEncrypt(path, buff);
		} catch (Exception e) {
		}

		return rtnbuff;
	}

	/**
	 * 
	 *@param path
	 *            私钥别名
	 *@param buff
	 *            密文数据
	 *@return 明文数据
	 */
	public byte[] doRSADecrypt(String path, byte[] buff) {
		byte[] rtnbuff = null;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return rtnbuff;
		}

		if (mIHwSecurityManager == null) {
			return rtnbuff;
		}

		try {
			rtnbuff = mIHwSecurityManager.doRSADecrypt(path, buff);
		} catch (Exception e) {
		}

		return rtnbuff;
	}

	/**
	 *@param length 生成随机数的长度
	 *@return  随机数
	 */
	public byte[] getRandom(int length) {
		byte[] rtnbuff = null;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return rtnbuff;
		}

		if (mIHwSecurityManager == null) {
			return rtnbuff;
		}

		try {
			// length reaches the service with no local check, so zero or negative values are the
			// service's to handle.
			rtnbuff = mIHwSecurityManager.getRandom(length);
		} catch (Exception e) {
		}

		return rtnbuff;
	}

	/**
	 * 
	 *@return 私钥的名字标签
	 */
	public byte[] queryPrivateKeyLabels() {
		byte[] rtnbuff = null;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return rtnbuff;
		}

		if (mIHwSecurityManager == null) {
			return rtnbuff;
		}

		try {
			rtnbuff = mIHwSecurityManager.queryPrivateKeyLabels();
		} catch (Exception e) {
		}

		return rtnbuff;
	}

	/**
	 * 
	 *@param type 参见getCertificate
	 *@return 证书标签列表
	 */
	public byte[] queryCertLabels(int type) {
		byte[] rtnbuff = null;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return rtnbuff;
		}

		if (mIHwSecurityManager == null) {
			return rtnbuff;
		}

		try {
			rtnbuff = mIHwSecurityManager.queryCertLabels(type);
		} catch (Exception e) {
		}

		return rtnbuff;
	}

	/**
	 * 
	 *@return 私钥个数
	 */
	public int queryPrivateKeyCount() {
		// Unlike the byte[] queries, the count methods separate a missing permission
		// (ERROR_NO_PERMSSION) from a missing handle or failed call (-1).
		int rtn = -1;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return SystemManager.ERROR_NO_PERMSSION;
		}

		if (mIHwSecurityManager == null) {
			return rtn;
		}

		try {
			rtn = mIHwSecurityManager.queryPrivateKeyCount();
		} catch (Exception e) {
		}

		return rtn;
	}

	/**
	 * 
	 *@param type  certificate type
	 *@return 证书个数
	 */
	public int queryCertCount(int type) {
		int rtn = -1;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return SystemManager.ERROR_NO_PERMSSION;
		}

		if (mIHwSecurityManager == null) {
			return rtn;
		}

		try {
			rtn = mIHwSecurityManager.queryCertCount(type);
		} catch (Exception e) {
		}

		return rtn;
	}

	/**
	 * 清除防御状态
	 *@return true success
	 */
	public boolean clearDefenderStatus() {
		// The service returns an int, which is mapped so that a negative value becomes false and
		// anything else true; for example, 0 gives true and -1 gives false.
		int rtn = -1;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return false;
		}

		if (mIHwSecurityManager == null) {
			return false;
		}

		try {
			rtn = mIHwSecurityManager.clearDefenderStatus();
		} catch (Exception e) {
			return false;
		}

		return rtn < 0 ? false : true;
	}

	/**
	 * 防御开关
	 *@param bEnable
	 *          false  disable  true  enable
	 *@return true success
	 */
	public boolean enableDefender(boolean bEnable) {
		int enabled = 0;
		int rtn = -1;

		// Toggling the defender is gated only by the read-only permission, the same as
		// clearDefenderStatus.
		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return false;
		}

		if (mIHwSecurityManager == null) {
			return false;
		}

		try {

			// The boolean is sent as 1 for true and 0 for false, and the int result is mapped to
			// true or false the same way as in clearDefenderStatus.
			if (bEnable) {
				enabled = 1;
			}

			rtn = mIHwSecurityManager.enableDefender(enabled);
		} catch (Exception e) {
			return false;
		}

		return rtn < 0 ? false : true;
	}
}

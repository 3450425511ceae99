/*
 * Keeps string settings in the private "systemInfo" SharedPreferences behind one lazily created
 * instance. Construction seeds a fixed set of INFO_ keys once. After that, getString and setString
 * read and write single keys, and each write is committed synchronously.
 */
package com.calsadex.sdk.system;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemInfoManager
{
	private Context mContext;

	private static SystemInfoManager sInstance = null;
	private SharedPreferences share;

	/**
	 * The mInfoFlag marker is written in the same commit as the defaults. Later starts therefore
	 * skip seeding and keep any values changed through setString.
	 */
	private void init() {
		if (share != null) {
			boolean mInfoFlag = share.getBoolean("mInfoFlag", false);

			if (!mInfoFlag) {
				SharedPreferences.Editor edt = share.edit();
				edt.putString("INFO_LCD_TYPE", "00000008");
				edt.putString("INFO_ENUM_KEY", "08");
				edt.putString("INFO_ENUM_ICC", "01,02");
				edt.putString("INFO_ENUM_MAG", "3");
				edt.putString("INFO_ENUM_UART", "1,2");
				edt.putString("INFO_ENUM_NET", "05");
				edt.putString("INFO_ENUM_PLAY", "01,02");
				edt.putString("INFO_ENUM_IMAGE", "01,02,04");
				edt.putString("INFO_ENUM_LED", "00000001,00000002,00000004,00000008");
				edt.putBoolean("mInfoFlag", true);
				edt.commit();
			}
		}
	}

	private SystemInfoManager(Context context)
	{
		mContext = context;
		share = mContext.getSharedPreferences("systemInfo",
				Context.MODE_PRIVATE);
		init();
	}

	/**
	 * The instance is created on the first call; later calls return that instance and ignore their
	 * context argument.
	 */
	public static SystemInfoManager getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new SystemInfoManager(context);
		}
		return sInstance;
	}
	
	public String getString(String key){
		if(share != null){
			// Returns null for keys that were never stored.
			return share.getString(key, null);
		}
		else{
			return null;
		}
	}
	public void setString(String key,String value){
		if(share != null){
			SharedPreferences.Editor edt = share.edit();
			edt.putString(key, value);
			edt.commit();
		}
	}
}

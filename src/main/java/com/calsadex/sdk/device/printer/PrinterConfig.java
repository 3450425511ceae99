/*
 * Carries two printer settings, a gray level and a reverse flag, both defaulting to 0, across a
 * Parcel. writeToParcel writes graylevel then reverse, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package com.calsadex.sdk.device.printer;

import android.os.Parcel;
import android.os.Parcelable;

public class PrinterConfig implements Parcelable
{
	
	public static final Creator<PrinterConfig> CREATOR = new Creator<PrinterConfig>()
	{
		@Override
		public PrinterConfig createFromParcel(Parcel source)
		{
			return new PrinterConfig(source);
		}

		@Override
		public PrinterConfig[] newArray(int size)
		{
			return new PrinterConfig[size];
		}
	};
	
	/**
	 *		热敏打印机字体灰度值
	 */
	public int graylevel = 0;
	
	/**
	 *		是否反白打印，该设置为全局设置
	 *		0	不反白打印
	 *		1	反白打印
	 */
	public int reverse = 0;

	public PrinterConfig()
	{
	}
	
	/**
	 * Reads the fields in the order writeToParcel wrote them; swapping the two reads would
	 * exchange the values.
	 */
	public PrinterConfig(Parcel parcel)
	{
		graylevel = parcel.readInt();
		reverse = parcel.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(graylevel);
		dest.writeInt(reverse);
	}
}

/*
 * Reads an identity card through the IIDCardReader binder service. The simple calls forward
 * directly and return -1 when they throw. getCardInfo reads the raw record, reorders its bytes and
 * decodes fixed ranges as UTF-16 text into the fields of an IDCardInfo. It also maps a numeric
 * code through a table to a nation name. readCard waits for a card on a single worker thread and
 * reports the result code to the listener on the main thread.
 */
package com.calsadex.sdk.device.impl;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.calsadex.android.util.StringUtil;
import com.calsadex.sdk.device.aidl.IIDCardReader;
import com.calsadex.sdk.device.card.IDCardReader;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IDCardReaderImpl extends IDCardReader {

	private String TAG = "CPos"+IDCardReaderImpl.class.getSimpleName();
	private IIDCardReader mIDCard = null;
	/**
	 * With one thread, queued readCard requests run strictly one after another.
	 */
	ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(1);
	/**
	 * Bound to the main looper, so listener calls land on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The last result, written by the worker thread; each posted Runnable reports its own.
	 */
	private int mRet = -1;

	private DeviceManagerImpl mHolder;

	public IDCardReaderImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mIDCard = IIDCardReader.Stub.asInterface(holder
				.getDeviceBinderByType(mType));
	}

	@Override
	public int open(byte[] param, int nParamSize) {
		try {
			return mIDCard.open(param, nParamSize);
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public int close() {
		try {
			return mIDCard.close();
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public int getCardInfo(byte[] data) {
		try {
			return mIDCard.getCardInfo(data);
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Turns a hex string into UTF-16 text at two hex digits per byte, and an odd trailing digit is
	 * ignored. For example "4E2D" gives the bytes 0x4E and 0x2D, read as one big-endian UTF-16
	 * unit because Java's UTF-16 decoder assumes big-endian when there is no byte-order mark.
	 * Non-hex digits throw NumberFormatException.
	 */
	public String ucs2Hex2String(String string) throws UnsupportedEncodingException{  
		byte[] bs = new byte[string.length() / 2];
		for(int i = 0;i < bs.length;i++){
			bs[i] = (byte) Integer.parseInt(string.substring(i*2,i*2+2), 16);
		}
		return new String(bs,"utf-16");
	}
	@Override
	public IDCardInfo getCardInfo() {
		try {
			// A fixed 2048-byte buffer; the service's return value is taken as the number of bytes
			// filled.
			byte data[] = new byte[2048];
			int nret = mIDCard.getCardInfo(data);
			if (nret>0) {
				byte[] info = new byte[nret];
				System.arraycopy(data, 0, info, 0, nret);
				IDCardInfo cardInfo = new IDCardInfo();
				cardInfo.data=info;
				byte[] bytes = new byte[256];
				// Swaps each byte pair of info from offset 14 on, so little-endian pairs become
				// big-endian for ucs2Hex2String. i = 0 sets bytes[0] = info[15] and bytes[1] =
				// info[14], and i = 127 reads info[268] and info[269], so a record shorter than
				// 270 bytes throws and the method returns null.
				for (int i = 0; i < 128; i++) {
					bytes[i*2] = info[i*2+1+14];
					bytes[i*2+1] = info[i*2+14];
				}

				// Each field below is a fixed range of the reordered bytes, hex-encoded and then
				// decoded as UTF-16.
				String text = StringUtil.toHexString(bytes, 0, 30, false);
				text = ucs2Hex2String(text);
				cardInfo.name = text;
				// Byte 31 equal to 49 selects the first label; any other value selects the second.
				if (bytes[31] == 49) {
					cardInfo.sex = "男";
				}else{
					cardInfo.sex = "女";
				}

				text = StringUtil.toHexString(bytes, 36, 52, false);
				text = ucs2Hex2String(text);
				cardInfo.brithDay = text;

				text = StringUtil.toHexString(bytes, 52, 122, false);
				text = ucs2Hex2String(text);
				cardInfo.address = text;

				text = StringUtil.toHexString(bytes, 122, 158, false);
				text = ucs2Hex2String(text);
				cardInfo.idCardNo = text;

				text = StringUtil.toHexString(bytes, 158, 188, false);
				text = ucs2Hex2String(text);
				cardInfo.sina = text;

				text = StringUtil.toHexString(bytes, 188, 204, false);
				text = ucs2Hex2String(text);
				cardInfo.startTime = text;

				text = StringUtil.toHexString(bytes, 204, 220, false);
				text = ucs2Hex2String(text);
				cardInfo.endTime = text;

				text = StringUtil.toHexString(bytes, 32, 36, false);
				text = ucs2Hex2String(text);

				// Integer.valueOf throws on non-numeric text, which makes the whole result null.
				// Codes 1 to 56 and 97 have names, and every other number falls to the default
				// label.
				switch (Integer.valueOf(text)) {
				case 1: text = "汉";
				break;
				case 2: text = "蒙古";
				break;
				case 3: text = "回";
				break;
				case 4: text = "藏";
				break;
				case 5: text = "维吾尔";
				break;
				case 6: text = "苗";
				break;
				case 7: text = "彝";
				break;
				case 8: text = "壮";
				break;
				case 9: text = "布依";
				break;
				case 10: text = "朝鲜";
				break;
				case 11: text = "满";
				break;
				case 12: text = "侗";
				break;
				case 13: text = "瑶";
				break;
				case 14: text = "白";
				break;
				case 15: text = "土家";
				break;
				case 16: text = "哈尼";
				break;
				case 17: text = "哈萨克";
				break;
				case 18: text = "傣";
				break;
				case 19: text = "黎";
				break;
				case 20: text = "傈僳";
				break;
				case 21: text = "佤";
				break;
				case 22: text = "畲";
				break;
				case 23: text = "高山";
				break;
				case 24: text = "拉祜";
				break;
				case 25: text = "水";
				break;
				case 26: text = "东乡";
				break;
				case 27: text = "纳西";
				break;
				case 28: text = "景颇";
				break;
				case 29: text = "柯尔克孜";
				break;
				case 30: text = "土";
				break;
				case 31: text = "达斡尔";
				break;
				case 32: text = "仫佬";
				break;
				case 33: text = "羌";
				break;
				case 34: text = "布朗";
				break;
				case 35: text = "撒拉";
				break;
				case 36: text = "毛南";
				break;
				case 37: text = "仡佬";
				break;
				case 38: text = "锡伯";
				break;
				case 39: text = "阿昌";
				break;
				case 40: text = "普米";
				break;
				case 41: text = "塔吉克";
				break;
				case 42: text = "怒";
				break;
				case 43: text = "乌孜别克";
				break;
				case 44: text = "俄罗斯";
				break;
				case 45: text = "鄂温克";
				break;
				case 46: text = "德昂";
				break;
				case 47: text = "保安";
				break;
				case 48: text = "裕固";
				break;
				case 49: text = "京";
				break;
				case 50: text = "塔塔尔";
				break;
				case 51: text = "独龙";
				break;
				case 52: text = "鄂伦春";
				break;
				case 53: text = "赫哲";
				break;
				case 54: text = "门巴";
				break;
				case 55: text = "珞巴";
				break;
				case 56: text = "基诺";
				break;
				case 97: text = "其他";
				break;
				default: text = "未知";
				break;
				}
				cardInfo.nation = text;

				// The photo is read from a fixed file path, not from the card record; decodeFile
				// yields null if the file is missing or cannot be decoded.
				cardInfo.bitmap=BitmapFactory.decodeFile("/sdcard/wltlib/zp.bmp");
				return cardInfo;
			}
		} catch (Exception e) {
		}
		// Reached when the service returns 0 or less, or when any step above throws.
		return null;
	}

	@Override
	public int cancle() {
		try {
			return mIDCard.cancle();
		} catch (Exception e) {
		}

		return -1;
	}

	@Override
	public void readCard(final int timeOut, final OnIDCardListener listener) {
		// Returns at once, and the wait runs on mFixedThreadPool.
		mFixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				int ret = -1;
				try {
					// Blocks the worker thread for up to timeOut. If this throws, the listener is
					// told -1.
					ret = mIDCard.waitForCard(timeOut);
				} catch (Exception e) {
				}
				mRet = ret;
				final int result = ret;
				// result is a final copy for the inner Runnable; with a null listener the result
				// is discarded.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							listener.onNotify(result);
						}
					}
				});
			}
		});
	}
}

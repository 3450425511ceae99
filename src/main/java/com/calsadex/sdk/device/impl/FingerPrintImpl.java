/*
 * Adapts the fingerprint service, reached over binder as IFingerPrint, to the FingerPrint API.
 * Each method forwards to its remote call. If that call throws, the method returns -1 for int
 * results or null for arrays, strings and images. open stores the caller's listener and registers
 * a FingerPrintListenerImpl that relays every service callback to it, so callbacks go to whichever
 * listener the latest open supplied.
 */
package com.calsadex.sdk.device.impl;

import android.os.RemoteException;
import android.util.Log;

import com.calsadex.sdk.device.aidl.IFingerPrint;
import com.calsadex.sdk.device.aidl.IFingerPrintListener;
import com.calsadex.sdk.device.finger.FingerPrint;

public class FingerPrintImpl extends FingerPrint {
	private String TAG = "CPos"+FingerPrintImpl.class.getSimpleName();

	private IFingerPrint mFingerPrint = null;
	private DeviceManagerImpl mHolder;

	public FingerPrintImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		// The binder is looked up by mType; if it is null, asInterface returns null and every
		// later call falls back to its failure value.
		mFingerPrint = IFingerPrint.Stub.asInterface(holder
				.getDeviceBinderByType(mType));
	}

	/**
	 * The service calls this on a binder thread, and the user's listener then runs on that same
	 * thread.
	 */
	public class FingerPrintListenerImpl extends IFingerPrintListener.Stub {

		@Override
		public void OnFingerPrintCallback(int dwGuiState, int byProgress,
				String info) throws RemoteException {
			// Callbacks that arrive before open, or after open with a null listener, are dropped.
			if (mListener!=null) {
				mListener.onFingerPrintCallback(dwGuiState, byProgress, info);
			}
		}

	}

	@Override
	public int getSensorType(int[] sensorType) {
		// sensorType is an out array that the service fills; nret stays -1 if the call throws.
		int nret = -1;
		try {
			nret= mFingerPrint.getSensorType(sensorType);
		} catch (Exception e) {
		}
		return nret;
	}

	@Override
	public int enroll(int fpId, long inputReserved) {
		int nret = -1;
		try {
			nret = mFingerPrint.enroll(fpId, inputReserved);
		} catch (Exception e) {
		}
		return nret;
	}



	@Override
	public int close() {
		int nret = -1;
		try {
			nret = mFingerPrint.close();
		} catch (Exception e) {
		}
		return nret;
	}

	private FingerPrintListener mListener;

	@Override
	public int open(int commType, String commPort,
			String keyCode, FingerPrint.FingerPrintListener listener) {
		int nret = -1;
		try {
			// The listener is stored before the remote open, so callbacks fired during open
			// already find it.
			mListener = listener;
			nret = mFingerPrint.open(commType, commPort, keyCode,
					new FingerPrintListenerImpl());
		} catch (Exception e) {
		}
		return nret;
	}

	@Override
	public int getNextId() {
		int nret = -1;
		try {
			nret = mFingerPrint.getNextID();
		} catch (Exception e) {
		}
		return nret;
	}

	@Override
	public int deleteFinger(int fpId) {
		int nret = -1;
		try {
			nret = mFingerPrint.deleteFinger(fpId);
		} catch (Exception e) {
		}
		return nret;
	}

	@Override
	public int deleteAllFingers() {
		int nret = -1;
		try {
			nret = mFingerPrint.deleteAllFinger();
		} catch (Exception e) {
		}
		return nret;
	}

	@Override
	public int getAllFingers() {
		int nret = -1;
		try {
			nret = mFingerPrint.getAllFingers();
		} catch (Exception e) {
		}
		return nret;
	}

	@Override
	public byte[] getSN() {
		byte[] sn = null;
		try {
			sn = mFingerPrint.getSN();
		} catch (Exception e) {
		}
		return sn;
	}

	@Override
	public FingerImage getImage(long timeout, int option) {
		try {
			byte [] imgData = mFingerPrint.getImage(timeout, option);
			// Logs each non-zero byte with its index; a null result throws here, and the catch
			// then makes the method return null.
			for(int i = 0; i < imgData.length; i++){
				if (imgData[i] != 0) {
					Log.e("img", imgData[i]+" "+i);
				}
			}
			if (imgData != null) {
				FingerImage image = new FingerImage();
				image.mImgData=imgData;
				// The raw bytes cross binder a second time to be converted into a bitmap by the
				// service.
				image.mBitmap=mFingerPrint.PTBitmapFromRaw(imgData);
				Log.e(TAG, "mFingerImage.mBitmap-->"+image.mBitmap+"-->"+imgData.length);
				return image;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public byte[] getFingerTemplate(int fpId, int count, int timeout,
			int option) {
		try {
			return mFingerPrint.getFingerTemplate(fpId, count, timeout, option);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public int storeFinger(byte[] data, int fpId) {
		try {
			return mFingerPrint.storeFinger(data, fpId);
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public byte[] loadFinger(int fpId) {
		try {
			return mFingerPrint.loadFinger(fpId);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The two templates are compared in the service; -1 comes from an exception here, and any
	 * other value is the service's own.
	 */
	@Override
	public int match(byte[] template1, byte[] template2) {
		try {
			return mFingerPrint.match(template1, template2);
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public int verify(int fpId, int timeout) {
		try {
			return mFingerPrint.verify(fpId, timeout);
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public int verifyAll(int timeout) {
		try {
			return mFingerPrint.verifyAll(timeout);
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public byte[] getCapture(long timeout) {
		try {
			// Blocks for up to timeout in the service; a throw gives null, which is the same
			// result as the service returning no capture.
			return mFingerPrint.getCapture(timeout);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public String getCodeMessage(int nErrorCode) {
		try {
			return mFingerPrint.getCodeMessage(nErrorCode);
		} catch (Exception e) {
		}
		return null;
	}


}

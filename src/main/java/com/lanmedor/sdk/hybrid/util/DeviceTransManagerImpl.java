/*
 * Connects to the vendor device manager service and hands out its printer, camera scanner,
 * contactless reader and magnetic stripe reader. Each device is fetched on its first request and
 * then cached. A service listener tracks connection state in isConnected; on disconnect it clears
 * the cached devices and starts the manager again, so later getters fetch fresh ones once
 * reconnected. The constructor starts the manager and then blocks its thread for one second,
 * giving the connected event time to arrive before the getters are used. While not connected, a
 * getter logs and returns whatever is cached, which may be null.
 */
package com.lanmedor.sdk.hybrid.util;

import android.content.Context;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.barcode.CameraScan;
import com.calsadex.sdk.device.card.ContactlessCardReader;
import com.calsadex.sdk.device.card.MagneticStripeCardReader;
import com.calsadex.sdk.device.printer.Printer;

public class DeviceTransManagerImpl extends DeviceTransManager {

	private String TAG = DeviceTransManagerImpl.class.getSimpleName();
	private DeviceManager mDeviceManager;
	/**
	 * Volatile, so a null written by the disconnect handler is visible to getters running on other
	 * threads.
	 */
	private volatile Printer mPrinter;
	private ContactlessCardReader mContactlessCardReader;
	private CameraScan cameraScan;
	private MagneticStripeCardReader magneticStripeCardReader;
	/**
	 * Written only by the service listener; it stays false until the connected event arrives.
	 */
	private volatile boolean isConnected = false;

	/**
	 * Package-private, so instances are created only from within this package.
	 */
	DeviceTransManagerImpl(Context context) {
		mDeviceManager = DeviceManager.createInstance(context);
		startDeviceManager();
		try {
			// Waits 1000 ms for the connection event. If interrupted, it logs and returns without
			// waiting further.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			SzztDebug.d(TAG, "Get device manager failed:" + e.getMessage());
		}
	}

	/**
	 * Registers a fresh listener on every call, including the call from the disconnect handler, so
	 * every restart keeps the same handling.
	 */
	private void startDeviceManager() {
		mDeviceManager.start(new DeviceManager.DeviceManagerListener() {

			@Override
			public int serviceEventNotify(int event) {
				// 0: service connected, 1: service disconnected
				if (event == EVENT_SERVICE_CONNECTED) {
					SzztDebug.w(TAG, "Device manager connected");
					isConnected = true;
				} else if (event == EVENT_SERVICE_DISCONNECTED) {
					SzztDebug.w(TAG, "Device manager disconnected");
					isConnected = false;
					// Devices fetched from the lost service are dropped and fetched again.
					mPrinter = null;
					cameraScan = null;
					mContactlessCardReader = null;
					magneticStripeCardReader = null;
					startDeviceManager();
				}
				// Both callbacks return 0 whatever the event.
				return 0;
			}

			@Override
			public int deviceEventNotify(Device device, int event) {
				return 0;
			}
		});
	}

	@Override
	public Printer getPrinter() {
		if (mPrinter == null) {
			if (isConnected) {
				if (mDeviceManager != null) {
					// Takes the first device of the printer type. A null first entry leaves the
					// cache empty, so the next call tries again.
					Device[] deviceList = mDeviceManager.getDeviceByType(Device.TYPE_PRINTER);
					if (deviceList[0] != null) {
						mPrinter = (Printer) deviceList[0];
					} else {
						SzztDebug.e(TAG, "Get device by type failed");
					}
				}
			} else {
				SzztDebug.e(TAG, "Device manager is not connect");
			}
		}
		return mPrinter;
	}

	@Override
	public CameraScan getCameraScan() {
		if (cameraScan == null) {
			if (isConnected) {
				if (mDeviceManager != null) {
					// Same lookup as getPrinter, for the camera scan type.
					Device[] deviceList = mDeviceManager.getDeviceByType(Device.TYPE_CAMERA_SCAN);
					if (deviceList[0] != null) {
						cameraScan = (CameraScan) deviceList[0];
					} else {
						SzztDebug.e(TAG, "Get device by type failed");
					}
				}
			} else {
				SzztDebug.e(TAG, "Device manager is not connect");
			}
		}
		return cameraScan;
	}

	@Override
	public ContactlessCardReader getContactlessCardReader() {
		if (mContactlessCardReader == null) {
			if (isConnected) {
				if (mDeviceManager != null) {
					// Same lookup as getPrinter, for the contactless card reader type.
					Device[] deviceList = mDeviceManager.getDeviceByType(Device.TYPE_CONTACTLESSCARDREADER);
					if (deviceList[0] != null) {
						mContactlessCardReader = (ContactlessCardReader) deviceList[0];
					} else {
						SzztDebug.e(TAG, "Get device by type failed");
					}
				}
			} else {
				SzztDebug.e(TAG, "Device manager is not connect");
			}
		}
		return mContactlessCardReader;
	}

	@Override
	public MagneticStripeCardReader getMagneticStripeCardReader() {
		if (magneticStripeCardReader == null) {
			if (isConnected) {
				if (mDeviceManager != null) {
					// Same lookup as getPrinter, for the magnetic stripe reader type.
					Device[] deviceList = mDeviceManager.getDeviceByType(Device.TYPE_MAGSTRIPECARDREADER);
					if (deviceList[0] != null) {
						magneticStripeCardReader = (MagneticStripeCardReader) deviceList[0];
					} else {
						SzztDebug.e(TAG, "Get device by type failed");
					}
				}
			} else {
				SzztDebug.e(TAG, "Device manager is not connect");
			}
		}
		return magneticStripeCardReader;
	}

	@Override
	public boolean isConnect() {
		// Logs the flag on every call.
		SzztDebug.d(TAG, "isConnected=" + isConnected);
		return isConnected;
	}

}

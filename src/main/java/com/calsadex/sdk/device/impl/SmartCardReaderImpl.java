/*
 * Adapts the smart card reader API to a remote reader service reached through a binder taken from
 * the device manager, keeping one client record per opened slot. open registers a notification
 * listener with the service, opens the slot and stores the returned handle in a map keyed by slot
 * index. Most later calls look up that handle and forward to the service. Power changes and
 * insert/remove notifications update the client's status, and insert/remove changes reach the
 * caller's listener on the main thread. Closing the last open slot terminates the service session.
 */
package com.calsadex.sdk.device.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.device.Constants;
import com.calsadex.sdk.device.aidl.IOnSmartCardReaderListener;
import com.calsadex.sdk.device.aidl.ISmartCardReader;
import com.calsadex.sdk.device.aidl.ISmartCardReaderListener;
import com.calsadex.sdk.device.card.ATR;
import com.calsadex.sdk.device.card.SmartCardReader;
import com.calsadex.sdk.device.card.SmartCardSlotInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class SmartCardReaderImpl extends SmartCardReader {
	/**
	 * Event codes the service passes to smartCardNotify; only insert and removed are acted on
	 * there.
	 */
	private static final int CARD_INSERT = 0;
	private static final int CARD_REMOVED = 1;
	private static final int CARD_POWERONED = 2;
	private static final int CARD_POWEROFFED = 3;
	
	/**
	 * ATR from the most recent powerOn that returned a positive length, on any slot; getATR
	 * returns it as is.
	 */
	private ATR powerOnATR;

	/**
	 * Per-slot status values kept in SCReaderSlotClient.mStatus: open sets OPENED, powerOn and a
	 * positive isCardReady set POWERONED, powerOff sets POWEROFFED, and notifications set
	 * CARD_INSERT or CARD_REMOVE.
	 */
	private static final int STATUS_OPENED = 0;
	private static final int STATUS_CLOSED = 1;
	private static final int STATUS_POWERONED = 2;
	private static final int STATUS_POWEROFFED = 3;
	private static final int STATUS_CARD_INSERT = 4;
	private static final int STATUS_CARD_REMOVE = 5;
	private DeviceManagerImpl mHolder;
	private ISmartCardReader mISmartCard;
	private String TAG = "CPos"+SmartCardReaderImpl.class.getSimpleName();
	/**
	 * Slot index to client; an entry exists from a successful open until a close, and an empty map
	 * is what lets terminateLocked end the service session.
	 */
	private HashMap<Integer, SCReaderSlotClient> mOpenedSlots;
	/**
	 * Cached slot count; -1 means not fetched yet or the last fetch failed, so the service is
	 * asked again.
	 */
	private int mMaxSlotNumber = -1;
	/**
	 * Posts listener callbacks to the main thread, whichever binder thread delivered the event.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	public SmartCardReaderImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		// The binder is chosen by mType; the listener created below is what initLocked registers
		// with the service on each open.
		mISmartCard = ISmartCardReader.Stub.asInterface(holder
				.getDeviceBinderByType(mType));
		mSmartCardListener = new SmartCardReaderListener();
		mOpenedSlots = new HashMap<Integer, SCReaderSlotClient>();

	}

	@Override
	public ATR getATR() {
		return powerOnATR;
	}

	@Override
	public int transmit(int nSlotIndex, byte[] byteArrayAPDU,
			byte[] byteArrayResponse) {
		// Throughout the class -102 is returned for rejected arguments and -1 when the slot has no
		// open client or the remote call fails.
		if (byteArrayAPDU == null || byteArrayResponse == null)
			return -102;
		synchronized (this) {
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client == null)
				return -1;
			// Any later status change, including an insert or remove notification, makes transmit
			// refuse until powerOn or isCardReady sets POWERONED again.
			if (client.mStatus != STATUS_POWERONED) {
				Log.e(TAG, "Slot " + nSlotIndex + " is not powered on");
				return -1;
			}
			int result = -1;
			try {
				Log.e(TAG, "client.nHandle:"+client.nHandle);
				result = mISmartCard.smartcardTransmit(client.nHandle,
						byteArrayAPDU, byteArrayResponse);
			} catch (Exception e) {
				Log.e(TAG, " " + e.getMessage());
			}
			return result;
		}
	}

	@Override
	public int setSlotInfo(int nSlotIndex, SmartCardSlotInfo slotInfo) {
		if (slotInfo == null)
			return -102;
		synchronized (this) {
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client == null)
				return -1;

			int nret = 0;
			try {
				// nret stays 0 if the remote call throws, and the info is stored on the client
				// either way; powerOn later hands it to smartcardPowerOn.
				nret = mISmartCard.smartcardSetSlotInfo(client.nHandle,
						slotInfo);
			} catch (Exception e) {
				Log.e(TAG, " " + e.getMessage());
			}
			client.slotInfo = null;
			client.slotInfo = slotInfo;
			return nret;
		}
	}

	@Override
	public int isCardReady(int nSlotIndex) {
		synchronized (this) {
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client == null)
				return -1;
			int nret = 0;
			try {
				nret = mISmartCard.smartcardQueryPresence(client.nHandle);
				// A positive presence result counts as powered on, which is what transmit checks;
				// zero or negative leaves the status unchanged.
				if (nret > 0) {
					client.setStatus(STATUS_POWERONED);
				}
			} catch (Exception e) {
				Log.e(TAG, " " + e.getMessage());
			}
			return nret;
		}
	}

	@Override
	public int queryMaxSlotNumber() {
		// Once a count has been fetched it is reused without another remote call.
		if (mMaxSlotNumber != -1) {
			return mMaxSlotNumber;
		}
		try {
			mMaxSlotNumber = mISmartCard.smartcardQueryMaxNumber();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
			mMaxSlotNumber = -1;
		}
		return mMaxSlotNumber;
	}

	@Override
	public int waitForCard(int nSlotIndex, int waitMs) {

		// Any wait below Constants.WAIT_INFINITE is rejected.
		if (waitMs < Constants.WAIT_INFINITE)
			return -102;

		if (!checkIndex(nSlotIndex)) {
			return -102;
		}
		int result = -1;
		try {
			if (mISmartCard != null) {
				// The service is given the slot index, not a handle, so no open is needed; -1 is
				// returned if the service is missing or the call throws.
				result = mISmartCard.waitForCard(nSlotIndex, waitMs);
			}

		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return result;
	}

	private boolean checkIndex(int nSlotIndex) {

		Log.e(TAG, "nSlotIndex-->"+nSlotIndex+" queryMaxSlotNumber-->"+queryMaxSlotNumber());
		// With a count of 2, indexes 0 and 1 pass and 2 fails; if the count cannot be fetched it
		// is -1 and no index of -1 or above passes.
		return nSlotIndex < queryMaxSlotNumber();
	}

	private void initLocked() {
		try {
			// Runs on every open; a nonzero result is only logged and open carries on.
			int nret = mISmartCard.smartcardInit(mSmartCardListener);
			if (nret != 0)
				Log.e(TAG,
						"init error:"
								+ String.format("0x%x", nret));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "init error:" + e.getMessage());
		}
	}

	private void terminateLocked() {
		// Closing one of two open slots leaves the session running; only the last close terminates
		// it.
		if (mOpenedSlots.isEmpty()) {
			try {
				int nret = mISmartCard.smartcardTerminate();
				if (nret != 0)
					Log.e(TAG,
							"terminate error:" + getErrorCodeInHex(nret));
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "init error:" + e.getMessage());
			}
		}
	}

	@Override
	public int open(int nSlotIndex,
			SmartCardReader.SCReaderListener clientListener) {
		synchronized (this) {
			mbForceClosed = false;
			mbForceCancle = false;
			// The index is checked before the service is initialized, so a bad index causes no
			// remote calls.
			if (!checkIndex(nSlotIndex)) {
				return -102;
			}
			initLocked();
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			// Reopening a slot closes its old handle and drops the old client without telling its
			// listener.
			if (client != null) {
				boolean bPowerOff = false;
				if (client.mStatus == STATUS_POWERONED)
					bPowerOff = true;
				closeDirectly(client.nHandle, bPowerOff);
				mOpenedSlots.remove(nSlotIndex);
			}
			client = new SCReaderSlotClient(nSlotIndex, clientListener);
			int nret = -1;
			try {
				// A handle of zero or more means success; a negative result is returned to the
				// caller unchanged, and -1 if the call throws.
				nret = mISmartCard.smartcardOpen(nSlotIndex);
				if (nret >= 0) {
					client.nHandle = nret;
					client.mStatus = STATUS_OPENED;
					if (mOpenedSlots.containsKey(nSlotIndex)) {
						mOpenedSlots.remove(nSlotIndex);
					}
					mOpenedSlots.put(nSlotIndex, client);
					mStatus = STATUS_IDLE;
					// The caller gets the slot index back, not the service handle.
					return client.nSlotIndex;
				} else {
					Log.e(TAG, "open slot " + nSlotIndex + " fail: "
							+ getErrorCodeInHex(nret));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,
						"open slot " + nSlotIndex + " fail: "
								+ e.getMessage());
			}

			return nret;
		}

	}

	@Override
	public int close() {
		Log.e(TAG, "close");
		synchronized (this) {
			// Every slot is closed before the map is cleared, so terminateLocked then sees an
			// empty map.
			Collection<SCReaderSlotClient> clients = mOpenedSlots.values();
			for (SCReaderSlotClient client : clients) {
				client.close();
			}
			mOpenedSlots.clear();
			terminateLocked();
			mStatus = 1;
			return 0;
		}
	}

	private SCReaderSlotClient getClientLocked(int nSlotIndex) {
		return mOpenedSlots.get(nSlotIndex);
	}

	@Override
	public int close(int nSlotIndex) {

		// The index check runs before the lock is taken.
		if (!checkIndex(nSlotIndex)) {
			return -102;
		}
		synchronized (this) {
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client == null)
				return -1;
			client.close();
			mOpenedSlots.remove(nSlotIndex);
			terminateLocked();
		}
		return 0;
	}

	/**
	 * Closes the handle on the service under the reader monitor; remote errors are only printed.
	 */
	private void closeDirectly(int nHandle, boolean powerOff) {
		synchronized (this) {
			try {
				mISmartCard.smartcardClose(nHandle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public SmartCardSlotInfo getSlotInfo(int nSlotIndex) {

		synchronized (this) {
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client == null) {
				return null;
			}

			return client.slotInfo;
		}
	}

	@Override
	public int[] getOpenedSlotIndexes() {
		synchronized (this) {
			// Indexes come out in HashMap iteration order, not in the order slots were opened.
			if (mOpenedSlots.size() != 0) {
				int[] slotIndexes = new int[mOpenedSlots.size()];
				Collection<SCReaderSlotClient> clients = mOpenedSlots.values();
				int i = 0;
				for (SCReaderSlotClient smartCardSlotClient : clients) {
					slotIndexes[i++] = smartCardSlotClient.nSlotIndex;
				}
				return slotIndexes;
			} else {
				return new int[] {};
			}

		}

	}

	@Override
	public int getStatus() {

		synchronized (this) {
			return mStatus;
		}
	}

	@Override
	public synchronized int powerOn(int nSlotIndex, byte[] buffer) {
		if (buffer == null) {
			return -102;
		}
		// powerOn and powerOff hold the reader lock, so open and close on other threads cannot
		// change the slot map or its clients meanwhile.
		SCReaderSlotClient client = getClientLocked(nSlotIndex);
		int ret = -1;
		if (client != null)
			try {
				// A default slot info is created when none was set, so the service always receives
				// an object.
				if (client.slotInfo == null) {
					client.slotInfo = new SmartCardSlotInfo();
				}
				Log.e(TAG, "client.slotInfo:"+client.slotInfo);
				// The card type decides the path, and powerOff makes the same choice so each card
				// is disconnected the way it was connected.
				int cardType = mISmartCard.smartcardGetCardType(client.nHandle);
				// card types 1 and 2 are connected instead of powered on
				if (cardType == 1 || cardType == 2) {
					ret = mISmartCard.smartcardConnect(client.nHandle, buffer);
				} else {
					ret = mISmartCard.smartcardPowerOn(client.nHandle, buffer,
							client.slotInfo);
				}
				// A result of zero or more marks the slot powered on; a positive result is taken
				// as the number of ATR bytes written to buffer, so a result of 12 copies
				// buffer[0..11] into a new ATR.
				if (ret >= 0)
					client.setStatus(STATUS_POWERONED);
				if (ret > 0)
					powerOnATR = new ATR(Arrays.copyOf(buffer, ret));

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return ret;
	}

	@Override
	public synchronized int powerOff(int nSlotIndex) {

		SCReaderSlotClient client = getClientLocked(nSlotIndex);
		int ret = -1;
		if (client != null)
			try {
				int cardType = mISmartCard.smartcardGetCardType(client.nHandle);
				if (cardType == 1 || cardType == 2) {
					ret = mISmartCard.smartcardDisconnect(client.nHandle);
				} else {
					ret = mISmartCard.smartcardPowerOff(client.nHandle);
				}
				if (ret >= 0)
					client.setStatus(STATUS_POWEROFFED);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return ret;
	}

	@Override
	public int queryPresence(int slotIndex) {
		int result = 0;
		try {
			// The slot index goes straight to the service, so this works without an open client; 0
			// is returned if the call throws.
			result = mISmartCard.smartcardQueryPresence(slotIndex);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return result;
	}

	@Override
	public void cancle(int nSlotIndex) {
		// Does nothing when the slot has no open client.
		synchronized (this) {
			
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if(client != null){
				client.cancle();
			}

		}
	}
	
	@Override
	public int verify(int nSlotIndex, byte[] key, int keyType) {

		if (key == null)
			return -102;
		int result = -1;
		try {
			// Runs without the reader lock and returns -1 when the slot is not open.
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client != null) {
				result = mISmartCard
						.smartcardVerify(client.nHandle, key, keyType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return result;
	}

	@Override
	public int read(int nSlotIndex, int area, int address,
			byte[] byteArrayData) {
		if (byteArrayData == null)
			return -102;
		int result = -1;
		try {
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client != null) {
				result = mISmartCard.smartcardRead(client.nHandle, area,
						address, byteArrayData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return result;
	}

	@Override
	public int write(int nSlotIndex, int area, int address, byte[] data) {
		if (data == null)
			return -102;
		int result = -1;
		try {
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client != null) {
				result = mISmartCard.smarcardWrite(client.nHandle, area,
						address, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return result;
	}

	@Override
	public int listenerForCard(final int nSlotIndex, int timeout,
			final SmartCardReader.SmartCardReaderForCardListener listener) {

		if (timeout < Constants.WAIT_INFINITE) {
			return -102;
		}
		if (!checkIndex(nSlotIndex)) {
			// A bad index is reported to the listener at once, and nothing is registered.
			listener.onNotify(nSlotIndex, -1, -102);
			return -102;
		}
		try {
			if (mISmartCard != null) {
				// The service calls back on a binder thread; the event is reposted to the main
				// thread and 0 is returned to the service at once.
				mISmartCard.listenerForCard(nSlotIndex, timeout, new IOnSmartCardReaderListener.Stub() {

					@Override
					public int onNotify(final int nCard, final int nEvent,
							final int retCode) throws RemoteException {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onNotify(nCard, nEvent, retCode);
							}
						});
						return 0;
					}
				});

			}
		} catch (Exception e) {
			// A remote failure reaches the listener later as event -1 with code -1, yet the method
			// still returns 0.
			handler.post(new Runnable() {		
				@Override
				public void run() {
					listener.onNotify(nSlotIndex, -1, -1);
				}
			});
		}
		return 0;
	}

	@Override
	public int lock(int nSlotIndex) {

		// Unlike read and write, lock, unlock and getCardType return 0 when the slot is not open.
		int result = 0;
		try {
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client != null)
				result = mISmartCard.swallow(client.nHandle);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}

		return result;

	}

	@Override
	public int unlock(int nSlotIndex) {
		int result = 0;
		try {
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client != null)
				result = mISmartCard.reject(client.nHandle);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}

		return result;
	}

	@Override
	public int getCardType(int nSlotIndex) {

		int result = 0;
		try {
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client != null)
				result = mISmartCard.smartcardGetCardType(client.nHandle);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Field initializers run before the constructor body, so this null is replaced by the
	 * constructor's listener.
	 */
	SmartCardReaderListener mSmartCardListener = null;

	
	/**
	 * Per-slot record of the service handle, status, slot info and caller listener; its monitor is
	 * used to wake threads waiting on status changes.
	 */
	private class SCReaderSlotClient {
		int nSlotIndex = -1;
		int nHandle = -1;
		int mStatus = STATUS_CLOSED;
		SmartCardSlotInfo slotInfo;
		SmartCardReader.SCReaderListener listener;
		ATR powerOnATR;

		public SCReaderSlotClient(int nSlotIndex,
				SmartCardReader.SCReaderListener clientListener) {
			this.nSlotIndex = nSlotIndex;
			this.slotInfo = null;
			this.listener = clientListener;
			this.powerOnATR = null;
		}

		/**
		 * Waiters are woken on every call, but the listener hears only a real change, and only for
		 * insert (1) or remove (2).
		 */
		public int setStatus(int status) {
			boolean bNotify = false;
			if (status != this.mStatus)
				bNotify = true;
			this.mStatus = status;
			synchronized (this) {
				notifyAll();
			}
			if (bNotify) {
				if ((this.listener == null)) {
					return 0;
				}
				try {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// mStatus is read when the runnable runs, so if the status changes
							// again before then, the newer value decides the notification.
							SzztDebug.w(TAG, "mStatus-->" + mStatus);
							if (mStatus == STATUS_CARD_INSERT) {
								listener.notify(nSlotIndex, 1);
							}
							if (mStatus == STATUS_CARD_REMOVE) {
								listener.notify(nSlotIndex, 2);
							}
						}
					});
				} catch (Exception e) {

				}
			}

			return 0;
		}

		/**
		 * Releases the handle, resets the fields so stale use finds no handle, marks the reader
		 * force-closed and wakes waiters.
		 */
		public void close() {
			boolean bPowerOff = false;
			if (this.mStatus == STATUS_POWERONED)
				bPowerOff = true;
			closeDirectly(this.nHandle, bPowerOff);
			this.nHandle = -1;
			this.nSlotIndex = -1;
			this.listener = null;
			this.mStatus = STATUS_CLOSED;
			SmartCardReaderImpl.this.mbForceClosed = true;
			this.slotInfo = null;
			if (this.powerOnATR != null)
				this.powerOnATR.destroy();
			this.powerOnATR = null;
			synchronized (this) {
				notifyAll();
			}
		}

		public void cancle() {

			// Synchronizes on the client, not the reader, so a cancel is not blocked by another
			// thread holding the reader lock.
			synchronized (this) {
				try {
					mISmartCard.cancle(this.nHandle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	private class SmartCardReaderListener extends ISmartCardReaderListener.Stub {

		@Override
		public int smartCardNotify(int nSlotIndex, int nEvent)
				throws RemoteException {
			Log.e(TAG, String.format("SmartCard Notify:%d,%d", nSlotIndex, nEvent));
			// Holding the reader monitor keeps the lookup consistent with open and close; events
			// for slots with no client are logged and dropped.
			synchronized (SmartCardReaderImpl.this) {
				SCReaderSlotClient client = getClientLocked(nSlotIndex);
				if (client == null) {
					Log.e(TAG, "no client opened slot " + nSlotIndex);
					return 0;
				}
				if (nEvent == CARD_INSERT) {
					Log.w(TAG, "card " + nSlotIndex + " is inserted");
					client.setStatus(STATUS_CARD_INSERT);
				} else if (nEvent == CARD_REMOVED) {
					Log.w(TAG, "card " + nSlotIndex + " is removed");
					client.setStatus(STATUS_CARD_REMOVE);
				}
				return 0;
			}
		}
	}
}

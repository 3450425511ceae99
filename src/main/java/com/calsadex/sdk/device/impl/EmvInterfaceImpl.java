/*
 * Adapts the EMV kernel, reached over binder as IEmvKernel, to the EmvInterface API. Nearly every
 * method forwards its arguments to the matching kernel call and turns any exception into a
 * fallback result, mostly -1. The kernel reports progress through an EmvKernelListener that
 * initialize registers. That listener's binder-thread callbacks become Messages on the Handler
 * given to initialize, so initialize must run before any event can reach the caller. Card events
 * also update mCardEvent and wake any thread waiting on this object's monitor.
 */
package com.calsadex.sdk.device.impl;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.device.aidl.IEmvKernel;
import com.calsadex.sdk.device.aidl.IEmvKernelListener;
import com.calsadex.sdk.device.emv.EmvInterface;

public class EmvInterfaceImpl extends EmvInterface {
	private static final String TAG = EmvInterfaceImpl.class.getSimpleName()
            + "-SDK:";
	/**
	 * Target for kernel events; it stays null until initialize, and while it is null every event
	 * is logged and dropped.
	 */
	private Handler mMyHandler;

	protected boolean mbForceClosed = false;
	protected int mStatus = -1;
	private boolean mbSmartCardReaderOpened = false;
	private boolean mbContactlessCardReaderOpened = false;
	/**
	 * Last card event reported by the kernel, -1 until the first one arrives; it is written under
	 * this object's monitor before notify().
	 */
	private int mCardEvent = -1;
	private IEmvKernel mIEmvKernel;
	private EmvKernelListener mIEmvKernelListener;
	private DeviceManagerImpl mHolder;

	public EmvInterfaceImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		// Wraps the binder handed out by the device manager; calls on it cross processes and can
		// throw RemoteException.
		mIEmvKernel = IEmvKernel.Stub.asInterface(holder
				.getEmvKernelInterface());
		// initialize replaces this listener with a fresh one before registering it with the
		// kernel.
		mIEmvKernelListener = new EmvKernelListener();
	}
	
	/**
	 * Kernel callbacks arrive here on binder threads; both methods pass events to mMyHandler,
	 * which delivers them on that Handler's own thread.
	 */
	private class EmvKernelListener extends IEmvKernelListener.Stub {

		@Override
		public void emvCallback(int status,int code )
				throws RemoteException {
			Log.e(TAG, "emvCallback");
			// Each callback makes an extra remote getVersion call only to build this log line; if
			// that call fails, null is logged.
			Log.e(TAG, "EMV Vserion:" + getVersion());
			postEmvProcessEvent(status, code);
		}

		@Override
		public void emvCardEventCallback(int event) throws RemoteException {
			// Holding the outer instance's monitor is required by notify(), and it orders the
			// mCardEvent write before any waiter wakes.
			synchronized (EmvInterfaceImpl.this) {
				try {
					mCardEvent = event;
					EmvInterfaceImpl.this.notify();
					postCardEvent(event);
				} catch (Exception e) {
				}
			}
		}
		
	}
	
	private void postEmvProcessEvent(int status, int code) {
		if (mMyHandler == null) {
			Log.e(TAG,"Missed one emv message-status="+status +" code="+code);
			return;
		}

		// Process events use what = Integer.MAX_VALUE, with arg1 = status and arg2 = code; e.g.
		// status 3 and code 0 arrive as what 2147483647, arg1 3, arg2 0. obtain also sets
		// mMyHandler as the message target.
		Message msg = Message.obtain(mMyHandler, Integer.MAX_VALUE, status, code);
		SzztDebug.d(TAG, "postEmvProcessEvent status="+status+" code="+code);
		mMyHandler.sendMessage(msg);
	}

	private void postCardEvent(int cardEvent) {
		if (mMyHandler == null) {
			Log.e(TAG,"Missed one emv card event =" + cardEvent);
			return;
		}

		// card events are delivered with what = 0x6FFFFFFF
		Message msg = Message.obtain(mMyHandler, 1879048191,cardEvent, 0);
		// arg2 is always 0 for card events, so a receiver tells them apart from process events by
		// what alone.
		mMyHandler.sendMessage(msg);
	}

	@Override
	public void initialize(Handler msgHandler) {
		try {
			// Resets the forced-close flag so each initialize starts a new session state.
			mbForceClosed = false;
			mMyHandler = msgHandler;
			mIEmvKernelListener = new EmvKernelListener();
			Log.w(TAG,"mIEmvKernelListener-->" + mIEmvKernelListener);

			// Failures are swallowed and nothing is returned, so the caller cannot tell whether
			// registration succeeded; mMyHandler is already set either way.
			mIEmvKernel.initialize(mIEmvKernelListener);
		} catch (Exception e) {}
	}
	
	@Override
	public int getTagData(int tagId, byte[] outBuffer) {
		try {
			// The kernel fills outBuffer for tagId; its int result is passed through unchanged, or
			// -1 if the call throws.
			return mIEmvKernel.getTagData(tagId, outBuffer);
		} catch (Exception e) {
			return -1;
		}
	}

	
	@Override
	public int preprocess(int kernelType) {
		try {
			return mIEmvKernel.preprocess(kernelType);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public String getVersion() {
		try {
			return mIEmvKernel.getVersion();
		} catch (Exception e) {
			// Unlike the int wrappers, a failed call yields null, which emvCallback then logs as
			// the version.
			return null;
		}
	}
	
	@Override
	public int setTransAmount(long nAmount) {
		try {
			return mIEmvKernel.setTransAmount(nAmount);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int setOtherAmount(long nAmount) {
		try {
			return mIEmvKernel.setOtherAmount(nAmount);
		} catch (Exception e) {
			return -1;
		}
	}
	
	@Override
	public int setTransType(byte bTransType) {
		try {
			return mIEmvKernel.setTransType(bTransType);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int setAccountTypeSelected(int accountType){
		try {
			return mIEmvKernel.setAccountTypeSelected(accountType);
		} catch (Exception e) {
			return -1;
		}
	}
	
	@Override
	public int process() {
		try {
			// The kernel's result is returned directly; any exception gives -1, as in the other
			// int wrappers.
			return mIEmvKernel.process();
		} catch (Exception e) {
			return -1;
		}
	}
	
	@Override
	public int isNeedAdvice() {
		try {
			return mIEmvKernel.isNeedAdvice();
		} catch (Exception e) {
			// The fallback here is 0, not -1, so a failed call reads the same as a kernel answer
			// of 0.
			return 0;
		}
	}
	
	@Override
	public int isNeedSignature() {
		try {
			return mIEmvKernel.isNeedSignature();
		} catch (Exception e) {
			return -1;
		}
	}
	
	@Override
	public int setForceOnline(int forceOn) {
		try {
			return mIEmvKernel.setForceOnline(forceOn);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int getCardCandidateList(byte[] outBuffer) {
		try {
			return mIEmvKernel.getCardCandidateList(outBuffer);
		} catch (Exception e) {
			return -1;
		}
	}


	@Override
	public int setCardCandidateListResult(int index){
		try {
			return mIEmvKernel.setCardCandidateListResult(index);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int setIdCheckResult(int ok) {
		try {
			return mIEmvKernel.setIdCheckResult(ok);
		} catch (Exception e) {
			return -1;
		}
	}
	
	@Override
	public int setOnlinePinEntered(int ok, byte[] outBuffer, int bufferLen) {
		try {
			// ok, the PIN bytes and bufferLen pass through unchanged; the length comes from the
			// caller, not from outBuffer.
			return mIEmvKernel.setOnlinePinEntered(ok, outBuffer, bufferLen);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int setPinByPassConfirmed(int confirm) {
		try {
			return mIEmvKernel.setPinByPassConfirmed(confirm);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int setOnlineResult(int ok, byte[] tlvBuffer, int bufferLen) {
		try {
			return mIEmvKernel.setOnlineResult(ok, tlvBuffer, bufferLen);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int clearAidParam() {
		try {
			return mIEmvKernel.clearAidParam();
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int updateAidParam(int appndFlag, byte[] data) {
		try {
			return mIEmvKernel.updateAidParam(appndFlag, data);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int clearCAPKParam() {
		try {
			return mIEmvKernel.clearCAPKParam();
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int updateCAPKParam(int appndFlag, byte[] data) {
		try {
			return mIEmvKernel.updateCAPKParam(appndFlag, data);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int setTerminalParam(byte[] terminalParam) {
		try {
			return mIEmvKernel.setTerminalParam(terminalParam);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int setCardType(int cardType) {
		try {
			return mIEmvKernel.setCardType(cardType);
		} catch (Exception e) {
			return -1;
		}
	}
	
	@Override
	public int addCardBlack(byte[] data){
		try {
			return mIEmvKernel.addCardBlack(data);
		} catch (Exception e) {
			return -1;
		}
	}
	
	@Override
	public int addCertBlack(byte[] data){
		try {
			return mIEmvKernel.addCertBlack(data);
		} catch (Exception e) {
			return -1;
		}
	}
	
	@Override
	public int clearCardBlack(){
		try {
			return mIEmvKernel.clearCardBlack();
		} catch (Exception e) {
			return -1;
		}
	}
	
	@Override
	public int clearCertBlack(){
		try {
			return mIEmvKernel.clearCertBlack();
		} catch (Exception e) {
			return -1;
		}
	}
	
	@Override
	public int processExit() {
		try {
			return mIEmvKernel.processExit();
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int setIssrefResult(int ok) {
		try {
			return mIEmvKernel.setIssrefResult(ok);
		} catch (Exception e) {
			return -1;
		}
	}
	@Override
	public int setOfflinePinEntered(int ok, byte[] outBuffer, int bufferLen) {
		try {
			return mIEmvKernel.setOfflinePinEntered(ok, outBuffer, bufferLen);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int getTransLog(int index, byte[] outBuffer) {
		try {
			// The length is derived here: a null buffer sends 0, otherwise outBuffer.length, so a
			// 512-byte buffer passes 512.
			return mIEmvKernel.getTransLog(index, outBuffer, outBuffer == null?0:outBuffer.length);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int getICCTagData(int tagId, byte[] outBuffer) {
		try {
			return mIEmvKernel.getICCTagData(tagId, outBuffer);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int setICCTagData(int tagId, byte[] data) {
		try {
			return mIEmvKernel.setICCTagData(tagId, data);
		} catch (Exception e) {
			return -1;
		}
	}
}

/*
 * Drives a card-swipe reader through one of two remote service interfaces, picked once in the
 * constructor from the device type. Every operation then branches on mType to forward to that
 * interface. Remote failures come back as -1 or null instead of being thrown. Card-present notices
 * go from the service into the inner listener, which sets hasCard; for the external reader they
 * pass through an adapter built in open. listenForCard hands its results to the caller on the main
 * thread through the shared Handler.
 */
package com.calsadex.sdk.device.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.calsadex.sdk.device.aidl.IExternalCardReader;
import com.calsadex.sdk.device.aidl.IExternalCardReaderListener;
import com.calsadex.sdk.device.aidl.IMagStripeCardReaderListener;
import com.calsadex.sdk.device.aidl.IMagneticStripeCardReader;
import com.calsadex.sdk.device.aidl.IOnMagneticStripeListener;
import com.calsadex.sdk.device.card.MagneticStripeCardListener;
import com.calsadex.sdk.device.card.MagneticStripeCardReader;

public class MagStripeCardReaderImpl extends MagneticStripeCardReader {

  private String TAG = "CPos" + MagStripeCardReaderImpl.class.getSimpleName() + "-SDK:";
  /**
   * Bound only for the built-in reader type; otherwise it is null and mIExternalCardReader holds
   * the binder instead.
   */
  private IMagneticStripeCardReader mIMStripeCardReader;
  private IExternalCardReader mIExternalCardReader;
  private DeviceManagerImpl mHolder;
  private MagStripeCardReaderListener mListener = null;
  /**
   * Set from a service callback that may run on another thread, so it is volatile to make the
   * write visible to readers on other threads.
   */
  private volatile boolean hasCard;
  private Handler handler = new Handler(Looper.getMainLooper());

  public MagStripeCardReaderImpl(DeviceManagerImpl holder, int deviceType) {

      mHolder = holder;
      mType = deviceType;

      // device type 1 is the built-in reader, anything else goes through the external reader
      if (deviceType == TYPE_MAGSTRIPECARDREADER) {
          mIMStripeCardReader = IMagneticStripeCardReader.Stub.asInterface(
              holder.getDeviceBinderByType(deviceType));
      } else {
          mIExternalCardReader = IExternalCardReader.Stub.asInterface(
              holder.getDeviceBinderByType(deviceType));
      }

      mListener = new MagStripeCardReaderListener();
  }

    /**
     * Clears both force flags before opening, so a reader closed earlier can be reopened. The
     * built-in reader gets mListener directly. The external one gets a new adapter whose
     * externalCardNotify calls mListener.magStripeCardNotify and answers 0. Any exception,
     * including one from an unbound binder, is logged and gives -1.
     */
    @Override
    public int open() {

        try {
            mbForceClosed = false;
            mbForceCancle = false;

            if (mType == TYPE_MAGSTRIPECARDREADER) {
                return mIMStripeCardReader.open(mListener);
            } else {
                return mIExternalCardReader.open(new IExternalCardReaderListener.Stub() {
                    @Override
                    public int externalCardNotify() throws RemoteException {
                        mListener.magStripeCardNotify();
                        return 0;
                    }
                });
            }

        } catch (Exception e) {
            Log.e(TAG,"open failed " + e.getMessage());
            return -1;
        }
    }

    @Override
    public int close() {
        try {

            // The flag and status are set before the remote call, so the status reads closed even
            // when that call fails and -1 is returned.
            mbForceClosed = true;
            mStatus = STATUS_CLOSED;

            Log.e(TAG,"mIMStripeCardReader:"+mIMStripeCardReader);

            if (mType == TYPE_MAGSTRIPECARDREADER) {
                return mIMStripeCardReader.close();
            } else {
                return mIExternalCardReader.close();
            }

        } catch (Exception e) {
            Log.e(TAG,"close failed " + e.getMessage());
            return -1;
        }
    }

    /**
     * The service fills a 256-byte buffer and returns the byte count, which is used to trim the
     * result: a count of 40 gives a 40-byte array. Zero, a negative code or any exception gives
     * null. A count above 256 also gives null, because the copy then throws. The track index is
     * not range-checked here.
     */
    @Override
    public byte[] getTrackData(int nTrackIndex) {
        try {
            final int  MAX_TRACK_LENGTH  = 256;
            byte[] buffer = new byte[MAX_TRACK_LENGTH];

            int nret = 0;

            if (mType == TYPE_MAGSTRIPECARDREADER) {
                nret = mIMStripeCardReader.get_track_data(nTrackIndex,buffer);
            } else {
                nret = mIExternalCardReader.get_track_data(nTrackIndex,buffer);
            }

            if (nret <= 0 ) {
                return null;
            }

            byte[] data = new byte[nret];
            System.arraycopy(buffer, 0, data, 0, nret);

            return data;

        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Only RemoteException is caught; other runtime exceptions reach the caller.
     */
    @Override
    public int waitForCard(int nWaitMs)  {
        try {

            if (mType == TYPE_MAGSTRIPECARDREADER) {
                return  mIMStripeCardReader.waitForCard(nWaitMs);
            } else {
                return  mIExternalCardReader.waitForCard(nWaitMs);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * True only for 0, 1 or 2; for example 3 or -1 give false.
     */
    private boolean isIndexInCorrectRange(int nTrackIndex)
    {
        return nTrackIndex >= 0 && nTrackIndex <= 2;
    }

    public int getTrackDataLength(int nTrackIndex)
    {
        // An out-of-range index returns -1 without a remote call, the same value a remote failure
        // yields.
        if ( !isIndexInCorrectRange(nTrackIndex) )
            return -1;

        try {

            if (mType == TYPE_MAGSTRIPECARDREADER) {
                return  mIMStripeCardReader.get_track_data_length(nTrackIndex);
            } else {
                return  mIExternalCardReader.get_track_data_length(nTrackIndex);
            }

        } catch (Exception e) {
            Log.e(TAG,"close failed " + e.getMessage());
            return -1;
        }
    }

    /**
     * Same range check and -1 handling as getTrackDataLength; in range, the service's error code
     * for that track is returned unchanged.
     */
    public int getTrackError(int nTrackIndex) {
        if (!isIndexInCorrectRange(nTrackIndex)) {
            return -1;
        }
        try {
            if (mType == TYPE_MAGSTRIPECARDREADER) {
                return mIMStripeCardReader.get_track_error(nTrackIndex);
            } else {
                return mIExternalCardReader.get_track_error(nTrackIndex);
            }
        } catch (Exception e) {
            Log.e(TAG,"close failed " + e.getMessage());
            return -1;
        }
    }

    @Override
    public int getStatus() {
        synchronized (this) {
            return mStatus;
        }
    }

    @Override
    public void setCheckLrc(int isCheckLrc) {
        try {
            if (mType == TYPE_MAGSTRIPECARDREADER) {
                mIMStripeCardReader.set_check_lrc(isCheckLrc);
            } else {
                mIExternalCardReader.set_check_lrc(isCheckLrc);
            }
        } catch (Exception e) {
            // A failure is only logged, so the caller cannot tell whether the setting took effect.
            Log.e(TAG,"setCheckLrc failed " + e.getMessage());
        }
    }

    @Override
    public void cancle() {
        try {
            if (mType == TYPE_MAGSTRIPECARDREADER) {
                mIMStripeCardReader.cancel();
            } else {
                mIExternalCardReader.cancel();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when neither binder is bound, and the listener is then never called. Otherwise
     * a stub is registered with the selected reader. Each result it receives is posted to the
     * main-thread handler before listener.onNotify runs. A RemoteException from registering
     * reaches the listener as -1, also on the main thread.
     */
    @Override
    public void listenForCard(int nWaitMs, MagneticStripeCardListener listener) {

        if (mIMStripeCardReader != null || mIExternalCardReader != null) {
            try {

                if (mType == TYPE_MAGSTRIPECARDREADER) {
                    mIMStripeCardReader.listenForCard(nWaitMs, new IOnMagneticStripeListener.Stub() {

                        @Override
                        public void onNotify(final int result) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    listener.onNotify(result);
                                }
                            });
                        }
                    });
                } else {
                    mIExternalCardReader.listenForCard(nWaitMs, new IOnMagneticStripeListener.Stub() {

                        @Override
                        public void onNotify(final int result) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    listener.onNotify(result);
                                }
                            });
                        }
                    });
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onNotify(-1);
                    }
                });
            }
        }
    }

    /**
     * Takes card-present notices straight from the built-in reader or through the adapter made in
     * open, records them in hasCard and always answers 0.
     */
    private class MagStripeCardReaderListener extends IMagStripeCardReaderListener.Stub {

        @Override
        public int magStripeCardNotify() throws RemoteException {
            Log.e(TAG, "magStripeCardNotify");
            hasCard = true;
            return 0;
        }

    }

}

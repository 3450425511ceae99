/*
 * Stand-in for the terminal's external magnetic stripe card reader (IExternalCardReader, device type 14) of the device
 * service: the same reader as the built-in one's stand-in, reached through its own interface. A test swipes its tracks.
 */
package com.calsadex.sdk.device.server;

import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IExternalCardReader;
import com.calsadex.sdk.device.aidl.IExternalCardReaderListener;
import com.calsadex.sdk.device.aidl.IOnMagneticStripeListener;

public class ExternalCardReaderStandIn extends IExternalCardReader.Stub {
    private final MagStripeCardReaderStandIn reader = new MagStripeCardReaderStandIn();

    /** As MagStripeCardReaderStandIn.swipe. */
    public void swipe(int badTrack, String track1, String track2, String track3) {
        reader.swipe(badTrack, track1, track2, track3);
    }

    @Override
    public int open(IExternalCardReaderListener listener) {
        return reader.open(listener::externalCardNotify);
    }

    @Override
    public int close() {
        return reader.close();
    }

    @Override
    public int get_track_data(int trackIndex, byte[] data) {
        return reader.get_track_data(trackIndex, data);
    }

    @Override
    public int waitForCard(int waitMs) throws RemoteException {
        return reader.waitForCard(waitMs);
    }

    @Override
    public int get_track_data_length(int trackIndex) {
        return reader.get_track_data_length(trackIndex);
    }

    @Override
    public int get_track_error(int trackIndex) {
        return reader.get_track_error(trackIndex);
    }

    @Override
    public void set_check_lrc(int checkLrc) {
        reader.set_check_lrc(checkLrc);
    }

    @Override
    public void cancel() {
        reader.cancel();
    }

    @Override
    public void listenForCard(int waitMs, IOnMagneticStripeListener listener) throws RemoteException {
        reader.listenForCard(waitMs, listener);
    }
}

/*
 * Stand-in for the terminal's built-in magnetic stripe card reader (IMagneticStripeCardReader, device type 1) of the
 * device service; the external reader's stand-in works through it too. A test swipes a card's tracks (swipe), one of
 * which can be read with an LRC error; the reader gives them until the next swipe or close.
 */
package com.calsadex.sdk.device.server;

import static com.calsadex.sdk.device.server.DeviceInput.NOT_OPEN;
import static com.calsadex.sdk.device.server.DeviceInput.OK;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IMagStripeCardReaderListener;
import com.calsadex.sdk.device.aidl.IMagneticStripeCardReader;
import com.calsadex.sdk.device.aidl.IOnMagneticStripeListener;

public class MagStripeCardReaderStandIn extends IMagneticStripeCardReader.Stub {
    /** get_track_error (and get_track_data) of a track whose LRC does not match, while the LRC is checked. */
    public static final int LRC_ERROR = -1;
    /** Set when the service's process has died: listening then fails as a call to a dead binder does. */
    public boolean died;

    interface Swiped {
        void notifySwipe() throws RemoteException;
    }

    private static class Swipe {
        final String[] tracks;
        final int badTrack;

        Swipe(String[] tracks, int badTrack) {
            this.tracks = tracks;
            this.badTrack = badTrack;
        }
    }

    private final DeviceInput<Swipe> swipes = new DeviceInput<>();
    private Swiped client;
    private Swipe card;
    private boolean checkLrc = true;

    /** A card swiped: its tracks 1 to 3 (null: empty); track index badTrack (0-2, -1 none) has a wrong LRC. */
    public void swipe(int badTrack, String track1, String track2, String track3) {
        swipes.give(new Swipe(new String[]{track1, track2, track3}, badTrack));
    }

    @Override
    public int open(IMagStripeCardReaderListener listener) {
        return open(listener::magStripeCardNotify);
    }

    int open(Swiped client) {
        this.client = client;
        swipes.open();
        return OK;
    }

    @Override
    public int close() {
        swipes.close();
        card = null;
        return OK;
    }

    @Override
    public void cancel() {
        swipes.cancel();
    }

    @Override
    public void set_check_lrc(int checkLrc) {
        this.checkLrc = checkLrc != 0;
    }

    @Override
    public int waitForCard(int waitMs) throws RemoteException {
        return swiped(swipes.isOpen() ? swipes.await(waitMs) : NOT_OPEN);
    }

    @Override
    public void listenForCard(int waitMs, IOnMagneticStripeListener listener) throws RemoteException {
        if (died) {
            throw new DeadObjectException();
        }
        if (swipes.isOpen()) {
            swipes.listen(waitMs, code -> listener.onNotify(swiped(code)));
        } else {
            listener.onNotify(NOT_OPEN);
        }
    }

    /** Takes the swipe waited for (when the wait ended with one) and tells the client opened with it. */
    private int swiped(int code) throws RemoteException {
        if (code == OK) {
            card = swipes.poll();
            client.notifySwipe();
        }
        return code;
    }

    @Override
    public int get_track_error(int trackIndex) {
        return card != null && checkLrc && card.badTrack == trackIndex ? LRC_ERROR : OK;
    }

    @Override
    public int get_track_data_length(int trackIndex) {
        String track = track(trackIndex);
        return track == null ? 0 : track.length();
    }

    @Override
    public int get_track_data(int trackIndex, byte[] data) {
        String track = track(trackIndex);
        if (get_track_error(trackIndex) != OK || track == null) {
            return track == null ? 0 : LRC_ERROR;
        }
        byte[] bytes = track.getBytes();
        int n = Math.min(bytes.length, data.length);
        System.arraycopy(bytes, 0, data, 0, n);
        return n;
    }

    private String track(int trackIndex) {
        return card == null || trackIndex < 0 || trackIndex > 2 ? null : card.tracks[trackIndex];
    }
}

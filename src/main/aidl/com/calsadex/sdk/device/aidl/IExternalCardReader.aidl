package com.calsadex.sdk.device.aidl;

import com.calsadex.sdk.device.aidl.IExternalCardReaderListener;
import com.calsadex.sdk.device.aidl.IOnMagneticStripeListener;

interface IExternalCardReader {
    int open(IExternalCardReaderListener listener);
    int close();
    int get_track_data(int trackIndex, out byte[] data);
    int waitForCard(int waitMs);
    int get_track_data_length(int trackIndex);
    int get_track_error(int trackIndex);
    void set_check_lrc(int checkLrc);
    void cancel();
    void listenForCard(int waitMs, IOnMagneticStripeListener listener);
}

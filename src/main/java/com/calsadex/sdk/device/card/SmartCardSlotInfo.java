package com.calsadex.sdk.device.card;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Slot settings passed to and filled by the smart card service. No field is read or set by the
 * callers, so it carries nothing across the binder.
 */
public class SmartCardSlotInfo implements Parcelable {

    /**
     * CREATOR builds a blank instance, then fills it through readFromParcel.
     */
    public static final Creator<SmartCardSlotInfo> CREATOR = new Creator<SmartCardSlotInfo>() {
        @Override
        public SmartCardSlotInfo createFromParcel(Parcel in) {
            SmartCardSlotInfo info = new SmartCardSlotInfo();
            info.readFromParcel(in);
            return info;
        }

        @Override
        public SmartCardSlotInfo[] newArray(int size) {
            return new SmartCardSlotInfo[size];
        }
    };

    public SmartCardSlotInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing; any field added must be written here and read back in readFromParcel in the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Must read exactly what writeToParcel wrote, in the same order.
     */
    public void readFromParcel(Parcel in) {
    }
}

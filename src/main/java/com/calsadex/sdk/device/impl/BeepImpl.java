/*
 * Forwards beep and adapter-status requests to a beep service binder found by the inherited device
 * type, and maps a RemoteException to -1.
 */
package com.calsadex.sdk.device.impl;

import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IBeepWrapper;
import com.calsadex.sdk.device.beep.Beep;

public class BeepImpl extends Beep {

    private IBeepWrapper beep;

    public BeepImpl(DeviceManagerImpl holder) {
        beep = IBeepWrapper.Stub.asInterface(holder.getDeviceBinderByType(mType));
    }

    @Override
    public boolean beep(int ms) {
        int result = -1;
        try {
            result = beep.beep(ms);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Any non-negative service code counts as success, and a RemoteException leaves -1, which
        // returns false.
        return result >= 0;
    }

    @Override
    public int getAdapterStatus() {
        int result = -1;
        try {
            result = beep.get_adapter_status();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
}

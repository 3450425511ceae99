package com.calsadex.sdk.device.aidl;

interface IX86Listener {
    void onGetStatus(int status, int upsStatus, int retCode, int retCode2);
}

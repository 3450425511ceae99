package com.calsadex.sdk.device.aidl;

interface IFingerPrintListener {
    void OnFingerPrintCallback(int guiState, int progress, String info);
}

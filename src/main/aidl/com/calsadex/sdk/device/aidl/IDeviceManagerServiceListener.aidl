package com.calsadex.sdk.device.aidl;

interface IDeviceManagerServiceListener {
    void notifyFromServer();
}

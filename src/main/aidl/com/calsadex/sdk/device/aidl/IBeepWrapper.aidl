package com.calsadex.sdk.device.aidl;

interface IBeepWrapper {
    int beep(int ms);
    int get_adapter_status();
}

package com.calsadex.sdk.device.aidl;

interface IOnMagneticStripeListener {
    void onNotify(int result);
}

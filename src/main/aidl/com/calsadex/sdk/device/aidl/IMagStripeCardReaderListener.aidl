package com.calsadex.sdk.device.aidl;

interface IMagStripeCardReaderListener {
    int magStripeCardNotify();
}

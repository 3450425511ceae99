package com.calsadex.sdk.device.card;

parcelable SmartCardSlotInfo;

package com.lanmedor.sdk.sepehr.rahyab.api;

/** How a purchase is paid; its value is sent to the host app as the int extra "purchaseType". */
public enum PurchaseType {
    /**
     * The constructor value 1, not the ordinal 0, is what the host app receives.
     */
    NORMAL_CARD(1);

    public final int value;

    PurchaseType(int value) {
        this.value = value;
    }
}

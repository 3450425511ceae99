package com.lanmedor.sdk.mehrana.rahyab.api;

/** What a transaction inquiry looks up; its value is sent to the host app as the int extra "txnInquiryType". */
public enum TxnInquiryType {
    BY_INVOICE_NUMBER(1);

    /**
     * Sent as the int extra, so changing a value changes what the host app looks up.
     */
    public final int value;

    TxnInquiryType(int value) {
        this.value = value;
    }
}

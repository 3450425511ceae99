/*
 * Delivers the terminal app's purchase result broadcasts to the callback that SDKManager.purchase
 * stored. purchase sets both static fields before launching the payment activity. onReceive reads
 * the known extras, defaulting to empty strings and errorCode 0. It then matches the action
 * against packageName plus an event suffix to pick one of four callback methods.
 */
package com.lanmedor.sdk.sep.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallbackReceiver extends BroadcastReceiver {
    /**
     * Prefix of the expected action names; set together with paymentCallback in
     * SDKManager.purchase.
     */
    static String packageName;
    /**
     * Package-private so SDKManager can set it; replaced by each purchase call and not reset after
     * a result.
     */
    static PaymentCallback paymentCallback;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults for extras the broadcast leaves out; the callback then gets an empty string
        // instead of null.
        String terminalNo = "";
        String merchantId = "";
        String posSerial = "";
        String ref = "";
        String maskedPan = "";
        String hashPan = "";
        String txnDate = "";
        String txnTime = "";
        String reserveNumber = "";
        String traceNumber = "";
        String rrn = "";
        String amount = "";
        // Stays 0 when the broadcast carries no errorCode extra.
        int errorCode = 0;
        String errorDescription = "";

        if (intent.hasExtra("terminalNo")) {
            terminalNo = intent.getExtras().getString("terminalNo", "");
        }
        if (intent.hasExtra("merchantId")) {
            merchantId = intent.getExtras().getString("merchantId", "");
        }
        if (intent.hasExtra("posSerial")) {
            posSerial = intent.getExtras().getString("posSerial", "");
        }
        if (intent.hasExtra("ref")) {
            ref = intent.getExtras().getString("ref", "");
        }
        if (intent.hasExtra("maskedPan")) {
            maskedPan = intent.getExtras().getString("maskedPan", "");
        }
        if (intent.hasExtra("txnDate")) {
            txnDate = intent.getExtras().getString("txnDate", "");
        }
        if (intent.hasExtra("txnTime")) {
            txnTime = intent.getExtras().getString("txnTime", "");
        }
        if (intent.hasExtra("reserveNumber")) {
            reserveNumber = intent.getExtras().getString("reserveNumber", "");
        }
        if (intent.hasExtra("traceNumber")) {
            traceNumber = intent.getExtras().getString("traceNumber", "");
        }
        if (intent.hasExtra("rrn")) {
            rrn = intent.getExtras().getString("rrn", "");
        }
        if (intent.hasExtra("amount")) {
            amount = intent.getExtras().getString("amount", "");
        }
        if (intent.hasExtra("errorCode")) {
            errorCode = intent.getExtras().getInt("errorCode", 0);
        }
        if (intent.hasExtra("errorDescription")) {
            errorDescription = intent.getExtras().getString("errorDescription", "");
        }
        // The extra key is "panHash"; it is passed on as the last argument of each callback that
        // takes a PAN hash.
        if (intent.hasExtra("panHash")) {
            hashPan = intent.getExtras().getString("panHash", "");
        }

        // Without a stored callback the broadcast is dropped; this also covers the time before
        // purchase sets packageName.
        if (paymentCallback != null) {
            // The branches are tried in order and at most one runs; an action with another suffix
            // reaches no callback.
            if (intent.getAction().equals(packageName + ".onPaymentSucceed")) {
                paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, hashPan);
            } else if (intent.getAction().equals(packageName + ".onPaymentInitializationFailed")) {
                paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, hashPan);
            } else if (intent.getAction().equals(packageName + ".onPaymentFailed")) {
                paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, hashPan);
            } else if (intent.getAction().equals(packageName + ".onPaymentCancelled")) {
                paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, hashPan);
            }
        }
    }
}

/*
 * Each public call first records its callback through CallbackReceiver.expect, which clears the
 * other three slots. It then builds the intent with request and launches it with start. If the
 * launch throws, that call's own initialization-failure method fires at once with code 404. When
 * the host app's broadcast arrives, onReceive strips the package prefix from the action and
 * dispatches to the first non-null callback slot. Only the most recent request's callback
 * therefore receives results.
 */
package com.lanmedor.sdk.irankish.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanmedor.sdk.hybrid.util.Tools;

/**
 * Starts the IKC host app's activity for a transaction; the host app answers with a broadcast
 * "com.lanmedor.sdk.irankish.rahyab.on..." that CallbackReceiver hands to the callback of the last call.
 */
public class SDKManager {

    // The "txnType" extra of each call, as the sibling sepIkcc package numbers them
    private static final int TXN_TYPE_PURCHASE = 1, TXN_TYPE_BALANCE = 2, TXN_TYPE_BILL = 3, TXN_TYPE_CHARGE = 4, TXN_TYPE_MERCHANT_INFO = 6;
    /**
     * Sent as externalAppPackageName and also the prefix onReceive requires of every action; an
     * action that doesn't start with it plus a dot is dropped.
     */
    private static final String sdkPackageName = "com.lanmedor.sdk.irankish.rahyab";
    /**
     * The launched activity is this package name plus ".activities.PspHelperActivity".
     */
    private static final String hostPackageName = "com.lanmedor.rahpos.irankish";
    /**
     * Sent with code 404 whenever start returns false.
     */
    private static final String NO_HOST_APP = "دسترسی به اپ اصلی پایانه میسر نیست.";

    public static void purchase(Context context, String invoiceNumber, String amount, String merchantIndex, String adMessage, String displayMessage, PaymentCallback callback) {
        // The callback is set before the launch, so it is already in place whenever the host app's
        // broadcast comes.
        CallbackReceiver.expect(callback, null, null, null);
        Intent intent = request(TXN_TYPE_PURCHASE, amount, invoiceNumber, adMessage, displayMessage).putExtra("merchantIndex", merchantIndex);
        // Here the invoice number comes back as the reserve number, with an empty masked PAN and
        // hash.
        if (!start(context, intent)) callback.onPaymentInitializationFailed(404, NO_HOST_APP, invoiceNumber, "", "");
    }

    public static void balanceInquiry(Context context, String invoiceNumber, String adMessage, String displayMessage, BalanceInquiryCallback callback) {
        CallbackReceiver.expect(null, callback, null, null);
        // The amount extra carries the fixed marker "cpsdk_balance" instead of a sum.
        if (!start(context, request(TXN_TYPE_BALANCE, "cpsdk_balance", invoiceNumber, adMessage, displayMessage))) {
            callback.onBalanceInquiryInitializationFailed(404, NO_HOST_APP);
        }
    }

    /** Pays a bill whose ids have valid check digits; the amount is the one the payment id carries. */
    public static void payBill(Context context, String billId, String paymentId, String merchantIndex, String adMessage, String displayMessage, BillCallback callback) {
        CallbackReceiver.expect(null, null, callback, null);
        // Strips leading zeros but keeps one when the id is all zeros: "0001234567" becomes
        // "1234567", and "000" becomes "0".
        String fixedPaymentId = paymentId.replaceFirst("^0+(?!$)", "");
        // Ids under six characters, an empty bill id, or any failed check-digit rule end the call
        // with code 504, and nothing is launched.
        if (TextUtils.isEmpty(billId) || billId.length() < 6 || fixedPaymentId.length() < 6 || !Tools.checkBillID(billId)
                || !Tools.checkPaymentID(fixedPaymentId) || !Tools.checkBillIDAndPaymentID(billId, fixedPaymentId)) {
            callback.onPaymentInitializationFailed(504, "شناسه قبض و شناسه پرداخت معتبر نیست.", billId, fixedPaymentId, "", "");
            return;
        }
        // The payment id's last five digits are the year, period and two check digits; before them is the amount in thousands
        String amount = fixedPaymentId.substring(0, fixedPaymentId.length() - 5) + "000";
        // For example, a payment id of "12345" followed by five more digits gives amount
        // "12345000". The stripped payment id goes out as the reserve number, and the bill id goes
        // out as its own extra.
        Intent intent = request(TXN_TYPE_BILL, amount, fixedPaymentId, adMessage, displayMessage)
                .putExtra("merchantIndex", merchantIndex).putExtra("billId", billId);
        if (!start(context, intent)) callback.onPaymentInitializationFailed(404, NO_HOST_APP, billId, fixedPaymentId, "", "");
    }

    public static void merchantInfoInquiry(Context context, MerchantInfoInquiryCallback callback) {
        CallbackReceiver.expect(null, null, null, callback);
        // Sends the marker "cpsdk_merchant_info" as the amount, with no reserve number or
        // messages.
        if (!start(context, request(TXN_TYPE_MERCHANT_INFO, "cpsdk_merchant_info", null, null, null))) {
            callback.onMerchantInfoInquiryInitializationFailed(404, NO_HOST_APP);
        }
    }

    public static void charge(Context context, PaymentCallback callback) {
        CallbackReceiver.expect(callback, null, null, null);
        // A charge sends no amount, invoice or messages. It shares the payment slot, so its result
        // arrives through the paymentCallback branch.
        if (!start(context, request(TXN_TYPE_CHARGE, null, null, null, null))) {
            callback.onPaymentInitializationFailed(404, NO_HOST_APP, "", "", "");
        }
    }

    /**
     * Null arguments leave their extra out rather than sending null; txnType and the SDK package
     * are always set.
     */
    private static Intent request(int txnType, String amount, String reserveNumber, String adMessage, String displayMessage) {
        Intent intent = new Intent().setComponent(new ComponentName(hostPackageName, hostPackageName + ".activities.PspHelperActivity"));
        intent.putExtra("txnType", txnType).putExtra("externalAppPackageName", sdkPackageName);
        if (amount != null) intent.putExtra("externalPurchaseAmount", amount);
        if (reserveNumber != null) intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        if (adMessage != null) intent.putExtra("adMessage", adMessage);
        if (displayMessage != null) intent.putExtra("displayMessage", displayMessage);
        return intent;
    }

    /**
     * Any exception from startActivity becomes false after its stack trace is printed, such as the
     * one thrown when the host activity can't be found.
     */
    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Hands the host app's result to the callback of the last call (the only one set). */
    public static class CallbackReceiver extends BroadcastReceiver {

        /**
         * Static so that a receiver instance made for each broadcast sees the slots expect set.
         * Each public call leaves only its own slot pointing at its argument. Slots are not
         * cleared after a dispatch.
         */
        protected static PaymentCallback paymentCallback;
        protected static BalanceInquiryCallback balanceInquiryCallback;
        protected static BillCallback billCallback;
        protected static MerchantInfoInquiryCallback merchantInfoInquiryCallback;

        static void expect(PaymentCallback payment, BalanceInquiryCallback balance, BillCallback bill, MerchantInfoInquiryCallback merchantInfo) {
            paymentCallback = payment;
            balanceInquiryCallback = balance;
            billCallback = bill;
            merchantInfoInquiryCallback = merchantInfo;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf turns a null action into "null", which fails the prefix test.
            String action = String.valueOf(intent.getAction());
            if (!action.startsWith(sdkPackageName + ".")) return;
            // For example, action "com.lanmedor.sdk.irankish.rahyab.onPaymentSucceed" yields
            // "onPaymentSucceed".
            String result = action.substring(sdkPackageName.length() + 1);
            // With no extras, an empty bundle is used, so every lookup below falls back to 0 or an
            // empty string.
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            int errorCode = extras.getInt("errorCode", 0);
            String error = extras.getString("errorDescription", "");
            String terminalNo = extras.getString("terminalNo", ""), merchantId = extras.getString("merchantId", "");
            String posSerial = extras.getString("posSerial", ""), reserveNumber = extras.getString("reserveNumber", "");
            String trace = extras.getString("traceNumber", ""), rrn = extras.getString("rrn", ""), ref = extras.getString("ref", "");
            String amount = extras.getString("amount", ""), date = extras.getString("txnDate", ""), time = extras.getString("txnTime", "");
            String pan = extras.getString("maskedPan", ""), panHash = extras.getString("panHash", ""), billId = extras.getString("billId", "");

            // The chain picks the first non-null slot in this order. A result name that no case
            // lists is ignored.
            if (paymentCallback != null) {
                switch (result) {
                    case "onPaymentSucceed": paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, trace, rrn, ref, amount, date, time, pan, panHash); break;
                    case "onPaymentInitializationFailed": paymentCallback.onPaymentInitializationFailed(errorCode, error, reserveNumber, pan, panHash); break;
                    case "onPaymentFailed": paymentCallback.onPaymentFailed(errorCode, error, terminalNo, merchantId, posSerial, reserveNumber, trace, rrn, ref, amount, date, time, pan, panHash); break;
                    case "onPaymentCancelled": paymentCallback.onPaymentCancelled(reserveNumber, pan, panHash); break;
                }
            } else if (balanceInquiryCallback != null) {
                switch (result) {
                    // Balance results reuse the onPayment action names and are mapped to the
                    // balance methods; amount and panHash are not forwarded.
                    case "onPaymentSucceed": balanceInquiryCallback.onBalanceInquirySucceed(terminalNo, merchantId, posSerial, reserveNumber, trace, rrn, ref, date, time, pan); break;
                    case "onPaymentInitializationFailed": balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCode, error); break;
                    case "onPaymentFailed": balanceInquiryCallback.onBalanceInquiryFailed(errorCode, error, terminalNo, merchantId, posSerial, reserveNumber, trace, rrn, ref, date, time, pan); break;
                    case "onPaymentCancelled": balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, pan); break;
                }
            } else if (billCallback != null) {
                switch (result) {
                    case "onPaymentSucceed": billCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, billId, reserveNumber, trace, rrn, ref, amount, date, time, pan, panHash); break;
                    // Unlike the other branches, a bill's initialization failure reads status and
                    // status_desc instead of errorCode and errorDescription.
                    case "onPaymentInitializationFailed": billCallback.onPaymentInitializationFailed(extras.getInt("status", 0), extras.getString("status_desc", ""), billId, reserveNumber, pan, panHash); break;
                    case "onPaymentFailed": billCallback.onPaymentFailed(errorCode, error, terminalNo, merchantId, posSerial, billId, reserveNumber, trace, rrn, ref, amount, date, time, pan, panHash); break;
                    case "onPaymentCancelled": billCallback.onPaymentCancelled(billId, reserveNumber, pan, panHash); break;
                }
            } else if (merchantInfoInquiryCallback != null) {
                switch (result) {
                    // Merchant info has its own action names and also forwards the terminalNo2 and
                    // merchantId2 extras.
                    case "onMerchantInfoInquirySucceed": merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(extras.getString("merchantNameFa", ""), extras.getString("merchantNameEn", ""),
                            terminalNo, merchantId, extras.getString("terminalNo2", ""), extras.getString("merchantId2", ""), posSerial, extras.getString("teleNo", ""),
                            extras.getString("accountStatus", ""), extras.getString("paymentStatusId", ""), extras.getString("appVersion", "")); break;
                    case "onMerchantInfoInquiryInitializationFailed": merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(errorCode, error); break;
                    case "onMerchantInfoInquiryFailed": merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCode, error); break;
                }
            }
        }
    }
}

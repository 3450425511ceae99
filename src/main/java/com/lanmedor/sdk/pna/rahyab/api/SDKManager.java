/*
 * Lets an app ask a separate terminal app, through explicit Intents, for a purchase, a payment
 * verify, a balance inquiry or a merchant info inquiry, and get the results back through
 * callbacks. Each public method of SDKManager first stores its callback in one static slot of
 * CallbackReceiver and clears the other four, then starts the terminal activity with extras that
 * describe the request. Results come back as broadcasts to CallbackReceiver.onReceive. It reads
 * the extras, takes the first non-null slot, clears that slot and picks the callback method from
 * the intent action. A request must be started before its result broadcast arrives, because a
 * broadcast that finds no slot set calls nothing.
 */
package com.lanmedor.sdk.pna.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanmedor.sdk.hybrid.api.SwipeCardCallback;

import java.util.Objects;

/**
 * All the members are static, so no instance is needed. The only state between a request and its
 * result is the set of static callback slots in CallbackReceiver.
 */
public class SDKManager {


    /**
     * This value goes to the terminal app as "externalAppPackageName", and it is also the prefix
     * of every action that onReceive compares against, such as sdkPackageName +
     * ".onPaymentSucceed". Changing it affects both the request and the matching of replies.
     */
    private static final String sdkPackageName = "com.lanmedor.sdk.rahpos.rahyab";

    private static final String TAG = "____novinpay_SDKManager";

    /**
     * These values travel as the int extra "txnType", so they must match what the terminal app
     * expects for each kind of request.
     */
    private static final int TXN_TYPE_PURCHASE = 1;
    private static final int TXN_TYPE_BALANCE = 2;
    private static final int TXN_TYPE_BILL = 3;
    private static final int TXN_TYPE_CHARGE = 4;
    private static final int TXN_TYPE_MULTIPLEXING = 5;
    private static final int TXN_TYPE_MERCHANT_INFO = 6;
    private static final int TXN_TYPE_SWIPE_CARD = 7;
    private static final int TXN_TYPE_VERIFY_PURCHASE = 8;

    /**
     * Starts the card payment activity of the terminal app for a purchase.
     *
     * @param context           used to start the activity
     * @param reserveNumber     the reserve number of the caller's payment
     * @param amount            the payment amount as a string
     * @param has3rdPartyVerify whether a further process (such as a verify) follows this payment
     * @param paymentCallback   the callback that receives the purchase results
     */
    public static void purchase(Context context, String reserveNumber, String amount, boolean has3rdPartyVerify, PaymentCallback paymentCallback) {
        Log.d(TAG, "purchase: ");

        // The slot is set before startActivity so that a result broadcast finds it. Clearing the
        // other slots matters because onReceive serves only the first non-null slot in its
        // if-chain.
        CallbackReceiver.paymentCallback = paymentCallback;
        CallbackReceiver.swipeCardCallback = null;
        CallbackReceiver.merchantInfoInquiryCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        CallbackReceiver.verifyPaymentCallback = null;

        Intent intent = new Intent();
        // The same target package and activity class are written out in each request method, so a
        // change to the target must be made in all four.
        String componentPackageName = "com.lanmedor.novinpay";
        String componentClassName = componentPackageName + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(componentPackageName, componentClassName));

        intent.putExtra("externalPurchaseAmount", amount);
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        intent.putExtra("externalAppPackageName", sdkPackageName);
        intent.putExtra("has3rdPartyVerify", has3rdPartyVerify);
        intent.putExtra("txnType", TXN_TYPE_PURCHASE);

        // If the terminal app can't be started, for example when startActivity throws
        // ActivityNotFoundException, the failure is reported right away through the callback with
        // code 404 and a fixed message. The masked PAN and PAN hash are empty strings in that
        // case.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            paymentCallback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.", reserveNumber, "", "");
        }
    }

    /**
     * Starts the card payment activity of the terminal app to verify a payment.
     *
     * @param context    used to start the activity
     * @param traceNumber       the trace number of the caller's payment
     * @param verifyPaymentCallback      the callback that receives the verify payment results
     */
    public static void verifyPayment(Context context, String reserveNumber, String traceNumber,boolean isSuccessVerify, VerifyPaymentCallback verifyPaymentCallback) {
        Log.d(TAG, "verifyPayment: ");

        // Same slot handling as purchase, except that only the verify slot stays set, so onReceive
        // sends the next result to the verify branch.
        CallbackReceiver.verifyPaymentCallback = verifyPaymentCallback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.merchantInfoInquiryCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        CallbackReceiver.swipeCardCallback = null;

        Intent intent = new Intent();
        String componentPackageName = "com.lanmedor.novinpay";
        String componentClassName = componentPackageName + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(componentPackageName, componentClassName));

        // Unlike purchase, no amount is sent. The request is identified by the trace number and
        // the reserve number, and isSuccessVerify is passed through as a boolean.
        intent.putExtra("traceNumber", traceNumber);
        intent.putExtra("isSuccessVerify", isSuccessVerify);
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        intent.putExtra("externalAppPackageName", sdkPackageName);
        intent.putExtra("txnType", TXN_TYPE_VERIFY_PURCHASE);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to start is reported through onApproveInitializationFailed, with empty
            // strings for the card fields.
            verifyPaymentCallback.onApproveInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.", reserveNumber, "", "");
        }
    }

    /**
     * Starts the card payment activity of the terminal app for a balance inquiry.
     *
     * @param context                 used to start the activity
     * @param reserveNumber                   the reserve number of the inquiry
     * @param balanceInquiryCallback the callback that receives the balance inquiry results
     */
    public static void balanceInquiry(Context context, String reserveNumber, BalanceInquiryCallback balanceInquiryCallback) {
        Log.d(TAG, "balanceInquiry: ");

        CallbackReceiver.balanceInquiryCallback = balanceInquiryCallback;
        CallbackReceiver.verifyPaymentCallback = null;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.merchantInfoInquiryCallback = null;
        CallbackReceiver.swipeCardCallback = null;

        Intent intent = new Intent();
        String componentPackageName = "com.lanmedor.novinpay";
        String componentClassName = componentPackageName + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(componentPackageName, componentClassName));

        // A fixed marker string takes the place of a real amount in the amount extra, and txnType
        // also marks the request as a balance inquiry.
        intent.putExtra("externalPurchaseAmount", "cpsdk_balance");
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);

        intent.putExtra("externalAppPackageName", sdkPackageName);
        intent.putExtra("txnType", TXN_TYPE_BALANCE);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // This failure callback takes only the code and the message. Unlike purchase and
            // verify, the reserve number isn't passed back.
            balanceInquiryCallback.onBalanceInquiryInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.");
        }
    }

    /**
     * Starts the card payment activity of the terminal app for a merchant info inquiry.
     *
     * @param context                      used to start the activity
     * @param merchantInfoInquiryCallback the callback that receives the merchant information inquiry results
     */
    public static void merchantInfoInquiry(Context context, MerchantInfoInquiryCallback merchantInfoInquiryCallback) {
        Log.d(TAG, "merchantInfoInquiry: ");

        CallbackReceiver.merchantInfoInquiryCallback = merchantInfoInquiryCallback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        CallbackReceiver.verifyPaymentCallback = null;
        CallbackReceiver.swipeCardCallback = null;

        Intent intent = new Intent();

        String componentPackageName = "com.lanmedor.novinpay";
        String componentClassName = componentPackageName + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(componentPackageName, componentClassName));


        // No reserve number is sent for this request. The amount extra carries a fixed marker, and
        // txnType marks it as a merchant info inquiry.
        intent.putExtra("externalPurchaseAmount", "cpsdk_merchant_info");
        intent.putExtra("externalAppPackageName", sdkPackageName);
        intent.putExtra("txnType", TXN_TYPE_MERCHANT_INFO);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.");
        }
    }

    /**
     * The callback fields are static so they stay alive between the SDKManager call that sets them
     * and whichever receiver instance gets the result broadcast.
     */
    public static class CallbackReceiver extends BroadcastReceiver {

        /**
         * After any of the four SDKManager request methods runs, at most one of these slots is
         * non-null. onReceive sets a slot back to null when it serves it.
         */
        protected static PaymentCallback paymentCallback = null;
        protected static VerifyPaymentCallback verifyPaymentCallback = null;
        protected static BalanceInquiryCallback balanceInquiryCallback = null;
        protected static MerchantInfoInquiryCallback merchantInfoInquiryCallback = null;
        protected static SwipeCardCallback swipeCardCallback = null;

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("pna_CallbackReceiver", "onReceive: ");
            /////////////////////////////// Extras ///////////////////////////

            String terminalNo = "";
            String merchantId = "";
            String serialNumber = "";
            String ref = "";
            String maskedPAN = "";
            String panHash = "";
            String trxTime = "";
            String trxDate = "";
            String reserveNumber = "";
            String traceNumber = "";
            String rrn = "";
            String accountStatus = "";
            String paymentStatusId = "";
            String errorDescription = "";
            String appVersion = "";
            String amount = "";
            int errorCodeValue = 0;
            String merchantNameFa = "";
            String merchantNameEn = "";
            String teleNo = "";
            String terminalNo2 = "";
            String merchantId2 = "";

            // Each extra is read only when it is present, and getString with a "" default also
            // replaces a stored null. So every string passed to a callback is non-null, and a
            // missing errorCode arrives as 0.
            if (intent.hasExtra("terminalNo"))
                terminalNo = intent.getExtras().getString("terminalNo", "");
            if (intent.hasExtra("merchantId"))
                merchantId = intent.getExtras().getString("merchantId", "");
            // The extra key "posSerial" fills serialNumber, which the callbacks receive as the
            // serial number argument.
            if (intent.hasExtra("posSerial"))
                serialNumber = intent.getExtras().getString("posSerial", "");
            if (intent.hasExtra("ref"))
                ref = intent.getExtras().getString("ref", "");

            if (intent.hasExtra("maskedPan"))
                maskedPAN = intent.getExtras().getString("maskedPan", "");
            if (intent.hasExtra("panHash"))
                panHash = intent.getExtras().getString("panHash", "");

            // The keys "txnDate" and "txnTime" fill trxDate and trxTime. The callbacks take the
            // date before the time.
            if (intent.hasExtra("txnDate"))
                trxDate = intent.getExtras().getString("txnDate", "");
            if (intent.hasExtra("txnTime"))
                trxTime = intent.getExtras().getString("txnTime", "");

            if (intent.hasExtra("reserveNumber"))
                reserveNumber = intent.getExtras().getString("reserveNumber", "");
            if (intent.hasExtra("traceNumber"))
                traceNumber = intent.getExtras().getString("traceNumber", "");
            if (intent.hasExtra("rrn"))
                rrn = intent.getExtras().getString("rrn", "");

            if (intent.hasExtra("amount"))
                amount = intent.getExtras().getString("amount", "");

            // getInt returns the default 0 if "errorCode" was put as a type other than int, so
            // callbacks can then see 0 even though an error code was sent.
            if (intent.hasExtra("errorCode"))
                errorCodeValue = intent.getExtras().getInt("errorCode", 0);
            if (intent.hasExtra("errorDescription"))
                errorDescription = intent.getExtras().getString("errorDescription", "");

            // status extras are read but not passed on
            if (intent.hasExtra("status"))
                intent.getExtras().getInt("status", 0);
            if (intent.hasExtra("status_desc"))
                intent.getExtras().getString("status_desc", "");

            if (intent.hasExtra("merchantNameFa"))
                merchantNameFa = intent.getExtras().getString("merchantNameFa", "");
            if (intent.hasExtra("merchantNameEn"))
                merchantNameEn = intent.getExtras().getString("merchantNameEn", "");
            if (intent.hasExtra("terminalNo2"))
                terminalNo2 = intent.getExtras().getString("terminalNo2", "");
            if (intent.hasExtra("merchantId2"))
                merchantId2 = intent.getExtras().getString("merchantId2", "");
            if (intent.hasExtra("teleNo"))
                teleNo = intent.getExtras().getString("teleNo", "");
            if (intent.hasExtra("accountStatus"))
                accountStatus = intent.getExtras().getString("accountStatus", "");
            if (intent.hasExtra("paymentStatusId"))
                paymentStatusId = intent.getExtras().getString("paymentStatusId", "");
            if (intent.hasExtra("reference_token"))
                intent.getExtras().getString("reference_token", "");

            if (intent.hasExtra("appVersion"))
                appVersion = intent.getExtras().getString("appVersion", "");

            Log.d("pna_CallbackReceiver", "onReceive: " + intent.getAction());
            // Slots are checked in the order payment, verify, balance, merchant info, and only the
            // first non-null one is served. The slot is cleared before the action is matched. So
            // an action that matches no branch uses up the callback without calling it, and a
            // second broadcast for the same request finds the slot empty.
            if (paymentCallback != null) {
                // the callback takes this one result and is not kept after it
                PaymentCallback paymentCallback = CallbackReceiver.paymentCallback;
                CallbackReceiver.paymentCallback = null;
                Log.d("______CallbackReceiver", "paymentCallback: ");
                // Each action is sdkPackageName followed by a fixed suffix. Objects.equals handles
                // a broadcast with a null action, which simply matches no branch.
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentSucceed")) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, serialNumber, reserveNumber, traceNumber, rrn, ref, amount, trxDate, trxTime, maskedPAN, panHash);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentInitializationFailed")) {
                    // On an initialization failure, the reserve number and card fields come from
                    // the broadcast, not from the original request. Any of them that is missing
                    // arrives as "".
                    paymentCallback.onPaymentInitializationFailed(errorCodeValue, errorDescription, reserveNumber, maskedPAN, panHash);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentFailed")) {
                    // A failed payment still receives all the transaction fields along with the
                    // error code and description. This lets the caller match the failure to its
                    // reserve and trace numbers.
                    paymentCallback.onPaymentFailed(errorCodeValue, errorDescription, terminalNo, merchantId, serialNumber, reserveNumber, traceNumber, rrn, ref, amount, trxDate, trxTime, maskedPAN, panHash);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentCancelled")) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPAN, panHash);
                }
            } else if (verifyPaymentCallback != null) {
                // The verify branch follows the same pattern of taking and clearing the slot, but
                // it listens for the ".onApprove..." actions instead of the payment ones.
                VerifyPaymentCallback verifyPaymentCallback = CallbackReceiver.verifyPaymentCallback;
                CallbackReceiver.verifyPaymentCallback = null;
                Log.d("______CallbackReceiver", "verifyPaymentCallback: ");
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onApproveInitializationFailed")) {
                    verifyPaymentCallback.onApproveInitializationFailed(errorCodeValue, errorDescription, reserveNumber, maskedPAN, panHash);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onApproveSucceed")) {
                    verifyPaymentCallback.onApproveSucceed(terminalNo, merchantId, serialNumber, reserveNumber, traceNumber, rrn, ref, amount, trxDate, trxTime, maskedPAN, panHash);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onApproveFailed")) {
                    // A failed approve reports only the error and the three identifiers, not the
                    // terminal or card fields.
                    verifyPaymentCallback.onApproveFailed(errorCodeValue, errorDescription, reserveNumber, traceNumber, rrn);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onApproveCancelled")) {
                    verifyPaymentCallback.onApproveCancelled(reserveNumber);
                }
            } else if (balanceInquiryCallback != null) {
                BalanceInquiryCallback balanceInquiryCallback = CallbackReceiver.balanceInquiryCallback;
                CallbackReceiver.balanceInquiryCallback = null;
                Log.d("______CallbackReceiver", "balanceInquiryCallback: ");
                // Balance results use the same action names as purchase results. The balance
                // branch is chosen only because the balance slot is the one set, not because of
                // the action. The amount and PAN hash read above are not passed to these
                // callbacks.
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentSucceed")) {
                    balanceInquiryCallback.onBalanceInquirySucceed(terminalNo, merchantId, serialNumber, reserveNumber, traceNumber, rrn, ref, trxDate, trxTime, maskedPAN);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentInitializationFailed")) {
                    balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCodeValue, errorDescription);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentFailed")) {
                    balanceInquiryCallback.onBalanceInquiryFailed(errorCodeValue, errorDescription, terminalNo, merchantId, serialNumber, reserveNumber, traceNumber, rrn, ref, trxDate, trxTime, maskedPAN);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentCancelled")) {
                    balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, maskedPAN);
                }
            } else if (merchantInfoInquiryCallback != null) {
                // The merchant info branch handles three actions (succeed, initialization failed
                // and failed), so any other action, including a cancel, clears the slot without a
                // call.
                MerchantInfoInquiryCallback merchantInfoInquiryCallback = CallbackReceiver.merchantInfoInquiryCallback;
                CallbackReceiver.merchantInfoInquiryCallback = null;
                Log.d("______CallbackReceiver", "merchantInfoInquiryCallback: ");
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onMerchantInfoInquirySucceed")) {
                    // The success callback receives both names, both pairs of terminal and
                    // merchant ids, the serial number, the phone number, the account and payment
                    // status strings, and the terminal app version, each "" when missing.
                    merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(merchantNameFa, merchantNameEn, terminalNo, merchantId, terminalNo2, merchantId2, serialNumber, teleNo, accountStatus, paymentStatusId, appVersion);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onMerchantInfoInquiryInitializationFailed")) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(errorCodeValue, errorDescription);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onMerchantInfoInquiryFailed")) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCodeValue, errorDescription);
                }
            }


        }
    }
}

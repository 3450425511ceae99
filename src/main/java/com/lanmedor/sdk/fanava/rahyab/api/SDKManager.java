/*
 * Starts card transactions in a separate payment app and routes their results back to the caller's
 * callbacks. Each request method stores its callback in one static slot of CallbackReceiver and
 * clears the other slots. It then launches the payment app's card activity with an explicit intent
 * whose extras carry the transaction type and the package name used to build reply action names.
 * The result arrives later as a broadcast whose action is that package name plus a suffix such as
 * ".onPaymentSucceed". CallbackReceiver reads the extras, takes the first non-null slot, clears it
 * and calls the method that matches the action. A request must be made before its broadcast
 * arrives, and a new request replaces any callback still waiting from an earlier one.
 */
package com.lanmedor.sdk.fanava.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanmedor.sdk.hybrid.api.SwipeCardCallback;

import java.util.Objects;

/**
 * Holds only static members: callers pass a Context that can start an activity in another package,
 * and results come back through CallbackReceiver rather than as return values.
 */
public class SDKManager {
    private static final String TAG = "______Fanava_SDKManager";
    /**
     * Sent as the "externalAppPackageName" extra and used as the prefix of every broadcast action
     * CallbackReceiver compares; for example, this name followed by ".onApproveSucceed" selects
     * onApproveSucceed on a pending verify callback.
     */
    private static final String sdkPackageName = "com.lanmedor.sdk.rahpos.rahyab";

    /**
     * Codes sent in the "txnType" extra to tell the card activity which flow to run; the request
     * methods here send 1 for purchase, 8 for verify, 2 for balance inquiry and 6 for merchant
     * info.
     */
    private static final int TXN_TYPE_PURCHASE = 1;
    private static final int TXN_TYPE_BALANCE = 2;
    private static final int TXN_TYPE_BILL = 3;
    private static final int TXN_TYPE_CHARGE = 4;
    private static final int TXN_TYPE_MULTIPLEXING = 5;
    private static final int TXN_TYPE_MERCHANT_INFO = 6;
    private static final int TXN_TYPE_SWIPE_CARD = 7;
    private static final int TXN_TYPE_VERIFY_PURCHASE = 8;

/*
*********************************************************************************
* Class Methods
*********************************************************************************
*/


    /**
     * Receives transaction result and provides it to the app, regarding the callbacks interface
     */
    public static class CallbackReceiver  extends BroadcastReceiver {

        /**
         * One pending callback per request kind. They are static so the request methods can fill
         * them without a receiver instance and whichever receiver handles the broadcast can read
         * them. Each request method sets its own slot and nulls the other four.
         */
        protected static PaymentCallback paymentCallback;
        protected static VerifyPaymentCallback verifyPaymentCallback;
        protected static BalanceInquiryCallback balanceInquiryCallback;
        protected static MerchantInfoInquiryCallback merchantInfoInquiryCallback;
        protected static SwipeCardCallback swipeCardCallback;

        /**
         * Reads every known extra into locals whatever the request kind, then serves a single
         * pending callback, so one receiver and one set of intent fields feed all the different
         * callback signatures.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("Fanava_CallbackReceiver", "onReceive: ");

            int status, errorCode;
            String terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, reference_token,
                    maskedPan, panHash, txnDate, txnTime, amount, errorDescription, status_desc,
                    ref, terminalNo2, merchantId2, merchantNameFa, merchantNameEn, teleNo, accountStatus, paymentStatusId ,appVersion;
            // Every value starts as 0 or "" so a callback gets an empty string rather than null
            // for any field the broadcast did not carry; a result without "terminalNo", for
            // instance, passes terminalNo as "".
            status = errorCode = 0;
            terminalNo = merchantId = posSerial = reserveNumber = traceNumber = rrn = reference_token =
                    maskedPan = panHash = txnDate = txnTime = amount = errorDescription = status_desc =
                            ref = terminalNo2 = merchantId2 = merchantNameFa = merchantNameEn
                            = teleNo = accountStatus = paymentStatusId = appVersion = "";

            // A true hasExtra means getExtras() holds that key, so the bundle is not null here;
            // the default argument still yields "" if the key maps to null or to a value that is
            // not a String.
            if (intent.hasExtra("terminalNo"))
                terminalNo = intent.getExtras().getString("terminalNo", "");
            if (intent.hasExtra("merchantId"))
                merchantId = intent.getExtras().getString("merchantId", "");
            if (intent.hasExtra("posSerial"))
                posSerial = intent.getExtras().getString("posSerial", "");
            if (intent.hasExtra("ref"))
                ref = intent.getExtras().getString("ref", "");
            if (intent.hasExtra("maskedPan"))
                maskedPan = intent.getExtras().getString("maskedPan", "");
            if (intent.hasExtra("panHash"))
                panHash = intent.getExtras().getString("panHash", "");
            if (intent.hasExtra("txnDate"))
                txnDate = intent.getExtras().getString("txnDate", "");
            if (intent.hasExtra("txnTime"))
                txnTime = intent.getExtras().getString("txnTime", "");
            if (intent.hasExtra("reserveNumber"))
                reserveNumber = intent.getExtras().getString("reserveNumber", "");
            if (intent.hasExtra("traceNumber"))
                traceNumber = intent.getExtras().getString("traceNumber", "");
            if (intent.hasExtra("rrn"))
                rrn = intent.getExtras().getString("rrn", "");
            if (intent.hasExtra("amount"))
                amount = intent.getExtras().getString("amount", "");
            // getInt returns the default 0 when the extra holds a different type, so a badly typed
            // errorCode leaves 0 instead of throwing.
            if (intent.hasExtra("errorCode"))
                errorCode = intent.getExtras().getInt("errorCode", 0);
            if (intent.hasExtra("errorDescription"))
                errorDescription = intent.getExtras().getString("errorDescription", "");
            if (intent.hasExtra("status"))
                status = intent.getExtras().getInt("status", 0);
            if (intent.hasExtra("status_desc"))
                status_desc = intent.getExtras().getString("status_desc", "");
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
                reference_token = intent.getExtras().getString("reference_token", "");
            if (intent.hasExtra("appVersion"))
                appVersion = intent.getExtras().getString("appVersion", "");



            Log.d("Fanava_CallbackReceiver", "onReceive: " + intent.getAction());

            // Slots are checked in a fixed order (payment, verify, balance, merchant info), and
            // only the first non-null one is served for this broadcast.
            if(paymentCallback != null) {
                // the callback takes this one result and is not kept after it
                PaymentCallback paymentCallback = CallbackReceiver.paymentCallback;
                // Clearing the static slot before calling means a repeated broadcast finds nothing
                // to call, and a handler that starts a new request from inside the callback keeps
                // the callback it just registered. An action matching none of the names below
                // still clears the slot and calls nothing.
                CallbackReceiver.paymentCallback = null;

                Log.d("______CallbackReceiver" , "paymentCallback: ");

                // Objects.equals lets an intent with a null action fall through every branch
                // instead of throwing.
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentSucceed"))
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan,panHash);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentInitializationFailed"))
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan,panHash);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentFailed"))
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan,panHash);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentCancelled"))
                    paymentCallback.onPaymentCancelled(reserveNumber,maskedPan,panHash);
            }
            else if (verifyPaymentCallback != null) {
                VerifyPaymentCallback verifyPaymentCallback = CallbackReceiver.verifyPaymentCallback;
                // Same take-and-clear step as for payments, so the slot is already empty while the
                // verify callback runs.
                CallbackReceiver.verifyPaymentCallback = null;

                Log.d("______CallbackReceiver" , "verifyPaymentCallback: ");

                // Unlike the payment failure path, onApproveFailed gets only the reserve, trace
                // and reference numbers besides the error, and onApproveCancelled gets only the
                // reserve number.
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onApproveInitializationFailed"))
                    verifyPaymentCallback.onApproveInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan,panHash);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onApproveSucceed"))
                    verifyPaymentCallback.onApproveSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan,panHash);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onApproveFailed"))
                    verifyPaymentCallback.onApproveFailed(errorCode, errorDescription, reserveNumber, traceNumber, rrn);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onApproveCancelled"))
                    verifyPaymentCallback.onApproveCancelled(reserveNumber);
            }
            else if (balanceInquiryCallback != null) {
                BalanceInquiryCallback balanceInquiryCallback = CallbackReceiver.balanceInquiryCallback;
                // Same take-and-clear step, emptying the balance slot before any balance callback
                // runs.
                CallbackReceiver.balanceInquiryCallback = null;

                Log.d("______CallbackReceiver" , "balanceInquiryCallback: ");

                // Balance results arrive under the same ".onPayment..." action names as purchases,
                // so only which slot is set tells them apart; the balance callbacks receive
                // neither amount nor panHash.
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentSucceed"))
                    balanceInquiryCallback.onBalanceInquirySucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, txnDate, txnTime, maskedPan);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentInitializationFailed"))
                    balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCode, errorDescription);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentFailed"))
                    balanceInquiryCallback.onBalanceInquiryFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, txnDate, txnTime, maskedPan);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentCancelled"))
                    balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber,maskedPan);
            }
            else if (merchantInfoInquiryCallback != null) {
                MerchantInfoInquiryCallback merchantInfoInquiryCallback = CallbackReceiver.merchantInfoInquiryCallback;
                CallbackReceiver.merchantInfoInquiryCallback = null;

                Log.d("______CallbackReceiver" , "merchantInfoInquiryCallback: ");

                // Merchant info has a success action and two failure actions but no cancel branch,
                // so any other action only clears the slot.
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onMerchantInfoInquirySucceed"))
                    merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(merchantNameFa, merchantNameEn, terminalNo, merchantId, terminalNo2, merchantId2, posSerial, teleNo, accountStatus, paymentStatusId,appVersion);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onMerchantInfoInquiryInitializationFailed"))
                    merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(errorCode, errorDescription);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onMerchantInfoInquiryFailed"))
                    merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCode, errorDescription);
            }
        }
    }


/*
*********************************************************************************
* Transaction Methods
*********************************************************************************
*/

    // Purchase
    public static void purchase(Context context, String reserveNumber, String amount, boolean has3rdPartyVerify, PaymentCallback paymentCallback) {

        // Registers paymentCallback as the pending callback and opens the payment app's card
        // activity for the given amount; the outcome arrives later through CallbackReceiver,
        // unless the activity cannot be started.
        Log.d(TAG, "purchase: ");

        // Setting this slot and nulling the others makes the next broadcast reach this purchase's
        // callback, since onReceive serves the first non-null slot in its order.
        CallbackReceiver.paymentCallback = paymentCallback;
        CallbackReceiver.swipeCardCallback = null;
        CallbackReceiver.merchantInfoInquiryCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        CallbackReceiver.verifyPaymentCallback = null;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.payonepos";
        String classFullName = packageName + ".activities.CardPaymentActivity";
        // An explicit component names the activity in the payment app's package directly, so
        // startActivity throws if that package or activity is not present, which the catch below
        // turns into a callback.
        intent.setComponent(new ComponentName(packageName, classFullName));
        // The amount goes across as the caller's string, with no parsing or range check here.
        intent.putExtra("externalPurchaseAmount", amount);
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        // The same name that prefixes the actions CallbackReceiver compares.
        intent.putExtra("externalAppPackageName", sdkPackageName);
        intent.putExtra("has3rdPartyVerify", has3rdPartyVerify);
        intent.putExtra("txnType", TXN_TYPE_PURCHASE);

        try {
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failed launch is reported synchronously through the same callback with code 404
            // and a fixed message; maskedPan and panHash are empty because no card was read.
            paymentCallback.onPaymentInitializationFailed(404, "\u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0627\u067e \u0627\u0635\u0644\u06cc \u067e\u0627\u06cc\u0627\u0646\u0647 \u0645\u06cc\u0633\u0631 \u0646\u06cc\u0633\u062a." , reserveNumber, "" , "");
        }
    }

    // VerifyPurchase
    public static void verifyPayment(Context context, String reserveNumber, String traceNumber, boolean isSuccessVerify, VerifyPaymentCallback verifyPaymentCallback) {

        // Sends a verify request for an earlier purchase identified by reserveNumber and
        // traceNumber, with isSuccessVerify forwarded as given; results reach
        // verifyPaymentCallback through the ".onApprove..." actions.
        Log.d(TAG, "verifyPayment: ");

        // Only the verify slot stays set, so approve broadcasts are not caught by an older payment
        // callback that onReceive would check first.
        CallbackReceiver.verifyPaymentCallback = verifyPaymentCallback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.merchantInfoInquiryCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        CallbackReceiver.swipeCardCallback = null;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.payonepos";
        String classFullName = packageName + ".activities.CardPaymentActivity";
        // Same card activity as purchase; txnType 8 and the absence of an amount extra distinguish
        // this request.
        intent.setComponent(new ComponentName(packageName, classFullName));
        intent.putExtra("traceNumber", traceNumber);
        intent.putExtra("isSuccessVerify", isSuccessVerify);
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        intent.putExtra("externalAppPackageName", sdkPackageName);
        intent.putExtra("txnType", TXN_TYPE_VERIFY_PURCHASE);

        try {
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Mirrors the purchase fallback: code 404, the fixed message and empty card fields,
            // passed to onApproveInitializationFailed.
            verifyPaymentCallback.onApproveInitializationFailed(404, "\u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0627\u067e \u0627\u0635\u0644\u06cc \u067e\u0627\u06cc\u0627\u0646\u0647 \u0645\u06cc\u0633\u0631 \u0646\u06cc\u0633\u062a." , reserveNumber, "" , "");
        }

    }

    // BalanceInquiry
    public static void balanceInquiry(Context context, String reserveNumber, BalanceInquiryCallback balanceInquiryCallback) {

        // Uses the same card activity as purchase; since its result comes back under payment
        // action names, it depends on the payment slot being null, which the next lines ensure.
        Log.d(TAG, "balanceInquiry: ");

        CallbackReceiver.balanceInquiryCallback = balanceInquiryCallback;
        CallbackReceiver.verifyPaymentCallback  = null;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.merchantInfoInquiryCallback = null;
        CallbackReceiver.swipeCardCallback = null;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.payonepos";
        String classFullName = packageName + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(packageName, classFullName));
        // A fixed marker string takes the place of an amount in the amount extra, alongside
        // txnType 2.
        intent.putExtra("externalPurchaseAmount", "cpsdk_balance");
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        intent.putExtra("externalAppPackageName", sdkPackageName);
        intent.putExtra("txnType", TXN_TYPE_BALANCE);

        try {
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The launch failure here carries only the code and message, matching the shorter
            // initialization-failed signature of the balance callback.
            balanceInquiryCallback.onBalanceInquiryInitializationFailed(404,"\u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0627\u067e \u0627\u0635\u0644\u06cc \u067e\u0627\u06cc\u0627\u0646\u0647 \u0645\u06cc\u0633\u0631 \u0646\u06cc\u0633\u062a.");
        }
    }

    // MerchantInfoInquiry
    public static void merchantInfoInquiry(Context context, MerchantInfoInquiryCallback merchantInfoInquiryCallback) {

        // Asks the payment app for merchant and terminal details; unlike the other requests, no
        // invoice reserve number is sent.
        Log.d(TAG, "merchantInfoInquiry: ");

        CallbackReceiver.merchantInfoInquiryCallback = merchantInfoInquiryCallback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        CallbackReceiver.verifyPaymentCallback = null;
        CallbackReceiver.swipeCardCallback = null;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.payonepos";
        String classFullName = packageName + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(packageName, classFullName));
        // A fixed marker string fills the amount extra, and txnType 6 selects the merchant-info
        // flow.
        intent.putExtra("externalPurchaseAmount", "cpsdk_merchant_info");
        intent.putExtra("externalAppPackageName", sdkPackageName);
        intent.putExtra("txnType", TXN_TYPE_MERCHANT_INFO);

        try {
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Same 404 fallback as the other requests, reported through
            // onMerchantInfoInquiryInitializationFailed.
            merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(404,"\u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0627\u067e \u0627\u0635\u0644\u06cc \u067e\u0627\u06cc\u0627\u0646\u0647 \u0645\u06cc\u0633\u0631 \u0646\u06cc\u0633\u062a.");
        }
    }
}

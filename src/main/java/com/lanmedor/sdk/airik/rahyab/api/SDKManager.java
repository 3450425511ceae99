/*
 * Starts card operations in the terminal's main payment app and brings their results back to the
 * caller. Each public static method stores its caller's callback in one static field of
 * CallbackReceiver and clears the other four. It then launches the same card payment activity in
 * another package, with extras that name the operation through txnType. The result arrives later
 * as a broadcast that CallbackReceiver handles: it reads every known extra, picks the first stored
 * callback that is not null, clears that field, and maps the broadcast action onto one of the
 * callback's methods. Only one operation can wait for a result at a time, because each new call
 * replaces the stored callbacks.
 */
package com.lanmedor.sdk.airik.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanmedor.sdk.hybrid.api.SwipeCardCallback;

import java.util.Objects;

/**
 * Has no instance state; the only link to CallbackReceiver is the receiver's static callback
 * fields, which every public method here writes before launching.
 */
public class SDKManager {

    /**
     * Sent as the integer txnType extra with each launch so the one target activity can tell
     * operations apart; the methods here send purchase (1), balance (2), merchant info (6) and
     * verify purchase (8).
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
     * Sent as externalAppPackageName on every launch; the same text is also the prefix of every
     * broadcast action that onReceive matches, for example the prefix followed by
     * .onPaymentSucceed.
     */
    private static final String sdkPackageName = "com.lanmedor.sdk.rahpos.rahyab";
    private static final String TAG = "______Airik_" + SDKManager.class.getSimpleName();

    /**
     * Registers paymentCallback as the only pending callback, then asks the card payment activity
     * to run a purchase of amount for reserveNumber; amount goes out as the given string,
     * unparsed. The result comes later through CallbackReceiver as one of four payment actions,
     * unless the launch throws, in which case the callback is called at once on the calling
     * thread.
     */
    public static void purchase(Context context, String reserveNumber, String amount, boolean has3rdPartyVerify, final PaymentCallback paymentCallback) {
        Log.d(TAG, "purchase: ");
        // Stored before startActivity so the callback is in place before any reply can be sent;
        // clearing the other fields stops an earlier operation's callback from taking this result.
        CallbackReceiver.paymentCallback = paymentCallback;
        CallbackReceiver.swipeCardCallback = null;
        CallbackReceiver.merchantInfoInquiryCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        CallbackReceiver.verifyPaymentCallback = null;

        Intent sendIntent = new Intent();
        String packageName = "com.lanmedor.airik";
        String classFullName = packageName + ".activities.CardPaymentActivity";
        // An explicit component names one activity in another package; if that package or activity
        // is not installed, startActivity throws and the catch below reports the failure.
        sendIntent.setComponent(new ComponentName(packageName, classFullName));

        sendIntent.putExtra("externalPurchaseAmount", amount);
        sendIntent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        sendIntent.putExtra("externalAppPackageName", sdkPackageName);
        sendIntent.putExtra("has3rdPartyVerify", has3rdPartyVerify);
        sendIntent.putExtra("txnType", TXN_TYPE_PURCHASE);

        // startActivity only hands the launch to the system, so getting past it means the activity
        // was found, not that the purchase finished.
        try {
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // Reports code 404 with a fixed message, the caller's own reserveNumber and empty
            // strings for the masked and hashed card number, since the other app returned nothing.
            paymentCallback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.", reserveNumber, "", "");
        }
    }

    /**
     * Sends isSuccessVerify for the transaction named by reserveNumber and traceNumber to the same
     * activity with txnType 8, and registers verifyPaymentCallback for the reply; no amount is
     * sent.
     */
    public static void verifyPayment(Context context, String reserveNumber, String traceNumber, boolean isSuccessVerify, final VerifyPaymentCallback verifyPaymentCallback) {
        Log.d(TAG, "verifyPayment: ");
        CallbackReceiver.verifyPaymentCallback = verifyPaymentCallback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.merchantInfoInquiryCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        CallbackReceiver.swipeCardCallback = null;

        Intent sendIntent = new Intent();
        String packageName = "com.lanmedor.airik";
        String classFullName = packageName + ".activities.CardPaymentActivity";
        sendIntent.setComponent(new ComponentName(packageName, classFullName));

        sendIntent.putExtra("traceNumber", traceNumber);
        sendIntent.putExtra("isSuccessVerify", isSuccessVerify);
        sendIntent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        sendIntent.putExtra("externalAppPackageName", sdkPackageName);
        sendIntent.putExtra("txnType", TXN_TYPE_VERIFY_PURCHASE);

        try {
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // A launch failure goes to onApproveInitializationFailed with the same 404 code and
            // message the other methods use.
            verifyPaymentCallback.onApproveInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.", reserveNumber, "", "");
        }
    }

    /**
     * Starts a balance inquiry through the same activity and waits on balanceInquiryCallback; the
     * reply comes back under the payment action names, handled in onReceive.
     */
    public static void balanceInquiry(Context context, String reserveNumber, final BalanceInquiryCallback balanceInquiryCallback) {
        Log.d(TAG, "balanceInquiry: ");
        CallbackReceiver.balanceInquiryCallback = balanceInquiryCallback;
        CallbackReceiver.verifyPaymentCallback = null;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.merchantInfoInquiryCallback = null;
        CallbackReceiver.swipeCardCallback = null;

        Intent sendIntent = new Intent();
        String packageName = "com.lanmedor.airik";
        String classFullName = packageName + ".activities.CardPaymentActivity";
        sendIntent.setComponent(new ComponentName(packageName, classFullName));

        // There is no amount to send, so the amount extra carries a fixed marker; the operation is
        // also given by txnType 2.
        sendIntent.putExtra("externalPurchaseAmount", "cpsdk_balance");
        sendIntent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        sendIntent.putExtra("externalAppPackageName", sdkPackageName);
        sendIntent.putExtra("txnType", TXN_TYPE_BALANCE);

        try {
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // The balance failure method takes only a code and a message, so the reserve number is
            // not echoed back here, unlike the purchase failure.
            balanceInquiryCallback.onBalanceInquiryInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.");
        }
    }

    /**
     * Requests merchant and terminal details; unlike the other methods it sends no reserve number,
     * only a marker in the amount extra and txnType 6.
     */
    public static void merchantInfoInquiry(Context context, final MerchantInfoInquiryCallback merchantInfoInquiryCallback) {
        Log.d(TAG, "merchantInfoInquiry: ");
        CallbackReceiver.merchantInfoInquiryCallback = merchantInfoInquiryCallback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        CallbackReceiver.verifyPaymentCallback = null;
        CallbackReceiver.swipeCardCallback = null;

        Intent sendIntent = new Intent();
        String packageName = "com.lanmedor.airik";
        String classFullName = packageName + ".activities.CardPaymentActivity";
        sendIntent.setComponent(new ComponentName(packageName, classFullName));

        sendIntent.putExtra("externalPurchaseAmount", "cpsdk_merchant_info");
        sendIntent.putExtra("externalAppPackageName", sdkPackageName);
        sendIntent.putExtra("txnType", TXN_TYPE_MERCHANT_INFO);

        try {
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.");
        }
    }

    /**
     * Turns the broadcasts sent back by the main app into calls on whichever callback is waiting.
     * Its static fields are the hand-off point: SDKManager writes them before a launch and
     * onReceive reads and clears them, so any receiver instance created to handle a broadcast
     * finds the same callback.
     */
    public static class CallbackReceiver extends BroadcastReceiver {
        /**
         * After any of the four SDKManager calls, exactly one of the first four fields is set and
         * the rest are null.
         */
        protected static PaymentCallback paymentCallback;
        protected static BalanceInquiryCallback balanceInquiryCallback;
        protected static MerchantInfoInquiryCallback merchantInfoInquiryCallback;
        protected static VerifyPaymentCallback verifyPaymentCallback;
        protected static SwipeCardCallback swipeCardCallback;

        @Override
        public void onReceive(Context context, Intent data) {
            Log.d("Fanava_CallbackReceiver", "onReceive: ");
            // Each value starts as an empty string so a missing extra reaches the callback as ""
            // rather than null; errorCode likewise defaults to 0.
            String terminalNo = "", merchantId = "", posSerial = "", ref = "", maskedPan = "", hashPan = "", txnDate = "",
                    txnTime = "", reserveNumber = "", traceNumber = "", rrn = "", amount = "", terminalNo2 = "",
                    merchantId2 = "", merchantNameFa = "", merchantNameEn = "", telNo = "", accountStatus = "",
                    paymentStatusId = "",  errorDescription = "", appVersion = "";
            int errorCode = 0;
            // hasExtra guards each read, and getString with a default also yields "" when the key
            // is present but holds null.
            if (data.hasExtra("terminalNo"))
                terminalNo = data.getExtras().getString("terminalNo", "");
            if (data.hasExtra("merchantId"))
                merchantId = data.getExtras().getString("merchantId", "");
            if (data.hasExtra("posSerial"))
                posSerial = data.getExtras().getString("posSerial", "");
            if (data.hasExtra("ref"))
                ref = data.getExtras().getString("ref", "");
            if (data.hasExtra("maskedPan"))
                maskedPan = data.getExtras().getString("maskedPan", "");
            // The extra key is panHash, while the local and the callback arguments use hashPan.
            if (data.hasExtra("panHash"))
                hashPan = data.getExtras().getString("panHash", "");
            if (data.hasExtra("txnDate"))
                txnDate = data.getExtras().getString("txnDate", "");
            if (data.hasExtra("txnTime"))
                txnTime = data.getExtras().getString("txnTime", "");
            if (data.hasExtra("reserveNumber"))
                reserveNumber = data.getExtras().getString("reserveNumber", "");
            if (data.hasExtra("traceNumber"))
                traceNumber = data.getExtras().getString("traceNumber", "");
            if (data.hasExtra("rrn"))
                rrn = data.getExtras().getString("rrn", "");
            if (data.hasExtra("amount"))
                amount = data.getExtras().getString("amount", "");
            if (data.hasExtra("errorCode"))
                errorCode = data.getExtras().getInt("errorCode", 0);
            if (data.hasExtra("errorDescription"))
                errorDescription = data.getExtras().getString("errorDescription", "");
            if (data.hasExtra("status"))
                data.getExtras().getInt("status", 0);
            if (data.hasExtra("status_desc"))
                data.getExtras().getString("status_desc", "");
            // The merchant names, terminalNo2, merchantId2, telNo, accountStatus, paymentStatusId
            // and appVersion are passed only to onMerchantInfoInquirySucceed.
            if (data.hasExtra("merchantNameFa"))
                merchantNameFa = data.getExtras().getString("merchantNameFa", "");
            if (data.hasExtra("merchantNameEn"))
                merchantNameEn = data.getExtras().getString("merchantNameEn", "");
            if (data.hasExtra("terminalNo2"))
                terminalNo2 = data.getExtras().getString("terminalNo2", "");
            if (data.hasExtra("merchantId2"))
                merchantId2 = data.getExtras().getString("merchantId2", "");
            // The extra key is teleNo; it fills telNo.
            if (data.hasExtra("teleNo"))
                telNo = data.getExtras().getString("teleNo", "");
            if (data.hasExtra("accountStatus"))
                accountStatus = data.getExtras().getString("accountStatus", "");
            if (data.hasExtra("paymentStatusId"))
                paymentStatusId = data.getExtras().getString("paymentStatusId", "");
            if (data.hasExtra("reference_token"))
                data.getExtras().getString("reference_token", "");
            if (data.hasExtra("appVersion"))
                appVersion = data.getExtras().getString("appVersion", "");

            Log.d("Fanava_CallbackReceiver", "onReceive: " + data.getAction());
            // If the action matches none of the names in the chosen branch, the field is still
            // cleared and no method is called, so the caller gets no result for that operation.
            if (paymentCallback != null) {
                // the callback takes this one result and is not kept after it
                PaymentCallback paymentCallback = CallbackReceiver.paymentCallback;
                CallbackReceiver.paymentCallback = null;
                Log.d("______CallbackReceiver", "paymentCallback: ");
                if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onPaymentSucceed")) {
                    // Example: after purchase, a broadcast ending in .onPaymentSucceed that
                    // carries rrn and amount calls onPaymentSucceed with those two values and ""
                    // for every extra that was not sent.
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, hashPan);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onPaymentInitializationFailed")) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, hashPan);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onPaymentFailed")) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, hashPan);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onPaymentCancelled")) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, hashPan);
                }
            } else if (verifyPaymentCallback != null) {
                // Verify replies use their own onApprove action names, separate from the payment
                // ones.
                VerifyPaymentCallback verifyPaymentCallback = CallbackReceiver.verifyPaymentCallback;
                CallbackReceiver.verifyPaymentCallback = null;
                Log.d("______CallbackReceiver", "verifyPaymentCallback: ");
                if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onApproveInitializationFailed")) {
                    verifyPaymentCallback.onApproveInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, hashPan);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onApproveSucceed")) {
                    verifyPaymentCallback.onApproveSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, hashPan);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onApproveFailed")) {
                    // onApproveFailed receives only the error, reserveNumber, traceNumber and rrn;
                    // no terminal or card fields.
                    verifyPaymentCallback.onApproveFailed(errorCode, errorDescription, reserveNumber, traceNumber, rrn);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onApproveCancelled")) {
                    verifyPaymentCallback.onApproveCancelled(reserveNumber);
                }
            } else if (balanceInquiryCallback != null) {
                // Only the stored field decides who gets the reply, so a balance result arriving
                // as onPaymentSucceed after balanceInquiry reaches onBalanceInquirySucceed.
                BalanceInquiryCallback balanceInquiryCallback = CallbackReceiver.balanceInquiryCallback;
                CallbackReceiver.balanceInquiryCallback = null;
                Log.d("______CallbackReceiver", "balanceInquiryCallback: ");
                if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onPaymentSucceed")) {
                    // The balance success and failure calls carry the same fields as a purchase
                    // except amount and hashPan.
                    balanceInquiryCallback.onBalanceInquirySucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, txnDate, txnTime, maskedPan);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onPaymentInitializationFailed")) {
                    balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCode, errorDescription);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onPaymentFailed")) {
                    balanceInquiryCallback.onBalanceInquiryFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, txnDate, txnTime, maskedPan);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onPaymentCancelled")) {
                    balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, maskedPan);
                }
            } else if (merchantInfoInquiryCallback != null) {
                // Merchant info replies use their own three action names; none of them is a
                // cancellation.
                MerchantInfoInquiryCallback merchantInfoInquiryCallback = CallbackReceiver.merchantInfoInquiryCallback;
                CallbackReceiver.merchantInfoInquiryCallback = null;
                Log.d("______CallbackReceiver", "merchantInfoInquiryCallback: ");
                if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onMerchantInfoInquirySucceed")) {
                    merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(merchantNameFa, merchantNameEn, terminalNo, merchantId, terminalNo2, merchantId2, posSerial, telNo, accountStatus, paymentStatusId, appVersion);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onMerchantInfoInquiryInitializationFailed")) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(errorCode, errorDescription);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.rahpos.rahyab.onMerchantInfoInquiryFailed")) {
                    // This failure carries only the error code and description.
                    merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCode, errorDescription);
                }
            }
        }
    }
}

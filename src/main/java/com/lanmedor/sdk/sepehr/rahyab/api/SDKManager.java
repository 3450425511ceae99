/*
 * Hands purchase, balance inquiry and merchant info requests to the terminal's payment app by
 * starting its card payment activity, then routes the result broadcasts back to the caller. Each
 * start method stores its callback in a static field of CallbackReceiver and clears the other two,
 * so at most one request is pending. When a broadcast arrives, the receiver reads every known
 * extra and picks whichever callback is set. It clears that callback and then calls the method
 * matching the intent's action. If the activity cannot be started at all, the caller's callback
 * gets an initialization failure at once, on the calling thread.
 */
package com.lanmedor.sdk.sepehr.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

@SuppressWarnings({"unused", "deprecation"})
public class SDKManager {

    // Values sent in the "txnType" extra; the shown methods send only 1, 2 and 5.
    private static final int TXN_TYPE_PURCHASE = 1;
    private static final int TXN_TYPE_BALANCE = 2;
    private static final int TXN_TYPE_BILL = 3;
    private static final int TXN_TYPE_CHARGE = 4;
    private static final int TXN_TYPE_MERCHANT_INFO = 5;


    // Sent as "externalAppPackageName" with every request, and also the prefix of every result
    // action the receiver accepts, for example sdkPackageName + ".onPaymentSucceed".
    private static String sdkPackageName = "com.lanmedor.sdk.sepehr.rahyab";


    // The callbacks are static so the start methods, which hold no receiver instance, can leave
    // them for whatever instance the system creates to deliver a broadcast.
    public static class CallbackReceiver extends BroadcastReceiver {
        protected static PaymentCallback paymentCallback;
        protected static BalanceInquiryCallback balanceInquiryCallback;
        protected static MerchantInfoInquiryCallback merchantInfoInquiryCallback;

        @Override
        public void onReceive(Context context, Intent intent) {

            // Each value defaults to the empty string, and errorCode to 0, so callbacks get ""
            // rather than null for an extra the broadcast did not carry.
            String terminalNo = "";
            String merchantId = "";
            String terminalNo2 = "";
            String merchantId2 = "";
            String merchantNameFa = "";
            String merchantNameEn = "";
            String posSerial = "";
            String ref = "";
            String teleNo = "";
            String accountStatus = "";
            String paymentStatusId = "";
            String maskedPan = "";
            String panHash = "";
            String txnDate = "";
            String txnTime = "";
            String reserveNumber = "";
            String traceNumber = "";
            String rrn = "";
            String amount = "";
            int errorCode = 0;
            String errorDescription = "";
            String appVersion = "";

            // Each extra is read only if present, with "" or 0 as the fallback.
            if (intent.hasExtra("terminalNo"))
                terminalNo = intent.getExtras().getString("terminalNo", "");
            if (intent.hasExtra("merchantId"))
                merchantId = intent.getExtras().getString("merchantId", "");
            if (intent.hasExtra("terminalNo2"))
                terminalNo2 = intent.getExtras().getString("terminalNo2", "");
            if (intent.hasExtra("merchantId2"))
                merchantId2 = intent.getExtras().getString("merchantId2", "");
            if (intent.hasExtra("posSerial"))
                posSerial = intent.getExtras().getString("posSerial", "");
            if (intent.hasExtra("ref"))
                ref = intent.getExtras().getString("ref", "");
            if (intent.hasExtra("maskedPan"))
                maskedPan = intent.getExtras().getString("maskedPan", "");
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
            if (intent.hasExtra("panHash"))
                panHash = intent.getExtras().getString("panHash", "");
            if (intent.hasExtra("merchantNameFa"))
                merchantNameFa = intent.getExtras().getString("merchantNameFa", "");
            if (intent.hasExtra("merchantNameEn"))
                merchantNameEn = intent.getExtras().getString("merchantNameEn", "");
            if (intent.hasExtra("teleNo"))
                teleNo = intent.getExtras().getString("teleNo", "");
            if (intent.hasExtra("accountStatus"))
                accountStatus = intent.getExtras().getString("accountStatus", "");
            if (intent.hasExtra("paymentStatusId"))
                paymentStatusId = intent.getExtras().getString("paymentStatusId", "");
            if (intent.hasExtra("appVersion"))
                appVersion = intent.getExtras().getString("appVersion", "");
            if (intent.hasExtra("errorCode"))
                errorCode = intent.getExtras().getInt("errorCode", 0);
            if (intent.hasExtra("errorDescription"))
                errorDescription = intent.getExtras().getString("errorDescription", "");


            // The branches are tried in order: payment, then balance, then merchant info. Only the
            // first set callback is used, which matches the request since each start method clears
            // the other two.
            if (paymentCallback != null) {
                // the callback takes this one result and is not kept after it
                PaymentCallback paymentCallback = CallbackReceiver.paymentCallback;
                // The field is cleared before the action is checked, so a broadcast whose action
                // matches none of the cases still uses up the callback, and any later broadcast
                // finds nothing set.
                CallbackReceiver.paymentCallback = null;
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentSucceed"))
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, panHash);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentInitializationFailed"))
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentFailed"))
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, panHash);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentCancelled"))
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
            } else if (balanceInquiryCallback != null) {
                // Balance results come back on the same action names as payments, such as
                // ".onPaymentSucceed". They are mapped to the balance methods, and the success
                // call passes no amount.
                BalanceInquiryCallback balanceInquiryCallback = CallbackReceiver.balanceInquiryCallback;
                CallbackReceiver.balanceInquiryCallback = null;
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentSucceed"))
                    balanceInquiryCallback.onBalanceInquirySucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, txnDate, txnTime, maskedPan, panHash);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentInitializationFailed"))
                    balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentFailed"))
                    balanceInquiryCallback.onBalanceInquiryFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, txnDate, txnTime, maskedPan, panHash);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentCancelled"))
                    balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, maskedPan, panHash);
            }else if (merchantInfoInquiryCallback != null) {
                // Merchant info has its own action names and no cancelled case. Both failure
                // methods receive only errorCode and errorDescription.
                MerchantInfoInquiryCallback merchantInfoInquiryCallback = CallbackReceiver.merchantInfoInquiryCallback;
                CallbackReceiver.merchantInfoInquiryCallback = null;
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onMerchantInfoInquirySucceed"))
                    merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(merchantNameFa,merchantNameEn,terminalNo,merchantId,terminalNo2,merchantId2,posSerial,teleNo,accountStatus,paymentStatusId,appVersion);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onMerchantInfoInquiryInitializationFailed"))
                    merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(errorCode,errorDescription);
                else if (Objects.equals(intent.getAction(), sdkPackageName + ".onMerchantInfoInquiryFailed"))
                    merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCode,errorDescription);
            }


        }

    }


    // The callback is stored before the activity starts, so a result broadcast cannot arrive with
    // no callback set. Storing it also discards any callback left from an earlier request.
    public static void purchase(Context context, String reserveNumber, String invoiceAmount, int purchaseType, PaymentCallback paymentCallback) {

        CallbackReceiver.paymentCallback = paymentCallback;
        CallbackReceiver.balanceInquiryCallback = null;
        CallbackReceiver.merchantInfoInquiryCallback = null;

        Intent intent = new Intent();
        // An explicit component names the payment app's activity directly. Its class name is the
        // package plus ".activities.CardPaymentActivity", and the same target is used by all three
        // start methods.
        String packageName = "com.lanmedor.rahyab.sepehr";
        String className = packageName + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(packageName, className));
        // invoiceAmount and reserveNumber are passed through as given, with no parsing or
        // validation here. purchaseType is passed the same way.
        intent.putExtra("externalPurchaseAmount", invoiceAmount);
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        intent.putExtra("externalAppPackageName", sdkPackageName);
        intent.putExtra("txnType", TXN_TYPE_PURCHASE);
        intent.putExtra("purchaseType", purchaseType);

        // Any exception from startActivity, such as the payment app not being installed, is
        // reported through the callback instead of being thrown. The callback stays stored in its
        // static field after that.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Reports code 404 with a fixed message and the caller's reserveNumber. The masked
            // card number and hash are empty, since no card was read.
            paymentCallback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.", reserveNumber, "", "");
        }

    }


    // Same flow as purchase, except no purchaseType is sent. The amount extra carries the fixed
    // marker "cpsdk_balance" in place of a sum.
    public static void balanceInquiry(Context context, String reserveNumber, BalanceInquiryCallback balanceInquiryCallback) {

        CallbackReceiver.balanceInquiryCallback = balanceInquiryCallback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.merchantInfoInquiryCallback = null;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.rahyab.sepehr";
        String className = packageName + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(packageName, className));
        intent.putExtra("externalPurchaseAmount", "cpsdk_balance");
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        intent.putExtra("externalAppPackageName", sdkPackageName);
        intent.putExtra("txnType", TXN_TYPE_BALANCE);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Here the fallback code is 5000, not the 404 that the other two methods use.
            balanceInquiryCallback.onBalanceInquiryInitializationFailed(5000, "فرآیند استعلام موجودی با مشکلی مواجه شد", reserveNumber, "", "");
        }

    }

    // No reserve number is sent, and the amount extra carries the marker "cpsdk_merchant_info", so
    // the caller passes only a context and a callback.
    public static void merchantInfoInquiry(Context context, MerchantInfoInquiryCallback merchantInfoInquiryCallback) {

        CallbackReceiver.merchantInfoInquiryCallback = merchantInfoInquiryCallback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.rahyab.sepehr";
        String className = packageName + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(packageName, className));
        intent.putExtra("externalPurchaseAmount", "cpsdk_merchant_info");
        intent.putExtra("externalAppPackageName", sdkPackageName);
        intent.putExtra("txnType", TXN_TYPE_MERCHANT_INFO);
        // A start failure gives onMerchantInfoInquiryInitializationFailed code 404, the same code
        // and message that purchase uses.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.");
        }
    }
}

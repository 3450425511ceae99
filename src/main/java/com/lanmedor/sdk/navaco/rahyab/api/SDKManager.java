/*
 * Starts a card payment in another installed app and hands that app's broadcast result to one
 * caller-supplied callback. The purchase method stores the callback in a static slot shared with
 * CallbackReceiver. It then checks the amount and reserve number and launches an explicit
 * activity. Later, onReceive reads the result extras, empties the slot and calls one callback
 * method chosen by the broadcast action. Each purchase replaces any callback still waiting, so
 * only the latest caller hears the next result.
 */
package com.lanmedor.sdk.navaco.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class SDKManager {
    /**
     * Sent to the payment app as externalAppPackageName, and also the prefix of the four action
     * names onReceive compares against.
     */
    private static String sdkPackageName = "com.lanmedor.sdk.navaco.rahyab";

    /**
     * این متود جهت شروع فرآیند دریافت وجه از کارت است.
     *
     * @param context اکتیویتی فراخواننده لازم است تا اکتیویتی بتواند رویداد‌های مختلف پرداخت را پردازش و با ارائه اینترفیوسی
     *                اطلاع رسانی نماید.
     * @param reserveNumber شماره تراکنش که می‌تواند ایدی تراکنش در سامانه مقصد باشد.
     * @param invoiceAmount مبلغ فاکتوری که قصد دریافت وجه آن را دارید.
     * @param paymentCallback کال بک دریافت اطلاعات مربوط به فرآیند دریافت وجه کارت
     */

    public static void purchase(Context context, String reserveNumber, String invoiceAmount, PaymentCallback paymentCallback) {
        // The callback is stored before validation, so it stays in the slot even when this call
        // ends on a failure branch, until a broadcast takes it or another purchase overwrites it.
        CallbackReceiver.paymentCallback = paymentCallback;
        Intent intent = new Intent();
        String packageName = "com.lanmedor.rahpos.navaco";
        String classFullName = packageName + ".activities.CardActivity";
        intent.setComponent(new ComponentName(packageName, classFullName));
        // Only an optional minus, digits and an optional fraction pass: "1500", "-20" and "12.50"
        // match, while "1,500" and "abc" do not. A null or empty amount stops at isEmpty before
        // matches runs.
        if (!TextUtils.isEmpty(invoiceAmount) && invoiceAmount.matches("-?\\d+(\\.\\d+)?")) {
            intent.putExtra("externalPurchaseAmount", invoiceAmount);
            // The reserve number is optional, and the pattern also admits fractions. For "12.5",
            // or for a value too large for a long, parseLong throws and the extra is left out, but
            // the purchase still goes ahead.
            if (!TextUtils.isEmpty(reserveNumber) && reserveNumber.matches("-?\\d+(\\.\\d+)?")) {
                try {
                    intent.putExtra("externalInvoiceReserveNumber", Long.parseLong(reserveNumber));
                } catch (NumberFormatException e) {
                    // not a whole number a long holds: sent without it, as a reserve number that is no number
                }
            }
            // Identifies the app whose receiver is meant to get the result broadcasts.
            intent.putExtra("externalAppPackageName", sdkPackageName);
            try {
                // Throws when the payment app or its activity cannot be started, and that
                // exception is turned into an initialization failure.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed launch reports code 404 with empty maskedPan and panHash.
                paymentCallback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.", reserveNumber, "", "");
            }
        } else {
            // A missing or non-numeric amount never launches anything. It gets the same code and
            // message as a failed launch, so a caller cannot tell the two cases apart from the
            // callback.
            paymentCallback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.", reserveNumber, "", "");
        }
    }

    public static class CallbackReceiver extends BroadcastReceiver {

        /**
         * Holds one pending callback at a time. purchase writes it, and onReceive takes it once.
         */
        protected static PaymentCallback paymentCallback;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives with no pending callback is dropped, including a second
            // broadcast for a payment already answered.
            if (paymentCallback != null) {
                // the callback takes this one result and is not kept after it
                PaymentCallback paymentCallback = CallbackReceiver.paymentCallback;
                // Emptying the slot before dispatch lets at most one result reach this callback.
                CallbackReceiver.paymentCallback = null;
                // amount
                // txnDate
                // txnTime
                // traceNumber
                // rrn
                // ref
                // maskedPan
                // reserveNumber
                // Terminal No,
                // Merchant ID
                // POS Serial

                String terminalNo = "", txnDate = "", txnTime = "", ref = "", merchantId = "", posSerial = "", traceNumber = "", rrn = "", amount = "", errorDescription = "", maskedPan = "", panHash = "", reserveNumber = "";
                // Stays 0 when the broadcast carries no errorCode. The -1 below applies only when
                // the extra exists but is not an int.
                int errorCode = 0;

                if (intent.hasExtra("terminalNo")) {
                    terminalNo = intent.getExtras().getString("terminalNo", "");
                }

                if (intent.hasExtra("merchantId")) {
                    merchantId = intent.getExtras().getString("merchantId", "");
                }

                if (intent.hasExtra("posSerial")) {
                    posSerial = intent.getExtras().getString("posSerial", "");
                }

                if (intent.hasExtra("txnDate")) {
                    txnDate = intent.getExtras().getString("txnDate", "");
                }

                if (intent.hasExtra("txnTime")) {
                    txnTime = intent.getExtras().getString("txnTime", "");
                }
                if (intent.hasExtra("reserveNumber")) {
                    // Read as a long, the same type purchase sends. For example, 1234 becomes
                    // "1234", and an extra of another type becomes "0".
                    reserveNumber = String.valueOf(intent.getExtras().getLong("reserveNumber", 0));
                }

                if (intent.hasExtra("ref")) {
                    ref = intent.getExtras().getString("ref", "");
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
                    errorCode = intent.getExtras().getInt("errorCode", -1);
                }

                if (intent.hasExtra("errorDescription")) {
                    errorDescription = intent.getExtras().getString("errorDescription", "");
                }

                if (intent.hasExtra("maskedPan")) {
                    maskedPan = intent.getExtras().getString("maskedPan", "");
                }

                if (intent.hasExtra("panHash")) {
                    panHash = intent.getExtras().getString("panHash", "");
                }

                // The action must equal sdkPackageName plus one of the four suffixes. Any other
                // action empties the slot without calling the callback.
                if (intent.getAction().equals(sdkPackageName + ".onPaymentSucceed")) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, panHash);
                } else if (intent.getAction().equals(sdkPackageName + ".onPaymentInitializationFailed")) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                } else if (intent.getAction().equals(sdkPackageName + ".onPaymentFailed")) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, panHash);
                } else if (intent.getAction().equals(sdkPackageName + ".onPaymentCancelled")) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            }
        }
    }

}

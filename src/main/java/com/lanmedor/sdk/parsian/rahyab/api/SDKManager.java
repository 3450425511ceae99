package com.lanmedor.sdk.parsian.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

/**
 * کلاس مدیریت ارتباط با اپلیکیشن Rahyab
 */
public class SDKManager {

    private static String sdkPackageName = "com.lanmedor.sdk.parsian.rahyab";

    /**
     * این متود جهت شروع فرآیند دریافت وجه از کارت است.
     *
     * @param context         اکتیویتی فراخواننده لازم است تا اکتیویتی بتواند رویداد‌های مختلف پرداخت را پردازش و با ارائه اینترفیوسی
     *                        اطلاع رسانی نماید.
     * @param reserveNumber   شماره تراکنش که می‌تواند ایدی تراکنش در سامانه مقصد باشد.
     * @param invoiceAmount   مبلغ فاکتوری که قصد دریافت وجه آن را دارید.
     * @param paymentCallback کال بک دریافت اطلاعات مربوط به فرآیند دریافت وجه کارت
     */
    public static void purchase(Context context, String reserveNumber, String invoiceAmount, PaymentCallback paymentCallback) {
        // Stored before the launch so that a start failure or a later broadcast reaches it. Each
        // call replaces any earlier callback.
        CallbackReceiver.paymentCallback = paymentCallback;
        Intent intent = new Intent();
        // The target package is derived from the SDK package: "com.lanmedor.sdk.parsian.rahyab"
        // loses ".sdk" and then ".rahyab", giving "com.lanmedor.parsian". Changing sdkPackageName
        // therefore changes which app is launched.
        String packageName = sdkPackageName.replace(".sdk", "").replace(".rahyab", "");
        String classFullName = packageName + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(packageName, classFullName));
        // مبلغ فاکتور
        intent.putExtra("externalPurchaseAmount", invoiceAmount);
        // شماره رسید خرید اکسترنال
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        // آی دی برنامه ارسال کننده مبلغ که فیش را دریافت خواهد کرد.
        intent.putExtra("externalAppPackageName", sdkPackageName);
        // Neither the amount nor the reserve number is checked here, so the terminal app gets them
        // as given, null included.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // The terminal app could not be started, for example because it is not installed. This
            // is reported with an empty masked PAN and hash.
            paymentCallback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.", reserveNumber, "", "");
        }
    }

    public static class CallbackReceiver extends BroadcastReceiver {

        protected static PaymentCallback paymentCallback;

        @Override
        public void onReceive(Context context, Intent intent) {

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

            String terminalNo = "", merchantId = "", posSerial = "", ref = "", panHash = "", maskedPan = "", txnDate = "", txnTime = "", reserveNumber = "", traceNumber = "", rrn = "", amount = "", errorDescription = "";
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
                // Read as a String, matching the String extra that purchase sends.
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
                // The code is 0 both when the extra is absent and when it is not an int.
                errorCode = intent.getExtras().getInt("errorCode", 0);
            }

            if (intent.hasExtra("errorDescription")) {
                errorDescription = intent.getExtras().getString("errorDescription", "");
            }

            if (intent.hasExtra("panHash")) {
                panHash = intent.getExtras().getString("panHash", "");
            }

            // The extras are read even without a pending purchase, but only a pending callback
            // receives the result.
            if (paymentCallback != null) {
                // the callback takes this one result and is not kept after it
                PaymentCallback paymentCallback = CallbackReceiver.paymentCallback;
                CallbackReceiver.paymentCallback = null;
                // Objects.equals makes a broadcast with no action match nothing instead of
                // throwing.
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentSucceed")) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, panHash);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentInitializationFailed")) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentFailed")) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, panHash);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentCancelled")) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            }

        }
    }
}

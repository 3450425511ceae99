/*
 * Launches the terminal app's payment activity for a purchase, after storing the callback and
 * action prefix that CallbackReceiver uses to deliver the result.
 */
package com.lanmedor.sdk.sep.rahyab.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SDKManager {

    private static String sdkPackageName = "com.lanmedor.sdk.sep.rahyab";

    public static void purchase(
            Context context,
            String reserveNumber,
            String invoiceAmount,
            PaymentCallback paymentCallback) {

        CallbackReceiver.paymentCallback = paymentCallback;
        CallbackReceiver.packageName = sdkPackageName;

        Intent intent = new Intent();
        // The terminal app's package is the SDK package without ".sdk" and ".rahyab"
        String packageName = sdkPackageName.replace(".sdk", "").replace(".rahyab", "");
        String classFullName = packageName + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(packageName, classFullName));
        intent.putExtra("externalPurchaseAmount", invoiceAmount);
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        // No txnType extra is sent with this request.
        intent.putExtra("externalAppPackageName", sdkPackageName);

        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A launch failure is reported at once with code 404, a fixed message and empty PAN
            // fields.
            paymentCallback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.", reserveNumber, "", "");
        }
    }

}

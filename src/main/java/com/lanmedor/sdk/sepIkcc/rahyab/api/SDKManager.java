/*
 * Launches terminal operations (purchase, bill payment, balance inquiry, charge, multiplexing and
 * merchant info) in a separate app's PspHelperActivity through an explicit Intent, and hands the
 * results back to callbacks the caller supplies. Each public method stores its callback in a
 * static field of CallbackReceiver and clears some of the other callback fields. It then packs its
 * arguments as extras, together with a txnType code and this SDK's package name, and starts the
 * activity. If the activity cannot be started, it reports the failure straight to that same
 * callback. CallbackReceiver later gets broadcasts whose action is sdkPackageName plus an event
 * suffix, reads the result extras and routes them to the stored callback that is non-null. Because
 * the callbacks sit in shared static fields, a new request replaces the pending callback of the
 * same kind.
 */
package com.lanmedor.sdk.sepIkcc.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanmedor.sdk.hybrid.util.Tools;

import java.util.Objects;

public class SDKManager {

    /**
     * These codes go out as the "txnType" extra. In incoming broadcasts, the receiver compares
     * txnType only against TXN_TYPE_MULTIPLEXING.
     */
    private static final int TXN_TYPE_PURCHASE = 1;
    private static final int TXN_TYPE_BALANCE = 2;
    private static final int TXN_TYPE_BILL = 3;
    private static final int TXN_TYPE_CHARGE = 4;
    private static final int TXN_TYPE_MULTIPLEXING = 5;
    private static final int TXN_TYPE_MERCHANT_INFO = 6;
    /**
     * This value is sent as externalAppPackageName and is also the prefix of every broadcast
     * action the receiver matches, for example sdkPackageName + ".onPaymentSucceed".
     */
    private static String sdkPackageName = "com.lanmedor.sdk.sepIkcc.rahyab";


    /**
     * Starts a purchase, with the amount passed as a string extra. The bill and balance callbacks
     * are cleared so that a result broadcast is routed to paymentCallback. The multiplexing and
     * merchant-info fields are left unchanged.
     */
    public static void purchase(Context context, String reserveNumber, String transactionAmount,
                                String merchantIndex, String adMessage, String displayMessage, PaymentCallback paymentCallback) {

        CallbackReceiver.paymentCallback = paymentCallback;
        CallbackReceiver.billCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.sepIkcc";
        String className = packageName + ".activities.PspHelperActivity";
        // The component is explicit and lives in another package. If that activity cannot be
        // started, startActivity throws and the catch below reports failure.
        intent.setComponent(new ComponentName(packageName, className));

        intent.putExtra("externalPurchaseAmount", transactionAmount);
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        intent.putExtra("merchantIndex", merchantIndex);
        intent.putExtra("adMessage", adMessage);
        intent.putExtra("displayMessage", displayMessage);
        intent.putExtra("txnType", TXN_TYPE_PURCHASE);
        intent.putExtra("externalAppPackageName", sdkPackageName);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is reported synchronously with code 404 and a fixed message, and empty
            // strings fill the maskedPan and panHash slots.
            paymentCallback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.",reserveNumber,"","");
        }

    }

    /**
     * Same flow as the other purchase overload, with multiplexingData forwarded as an extra of the
     * same name.
     */
    public static void purchase(Context context, String reserveNumber, String transactionAmount, String multiplexingData,
                                String merchantIndex, String adMessage, String displayMessage, PaymentCallback paymentCallback) {

        CallbackReceiver.paymentCallback = paymentCallback;
        CallbackReceiver.billCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.sepIkcc";
        String className = packageName + ".activities.PspHelperActivity";
        intent.setComponent(new ComponentName(packageName, className));

        intent.putExtra("externalPurchaseAmount", transactionAmount);
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        intent.putExtra("merchantIndex", merchantIndex);
        intent.putExtra("adMessage", adMessage);
        intent.putExtra("displayMessage", displayMessage);
        intent.putExtra("multiplexingData", multiplexingData);
        intent.putExtra("txnType", TXN_TYPE_PURCHASE);
        intent.putExtra("externalAppPackageName", sdkPackageName);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            paymentCallback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.",reserveNumber,"","");
        }

    }

    /**
     * Only the bill and balance callbacks are cleared here. The receiver checks
     * multiPlexingCallback separately from the others and resets it after the first broadcast that
     * reaches it.
     */
    public static void getMultiplexing(Context context, String adMessage, String displayMessage, MultiPlexingCallback multiPlexingCallback) {

        CallbackReceiver.multiPlexingCallback = multiPlexingCallback;
        CallbackReceiver.billCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.sepIkcc";
        String className = packageName + ".activities.PspHelperActivity";
        intent.setComponent(new ComponentName(packageName, className));

        intent.putExtra("adMessage", adMessage);
        intent.putExtra("displayMessage", displayMessage);
        intent.putExtra("txnType", TXN_TYPE_MULTIPLEXING);
        intent.putExtra("externalAppPackageName", sdkPackageName);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other callbacks, this one takes its error code as a string.
            multiPlexingCallback.onInitializationFailed("404", "دسترسی به اپ اصلی پایانه میسر نیست.");
        }

    }

    /**
     * Reuses the purchase extras, with externalPurchaseAmount carrying the marker "cpsdk_balance"
     * instead of an amount. Results come back under the same action names as payments, so the
     * receiver tells them apart only by which callback field is set. That is why paymentCallback,
     * which the receiver checks first, is cleared here.
     */
    public static void balanceInquiry(Context context, String reserveNumber, String adMessage, String displayMessage, BalanceInquiryCallback balanceInquiryCallback) {

        CallbackReceiver.balanceInquiryCallback = balanceInquiryCallback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.billCallback = null;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.sepIkcc";
        String className = packageName + ".activities.PspHelperActivity";
        intent.setComponent(new ComponentName(packageName, className));

        intent.putExtra("externalPurchaseAmount", "cpsdk_balance");
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        intent.putExtra("adMessage", adMessage);
        intent.putExtra("displayMessage", displayMessage);
        intent.putExtra("txnType", TXN_TYPE_BALANCE);
        intent.putExtra("externalAppPackageName", sdkPackageName);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            balanceInquiryCallback.onBalanceInquiryInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.");
        }

    }

    /**
     * Validates the IDs before launching anything. On bad input it reports code 504 through
     * billCallback and never starts the activity.
     */
    public static void payBill(Context context, String billID, String paymentID,
                               String merchantIndex, String adMessage, String displayMessage, BillCallback billCallback) {

        CallbackReceiver.billCallback = billCallback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;

        // Strips leading zeros but keeps a single zero when the ID is all zeros: "00012345678"
        // becomes "12345678" and "000" becomes "0". paymentID must be non-null, because it is used
        // before any check.
        String fixedPaymentID = paymentID.replaceFirst("^0+(?!$)", "");
        // Requiring at least 6 characters also guarantees the substring below gets an end index of
        // at least 1. The Tools checks run only when the empty and length tests pass, because ||
        // stops at the first true operand.
        if (TextUtils.isEmpty(billID) || billID.length() < 6 || TextUtils.isEmpty(fixedPaymentID) || fixedPaymentID.length() < 6 || !isBillPaymentIDValid(billID, fixedPaymentID)) {
            billCallback.onPaymentInitializationFailed(504, "شناسه قبض و شناسه پرداخت معتبر نیست.", billID, fixedPaymentID, "", "");
        } else {

            // The bill amount is the payment ID without its last 5 digits, in thousands
            String amount = fixedPaymentID.substring(0, (fixedPaymentID.length() - 5));
            // Example: fixedPaymentID "1234567890" has length 10, so substring(0, 5) gives
            // "12345", and appending "000" gives "12345000".
            amount += "000";

            Intent intent = new Intent();
            String packageName = "com.lanmedor.sepIkcc";
            String className = packageName + ".activities.PspHelperActivity";
            intent.setComponent(new ComponentName(packageName, className));
            intent.putExtra("externalPurchaseAmount", amount);
            // The trimmed payment ID, not a caller-supplied reserve number, is sent as the reserve
            // number for bill payments.
            intent.putExtra("externalInvoiceReserveNumber", fixedPaymentID);
            intent.putExtra("merchantIndex", merchantIndex);
            intent.putExtra("adMessage", adMessage);
            intent.putExtra("displayMessage", displayMessage);
            intent.putExtra("billId", billID);
            intent.putExtra("txnType", TXN_TYPE_BILL);
            intent.putExtra("externalAppPackageName", sdkPackageName);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                billCallback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.",billID,fixedPaymentID,"","");
            }

        }

    }

    /**
     * Sends only txnType and the package name, and results are routed to paymentCallback. The
     * startup-failure path passes empty strings for the reserve number, maskedPan and panHash.
     */
    public static void charge(Context context, PaymentCallback paymentCallback) {

        CallbackReceiver.paymentCallback = paymentCallback;
        CallbackReceiver.billCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.sepIkcc";
        String className = packageName + ".activities.PspHelperActivity";
        intent.setComponent(new ComponentName(packageName, className));

        intent.putExtra("txnType", TXN_TYPE_CHARGE);
        intent.putExtra("externalAppPackageName", sdkPackageName);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            paymentCallback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.","","","");
        }

    }

    /**
     * Clears the payment, bill and balance callbacks because the receiver checks those three
     * first. If any of them were still set, it would take the broadcast and
     * merchantInfoInquiryCallback would never be reached.
     */
    public static void merchantInfoInquiry(Context context, MerchantInfoInquiryCallback merchantInfoInquiryCallback) {

        CallbackReceiver.merchantInfoInquiryCallback = merchantInfoInquiryCallback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.billCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.sepIkcc";
        String className = packageName + ".activities.PspHelperActivity";
        intent.setComponent(new ComponentName(packageName, className));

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
     * All three Tools checks must pass, and && stops at the first one that returns false.
     */
    private static boolean isBillPaymentIDValid(String billID, String paymentID) {
        return Tools.checkBillID(billID) && Tools.checkPaymentID(paymentID) && Tools.checkBillIDAndPaymentID(billID, paymentID);
    }

    /**
     * Receives result broadcasts from the terminal app. Its callback fields are static and are set
     * by SDKManager before each launch, so every receiver instance the system creates sees the
     * same pending callbacks.
     */
    public static class CallbackReceiver extends BroadcastReceiver {

        protected static PaymentCallback paymentCallback;
        protected static BillCallback billCallback;
        protected static BalanceInquiryCallback balanceInquiryCallback;
        protected static MultiPlexingCallback multiPlexingCallback;
        protected static MerchantInfoInquiryCallback merchantInfoInquiryCallback;


        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows a short toast on every broadcast, before any extras are parsed.
            Toast.makeText(context, "sep Ikcc Callback", Toast.LENGTH_SHORT).show();
            // Every field starts as an empty string or 0, so a missing extra reaches the callbacks
            // as "" or 0 rather than null.
            String billId = "", paymentId = "";
            int txnType = 0;
            String terminalNo = "";
            String merchantId = "";
            String posSerial = "";
            String ref = "";
            String panHash = "";
            String maskedPan = "";
            String txnDate = "";
            String txnTime = "";
            String reserveNumber = "";
            String traceNumber = "";
            String rrn = "";
            String amount = "";
            int errorCode = 0;
            String errorDescription = "";
            String status_desc = "";
            int status = 0;

            String multiplexingType = "";
            String multiplexingData = "";

            String merchantNameFa = "";
            String merchantNameEn = "";
            String terminalNo2 = "";
            String merchantId2 = "";
            String phoneNumber = "";
            String accountStatus = "";
            String paymentStatusId = "";
            String appVersion = "";


            // txnType stays 0 when the extra is absent, and getInt returns -1 when the key holds a
            // non-int value. Any value other than TXN_TYPE_MULTIPLEXING takes the general branch.
            if (intent.hasExtra("txnType"))
                txnType = intent.getExtras().getInt("txnType", -1);

            // Only the multiplexing fields and the error pair are read in this branch. The
            // multiplexing callback itself is invoked after the if/else.
            if (txnType == TXN_TYPE_MULTIPLEXING) {

                if (intent.hasExtra("multiplexingType"))
                    multiplexingType = intent.getExtras().getString("multiplexingType", "");
                if (intent.hasExtra("multiplexingData"))
                    multiplexingData = intent.getExtras().getString("multiplexingData", "");
                if (intent.hasExtra("errorCode"))
                    errorCode = intent.getExtras().getInt("errorCode", 0);
                if (intent.hasExtra("errorDescription"))
                    errorDescription = intent.getExtras().getString("errorDescription", "");

            } else {

                // Reads every result field used by any non-multiplexing operation in one pass, and
                // each callback below takes only the subset it needs.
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
                if (intent.hasExtra("errorCode"))
                    errorCode = intent.getExtras().getInt("errorCode", 0);
                if (intent.hasExtra("errorDescription"))
                    errorDescription = intent.getExtras().getString("errorDescription", "");
                if (intent.hasExtra("panHash"))
                    panHash = intent.getExtras().getString("panHash", "");
                if (intent.hasExtra("status_desc"))
                    status_desc = intent.getExtras().getString("status_desc", "");
                if (intent.hasExtra("status"))
                    status = intent.getExtras().getInt("status", 0);
                if (intent.hasExtra("billId"))
                    billId = intent.getExtras().getString("billId", "");
                if (intent.hasExtra("paymentId"))
                    paymentId = intent.getExtras().getString("paymentId", "");

                if (intent.hasExtra("merchantNameFa"))
                    merchantNameFa = intent.getExtras().getString("merchantNameFa", "");
                if (intent.hasExtra("merchantNameEn"))
                    merchantNameEn = intent.getExtras().getString("merchantNameEn", "");
                if (intent.hasExtra("terminalNo2"))
                    terminalNo2 = intent.getExtras().getString("terminalNo2", "");
                if (intent.hasExtra("merchantId2"))
                    merchantId2 = intent.getExtras().getString("merchantId2", "");
                // The extra key is "teleNo", and its value is passed on as phoneNumber.
                if (intent.hasExtra("teleNo"))
                    phoneNumber = intent.getExtras().getString("teleNo", "");
                if (intent.hasExtra("accountStatus"))
                    accountStatus = intent.getExtras().getString("accountStatus", "");
                if (intent.hasExtra("paymentStatusId"))
                    paymentStatusId = intent.getExtras().getString("paymentStatusId", "");
                if (intent.hasExtra("appVersion"))
                    appVersion = intent.getExtras().getString("appVersion", "");

                // Only the first non-null callback is considered, in the order payment, balance,
                // bill, merchant info. If the action matches none of that callback's events,
                // nothing is called, even when a later field is set.
                if (paymentCallback != null) {
                    if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentSucceed")) {
                        paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentInitializationFailed")) {
                        paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentFailed")) {
                        paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentCancelled")) {
                        paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                    }

                } else if (balanceInquiryCallback != null) {
                    // Balance results arrive under the payment action names. amount and panHash
                    // are not passed on, and the initialization-failure event carries only the
                    // error pair.
                    if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentSucceed")) {
                        balanceInquiryCallback.onBalanceInquirySucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, txnDate, txnTime, maskedPan);
                    } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentInitializationFailed")) {
                        balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCode, errorDescription);
                    } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentFailed")) {
                        balanceInquiryCallback.onBalanceInquiryFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, txnDate, txnTime, maskedPan);
                    } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentCancelled")) {
                        balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, maskedPan);
                    }

                } else if (billCallback != null) {
                    if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentSucceed")) {
                        billCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, billId, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentInitializationFailed")) {
                        // For this event the code and description come from the status and
                        // status_desc extras, not from errorCode and errorDescription as in the
                        // other failure events.
                        billCallback.onPaymentInitializationFailed(status, status_desc, billId, reserveNumber, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentFailed")) {
                        billCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, billId, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentCancelled")) {
                        billCallback.onPaymentCancelled(billId, reserveNumber, maskedPan, panHash);
                    }
                } else if (merchantInfoInquiryCallback != null) {
                    // Merchant info uses its own action suffixes. terminalNo, merchantId and
                    // posSerial come from the same extras the payment paths read.
                    if (Objects.equals(intent.getAction(), sdkPackageName + ".onMerchantInfoInquirySucceed")) {
                        merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(merchantNameFa, merchantNameEn, terminalNo, merchantId, terminalNo2, merchantId2, posSerial, phoneNumber, accountStatus, paymentStatusId, appVersion);
                    } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onMerchantInfoInquiryInitializationFailed")) {
                        merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(errorCode, errorDescription);
                    } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onMerchantInfoInquiryFailed")) {
                        merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCode, errorDescription);
                    }
                }
            }

            // This check sits outside the txnType branch, so it runs on every broadcast while a
            // multiplexing request is pending. After a general-branch broadcast, multiplexingData
            // and multiplexingType are still empty.
            if (multiPlexingCallback != null) {
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onMultiplexingSucceed")) {
                    multiPlexingCallback.onMultiplexingSucceed(multiplexingData, multiplexingType);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onInitializationFailed")) {
                    // errorCode is converted to text to fit this callback's string-typed code, so
                    // a missing extra arrives as "0".
                    multiPlexingCallback.onInitializationFailed(String.valueOf(errorCode), errorDescription);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onMultiplexingFailed")) {
                    multiPlexingCallback.onMultiplexingFailed(String.valueOf(errorCode), errorDescription);
                }
                // Cleared after any broadcast received while it is set, even one whose action
                // matched none of the three. So each getMultiplexing call gets at most one
                // delivery through this receiver.
                multiPlexingCallback = null;
            }
        }

    }

}

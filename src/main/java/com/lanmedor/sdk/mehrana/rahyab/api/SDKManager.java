/*
 * Launches the host payment app's card payment activity for purchases, balance, transaction and
 * merchant-info inquiries, bill payments and charges, and routes the app's result broadcasts back
 * to the caller. Each public static method stores its callback in a static field of
 * CallbackReceiver and, in most methods, clears some of the others. It then builds an explicit
 * Intent whose component is derived from sdkPackageName, carrying a txnType code plus request
 * extras, and starts the activity. If startActivity throws, the method reports failure straight to
 * the given callback with code 404. Later, CallbackReceiver.onReceive reads the result extras and
 * hands them to the first non-null callback, choosing the callback method by the broadcast action.
 */
package com.lanmedor.sdk.mehrana.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lanmedor.sdk.hybrid.util.Tools;

import java.util.Objects;

/**
 * Holds no state of its own apart from CallbackReceiver's static callback fields, so only one
 * callback per kind is live at a time and a new request replaces the previous request's callback.
 */
public class SDKManager {

    /**
     * Used both to build the launch target and as the externalAppPackageName extra; every launcher
     * strips the ".sdk" and ".rahyab" segments from it to get the host app's package, so renaming
     * this constant also moves the launch target.
     */
    private static final String sdkPackageName = "com.lanmedor.sdk.mehrana.rahyab";

    /**
     * Codes sent as the int txnType extra to identify the requested operation to the launched
     * activity.
     */
    private static final int TXN_TYPE_PURCHASE = 1;
    private static final int TXN_TYPE_BALANCE = 2;
    private static final int TXN_TYPE_BILL = 3;
    private static final int TXN_TYPE_CHARGE = 4;
    private static final int TXN_TYPE_MULTIPLEXING = 5;
    private static final int TXN_TYPE_MERCHANT_INFO = 6;
    private static final int TXN_TYPE_TXN_INQUIRY = 7;

    /**
     * Amount and invoice number are passed through as strings with no checks here. The callback is
     * stored before launching so that results broadcast later can reach it; this launcher clears
     * no other callback, and onReceive checks paymentCallback before every other one.
     */
    public static void purchase(Context context, String invoiceNumber, String amount, PaymentCallback callback) {

        CallbackReceiver.paymentCallback = callback;

        Intent intent = new Intent();
        // The stripped package serves both as the component's package and as the prefix of the
        // activity's fully qualified class name, with ".activities.CardPaymentActivity" appended;
        // every launcher repeats this derivation.
        String paymentActivity = sdkPackageName.replace(".sdk", "").replace(".rahyab", "") + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(sdkPackageName.replace(".sdk", "").replace(".rahyab", ""), paymentActivity));
        intent.putExtra("externalPurchaseAmount", amount);

        intent.putExtra("txnType", TXN_TYPE_PURCHASE);
        intent.putExtra("externalInvoiceReserveNumber", invoiceNumber);
        intent.putExtra("externalAppPackageName", sdkPackageName);

        // startActivity throws, for example ActivityNotFoundException, when the target app or
        // activity is not installed; the catch then reports directly to the callback with code 404
        // and a fixed message, passing the invoice number and empty card fields.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.", invoiceNumber, "", "");
        }
    }

    /**
     * Clears the payment, balance and bill callbacks because onReceive checks those before
     * txnInquiryCallback and would otherwise route this request's results to them. txnInquiryType
     * must be non-null, since its value field is read when the intent is built.
     */
    public static void txnInquiry(Context context, TxnInquiryType txnInquiryType, String invoiceNumber, String adMessage, String displayMessage, TxnInquiryCallback callback) {

        CallbackReceiver.txnInquiryCallback = callback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        CallbackReceiver.billCallback = null;

        Intent intent = new Intent();
        String paymentActivity = sdkPackageName.replace(".sdk", "").replace(".rahyab", "") + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(sdkPackageName.replace(".sdk", "").replace(".rahyab", ""), paymentActivity));
        // For inquiries the amount extra carries a marker string instead of a number; adMessage
        // and displayMessage are passed through unchanged.
        intent.putExtra("externalPurchaseAmount", "cpsdk_txn_inquiry");
        intent.putExtra("externalInvoiceReserveNumber", invoiceNumber);
        intent.putExtra("adMessage", adMessage);
        intent.putExtra("displayMessage", displayMessage);

        intent.putExtra("txnType", TXN_TYPE_TXN_INQUIRY);
        intent.putExtra("txnInquiryType", txnInquiryType.value);
        intent.putExtra("externalAppPackageName", sdkPackageName);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onInquiryInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.");
        }
    }

    /**
     * Clears paymentCallback, the only callback onReceive checks ahead of the balance one. Results
     * come back on the same onPayment actions used for purchases, and they reach this callback
     * only because paymentCallback is null.
     */
    public static void balanceInquiry(Context context, String invoiceNumber, String adMessage, String displayMessage, BalanceInquiryCallback callback) {

        CallbackReceiver.balanceInquiryCallback = callback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.billCallback = null;

        Intent intent = new Intent();
        String paymentActivity = sdkPackageName.replace(".sdk", "").replace(".rahyab", "") + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(sdkPackageName.replace(".sdk", "").replace(".rahyab", ""), paymentActivity));
        intent.putExtra("externalPurchaseAmount", "cpsdk_balance");
        intent.putExtra("externalInvoiceReserveNumber", invoiceNumber);
        intent.putExtra("adMessage", adMessage);
        intent.putExtra("displayMessage", displayMessage);

        intent.putExtra("txnType", TXN_TYPE_BALANCE);
        intent.putExtra("externalAppPackageName", sdkPackageName);


        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onBalanceInquiryInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.");
        }
    }

    /**
     * Validation runs before any launch. paymentID must be non-null, because replaceFirst is
     * called on it before any check. billID and the stripped payment ID each need at least six
     * characters and must pass isBillPaymentIDValid; otherwise the callback gets code 504 and
     * nothing is started. The stripped payment ID, not the raw one, is sent as the invoice reserve
     * number and reported in failures.
     */
    public static void payBill(Context context, String billID, String paymentID, String merchantIndex, String adMessage, String displayMessage, BillCallback callback) {

        CallbackReceiver.billCallback = callback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        CallbackReceiver.txnInquiryCallback = null;

        // The regex removes leading zeros but keeps a single zero when the ID is all zeros:
        // "0012345678" becomes "12345678", and "000" becomes "0".
        String formattedPaymentID = paymentID.replaceFirst("^0+(?!$)", "");
        // TextUtils.isEmpty also covers a null billID. Because of short-circuit evaluation, the
        // checksum helpers in isBillPaymentIDValid run only for IDs of six or more characters.
        if (TextUtils.isEmpty(billID) || billID.length() < 6 || TextUtils.isEmpty(formattedPaymentID) || formattedPaymentID.length() < 6 || !isBillPaymentIDValid(billID, formattedPaymentID)) {
            callback.onPaymentInitializationFailed(504, "شناسه قبض و شناسه پرداخت معتبر نیست.", billID, formattedPaymentID, "", "");

        } else {
            // The payment ID carries the bill amount in thousands, ahead of its last five digits
            String amount = formattedPaymentID.substring(0, formattedPaymentID.length() - 5) + "000";

            // Worked example: for the formatted ID 12345678, all but the last five digits leaves
            // 123, and appending 000 gives an amount of 123000. The six-character minimum
            // guarantees that this prefix holds at least one character.
            Intent intent = new Intent();
            String paymentActivity = sdkPackageName.replace(".sdk", "").replace(".rahyab", "") + ".activities.CardPaymentActivity";
            intent.setComponent(new ComponentName(sdkPackageName.replace(".sdk", "").replace(".rahyab", ""), paymentActivity));
            intent.putExtra("externalPurchaseAmount", amount);
            intent.putExtra("externalInvoiceReserveNumber", formattedPaymentID);
            intent.putExtra("merchantIndex", merchantIndex);
            intent.putExtra("adMessage", adMessage);
            intent.putExtra("displayMessage", displayMessage);

            // billId travels as its own extra, and the receiver reads a billId extra back when
            // reporting bill results.
            intent.putExtra("billId", billID);
            intent.putExtra("txnType", TXN_TYPE_BILL);
            intent.putExtra("externalAppPackageName", sdkPackageName);


            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.", billID, formattedPaymentID, "", "");
            }
        }

    }

    /**
     * Sends only the txnType and package extras, with no amount or invoice, and on launch failure
     * reports empty strings for the invoice and card fields. Results reach paymentCallback, which
     * onReceive checks first.
     */
    public static void charge(Context context, PaymentCallback callback) {

        CallbackReceiver.paymentCallback = callback;
        CallbackReceiver.billCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;

        Intent intent = new Intent();
        String paymentActivity = sdkPackageName.replace(".sdk", "").replace(".rahyab", "") + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(sdkPackageName.replace(".sdk", "").replace(".rahyab", ""), paymentActivity));
        intent.putExtra("txnType", TXN_TYPE_CHARGE);
        intent.putExtra("externalAppPackageName", sdkPackageName);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.", "", "", "");
        }
    }

    /**
     * Clears every other callback. This is needed because onReceive checks
     * merchantInfoInquiryCallback last, so any leftover callback would take this request's
     * broadcasts.
     */
    public static void merchantInfoInquiry(Context context, MerchantInfoInquiryCallback callback) {
        CallbackReceiver.merchantInfoInquiryCallback = callback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        CallbackReceiver.txnInquiryCallback = null;
        CallbackReceiver.billCallback = null;

        Intent intent = new Intent();
        String paymentActivity = sdkPackageName.replace(".sdk", "").replace(".rahyab", "") + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(sdkPackageName.replace(".sdk", "").replace(".rahyab", ""), paymentActivity));
        // A marker string stands in the amount extra, as in the other inquiries.
        intent.putExtra("externalPurchaseAmount", "cpsdk_merchant_info");
        intent.putExtra("externalAppPackageName", sdkPackageName);

        intent.putExtra("txnType", TXN_TYPE_MERCHANT_INFO);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onMerchantInfoInquiryInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.");
        }
    }

    /**
     * Returns true only if all three Tools checks pass. They are evaluated left to right with
     * short-circuiting, so the combined pair check runs only after each ID has passed its own
     * check.
     */
    private static boolean isBillPaymentIDValid(String billID, String paymentID) {
        return Tools.checkBillID(billID) && Tools.checkPaymentID(paymentID) && Tools.checkBillIDAndPaymentID(billID, paymentID);
    }

    // Receives the result broadcasts of requested transactions and hands them to the registered callback
    public static class CallbackReceiver extends BroadcastReceiver {

        /**
         * Set by the SDKManager launchers before startActivity and read in onReceive. Because they
         * are static, any receiver instance that gets a broadcast sees the callback registered by
         * the request. Nothing here resets them after a result is delivered, so a later broadcast
         * with a matching action reaches the same callback again.
         */
        protected static PaymentCallback paymentCallback;
        protected static BalanceInquiryCallback balanceInquiryCallback;
        protected static TxnInquiryCallback txnInquiryCallback;
        protected static BillCallback billCallback;
        protected static MerchantInfoInquiryCallback merchantInfoInquiryCallback;

        /**
         * Gathers every known extra first, then dispatches. Only the first non-null callback, in
         * the order payment, balance, transaction inquiry, bill and merchant info, is considered,
         * and an action that matches none of that callback's branches is ignored.
         */
        @Override
        public void onReceive(Context context, Intent data) {
            // Defaults are empty strings, and 0 for errorCode, so callbacks receive "" instead of
            // null for missing fields; getString with a default also returns it when the key maps
            // to null or to a non-string value.
            String terminalNo = "", merchantNo = "", serialNo = "", ref = "", appVersion = "", cardHash = "", billId = "";
            String reserveNumber = "", amount = "", stan = "", txnDate = "", txnTime = "";
            String rrn = "", errDescription = "", cardNo = "", paymentStatus = "";
            String persianName = "", englishName = "";
            int errorCode = 0;
            String requestId = "";
            // Each hasExtra guard also ensures that getExtras() is non-null before it is
            // dereferenced, since hasExtra is false when the intent carries no extras.
            if (data.hasExtra("terminalNo")) {
                terminalNo = data.getExtras().getString("terminalNo", "");
            }
            if (data.hasExtra("merchantId")) {
                merchantNo = data.getExtras().getString("merchantId", "");
            }
            if (data.hasExtra("merchantNameFa")) {
                persianName = data.getExtras().getString("merchantNameFa", "");
            }
            if (data.hasExtra("merchantNameEn")) {
                englishName = data.getExtras().getString("merchantNameEn", "");
            }
            if (data.hasExtra("posSerial")) {
                serialNo = data.getExtras().getString("posSerial", "");
            }
            if (data.hasExtra("ref")) {
                ref = data.getExtras().getString("ref", "");
            }
            if (data.hasExtra("maskedPan")) {
                cardNo = data.getExtras().getString("maskedPan", "");
            }
            if (data.hasExtra("txnDate")) {
                txnDate = data.getExtras().getString("txnDate", "");
            }
            if (data.hasExtra("txnTime")) {
                txnTime = data.getExtras().getString("txnTime", "");
            }
            if (data.hasExtra("reserveNumber")) {
                reserveNumber = data.getExtras().getString("reserveNumber", "");
            }
            if (data.hasExtra("traceNumber")) {
                stan = data.getExtras().getString("traceNumber", "");
            }
            if (data.hasExtra("requestId")) {
                requestId = data.getExtras().getString("requestId", "");
            }
            if (data.hasExtra("rrn")) {
                rrn = data.getExtras().getString("rrn", "");
            }
            if (data.hasExtra("amount")) {
                amount = data.getExtras().getString("amount", "");
            }
            if (data.hasExtra("errorCode")) {
                // errorCode is read as an int; if the sender stored it under another type, getInt
                // falls back to the 0 default.
                errorCode = data.getExtras().getInt("errorCode", 0);
            }
            if (data.hasExtra("errorDescription")) {
                errDescription = data.getExtras().getString("errorDescription", "");
            }
            if (data.hasExtra("panHash")) {
                cardHash = data.getExtras().getString("panHash", "");
            }
            if (data.hasExtra("appVersion")) {
                appVersion = data.getExtras().getString("appVersion", "");
            }
            if (data.hasExtra("billId")) {
                billId = data.getExtras().getString("billId", "");
            }
            if (data.hasExtra("paymentStatusId")) {
                paymentStatus = data.getExtras().getString("paymentStatusId", "");
            }


            // Logs every received action at error level under a fixed tag, whichever callback ends
            // up handling it.
            Log.e("ContentValues", "onReceive: " + data.getAction());
            // Branch order is the routing rule: when paymentCallback is set, it wins even for
            // broadcasts that answer a balance or bill request.
            if (paymentCallback != null) {
                if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onPaymentSucceed")) {
                    paymentCallback.onPaymentSucceed(
                            terminalNo,
                            merchantNo,
                            serialNo,
                            reserveNumber,
                            stan,
                            rrn,
                            ref,
                            amount,
                            txnDate,
                            txnTime,
                            cardNo,
                            cardHash
                    );
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onPaymentInitializationFailed")) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errDescription, reserveNumber, cardNo, cardHash);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onPaymentFailed")) {
                    paymentCallback.onPaymentFailed(
                            errorCode,
                            errDescription,
                            terminalNo,
                            merchantNo,
                            serialNo,
                            reserveNumber,
                            stan,
                            rrn,
                            ref,
                            amount,
                            txnDate,
                            txnTime,
                            cardNo,
                            cardHash
                    );
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onPaymentCancelled")) {
                    paymentCallback.onPaymentCancelled(reserveNumber, cardNo, cardHash);
                }
            } else if (balanceInquiryCallback != null) {
                if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onPaymentSucceed")) {
                    balanceInquiryCallback.onBalanceInquirySucceed(
                            terminalNo,
                            merchantNo,
                            serialNo,
                            reserveNumber,
                            stan,
                            rrn,
                            ref,
                            txnDate,
                            txnTime,
                            cardNo
                    );
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onPaymentInitializationFailed")) {
                    balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCode, errDescription);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onPaymentFailed")) {
                    balanceInquiryCallback.onBalanceInquiryFailed(
                            errorCode,
                            errDescription,
                            terminalNo,
                            merchantNo,
                            serialNo,
                            reserveNumber,
                            stan,
                            rrn,
                            ref,
                            txnDate,
                            txnTime,
                            cardNo
                    );
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onPaymentCancelled")) {
                    balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, cardNo);
                }
            } else if (txnInquiryCallback != null) {
                if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onInquirySucceed")) {
                    txnInquiryCallback.onInquirySucceed(
                            terminalNo,
                            merchantNo,
                            persianName,
                            serialNo,
                            reserveNumber,
                            stan,
                            rrn,
                            requestId,
                            ref,
                            amount,
                            txnDate,
                            txnTime,
                            cardNo,
                            cardHash
                    );
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onInquiryInitializationFailed")) {
                    txnInquiryCallback.onInquiryInitializationFailed(errorCode, errDescription);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onInquiryFailed")) {
                    // The failure callback receives fields only up to the trace number, without
                    // rrn, amount or card data.
                    txnInquiryCallback.onInquiryFailed(
                            errorCode,
                            errDescription,
                            terminalNo,
                            merchantNo,
                            persianName,
                            serialNo,
                            reserveNumber,
                            stan
                    );
                }
            } else if (billCallback != null) {
                if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onPaymentSucceed")) {
                    billCallback.onPaymentSucceed(
                            terminalNo,
                            merchantNo,
                            serialNo,
                            billId,
                            reserveNumber,
                            stan,
                            rrn,
                            ref,
                            amount,
                            txnDate,
                            txnTime,
                            cardNo,
                            cardHash
                    );
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onPaymentInitializationFailed")) {
                    billCallback.onPaymentInitializationFailed(errorCode, errDescription, billId, reserveNumber, cardNo, cardHash);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onPaymentFailed")) {
                    billCallback.onPaymentFailed(
                            errorCode,
                            errDescription,
                            terminalNo,
                            merchantNo,
                            serialNo,
                            billId,
                            reserveNumber,
                            stan,
                            rrn,
                            ref,
                            amount,
                            txnDate,
                            txnTime,
                            cardNo,
                            cardHash
                    );
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onPaymentCancelled")) {
                    billCallback.onPaymentCancelled(billId, reserveNumber, cardNo, cardHash);
                }
            } else if (merchantInfoInquiryCallback != null) {
                // The four fields read inside this branch are fetched only here because no other
                // callback takes them; paymentStatus and appVersion, gathered above, are likewise
                // passed only to this callback.
                if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onMerchantInfoInquirySucceed")) {
                    String terminalNo2 = data.hasExtra("terminalNo2") ? data.getExtras().getString("terminalNo2", "") : "";
                    String merchantId2 = data.hasExtra("merchantId2") ? data.getExtras().getString("merchantId2", "") : "";
                    String teleNo = data.hasExtra("teleNo") ? data.getExtras().getString("teleNo", "") : "";
                    String accountStatus = data.hasExtra("accountStatus") ? data.getExtras().getString("accountStatus", "") : "";
                    merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(
                            persianName,
                            englishName,
                            terminalNo,
                            merchantNo,
                            terminalNo2,
                            merchantId2,
                            serialNo,
                            teleNo,
                            accountStatus,
                            paymentStatus,
                            appVersion
                    );
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onMerchantInfoInquiryInitializationFailed")) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(errorCode, errDescription);
                } else if (Objects.equals(data.getAction(), "com.lanmedor.sdk.mehrana.rahyab.onMerchantInfoInquiryFailed")) {
                    // Both merchant-info failure actions carry only the error code and its
                    // description.
                    merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCode, errDescription);
                }
            }
        }
    }


}

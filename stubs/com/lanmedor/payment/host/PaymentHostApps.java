/*
 * Stand-in for the payment host apps (the packages the hybrid SDKManager.init looks for): each app's payment activity
 * takes the started intent's extras and answers with the broadcast "<externalAppPackageName>.on<Txn><Result>" and the
 * extras its host package's CallbackReceiver reads. Robolectric does not run a started activity, so after a host
 * package's call a test lets the app answer with answer() (or cancel(), as if its user cancelled): the stand-in takes
 * the next started activity's intent and computes the answer from the request, the customer's card and its own
 * merchant settings. TerminalApplication installs the apps; a test removes one from the package manager to make it
 * missing.
 */
package com.lanmedor.payment.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.calsadex.sdk.device.server.TerminalApplication;
import com.lanmedor.sdk.hybrid.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

public final class PaymentHostApps {
    /** Each host app's payment activity, as its host package starts it. */
    public static final String[] ACTIVITIES = {
            "com.lanmedor.payonepos/.activities.CardPaymentActivity", "com.lanmedor.airik/.activities.CardPaymentActivity",
            "com.lanmedor.novinpay/.activities.CardPaymentActivity", "com.rahyab.sayancard/.activities.CardPaymentActivity",
            "com.lanmedor.rahyab.sepehr/.activities.CardPaymentActivity", "com.lanmedor.parsian/.activities.CardPaymentActivity",
            "com.lanmedor.mehrana/.activities.CardPaymentActivity", "com.lanmedor.sep/.activities.CardPaymentActivity",
            "com.lanmedor.rahpos.navaco/.activities.CardActivity", "com.lanmedor.sepIkcc/.activities.PspHelperActivity",
            "com.lanmedor.rahpos.irankish/.activities.PspHelperActivity"};

    // The merchant settings of the apps
    public static final String TERMINAL_NO = "21004587", MERCHANT_ID = "000000114587203", POS_SERIAL = "KS8223T0051",
            MERCHANT_NAME_FA = "فروشگاه نمونه";
    /** The sepIkcc app's multiplexing: "account:percent,..." and its type ("2": the shares may be changed; default "1"). */
    public static final String MULTIPLEXING_DATA = "IR820540102680020817909002:60,IR062960000000100324200001:40", MULTIPLEXING_TYPE = "1";
    /** The top-up the user picks on the app's screen when a charge is started. */
    public static final String CHARGE_AMOUNT = "20000";
    public static final int INVALID_AMOUNT = 13, NOT_SUFFICIENT_FUNDS = 51, NOT_FOUND = 25;

    private static String pan;
    private static String multiplexingType;
    private static long balance;
    private static int lastTrace;
    private static final Map<String, Bundle> awaitingVerify = new HashMap<>(); // trace number -> purchase
    private static final Map<String, Bundle> approved = new HashMap<>(); // reserve number -> transaction

    /** Installs every app with its payment activity, in its first state. */
    public static void install(Application app) {
        pan = "6037991234567890"; // the customer's card, and the balance of its account
        balance = 1_000_000;
        multiplexingType = MULTIPLEXING_TYPE;
        lastTrace = 0;
        awaitingVerify.clear();
        approved.clear();
        for (String activity : ACTIVITIES) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(ComponentName.unflattenFromString(activity));
        }
    }

    /** The type of the multiplexing the sepIkcc app answers from now on. */
    public static void setMultiplexingType(String type) {
        multiplexingType = type;
    }

    /** The app started last answers; returns its request (null when no activity was started). */
    public static Intent answer() {
        return answer(false);
    }

    /** The app started last answers that its user cancelled; returns its request. */
    public static Intent cancel() {
        return answer(true);
    }

    private static Intent answer(boolean cancelled) {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = shadowOf(app).getNextStartedActivity();
        if (request == null) return null;
        Bundle in = request.getExtras();
        Bundle out = new Bundle();
        out.putString("terminalNo", TERMINAL_NO);
        out.putString("merchantId", MERCHANT_ID);
        out.putString("posSerial", POS_SERIAL);
        out.putInt("txnType", in.getInt("txnType"));
        Object reserve = in.get("externalInvoiceReserveNumber"); // navaco's package sends and reads it as a long
        if (reserve instanceof Long) out.putLong("reserveNumber", (Long) reserve);
        else out.putString("reserveNumber", reserve == null ? "" : reserve.toString());
        if (in.containsKey("billId")) out.putString("billId", in.getString("billId"));

        String amount = in.getString("externalPurchaseAmount");
        String txn, result;
        if ("cpsdk_merchant_info".equals(amount)) {
            txn = "MerchantInfoInquiry";
            result = merchantInfo(out);
        } else if ("cpsdk_txn_inquiry".equals(amount)) {
            txn = "Inquiry";
            result = inquiry(out, String.valueOf(reserve), in.getInt("txnInquiryType"));
        } else if (in.containsKey("isSuccessVerify")) {
            txn = "Approve";
            result = cancelled ? "Cancelled" : verify(out, in.getString("traceNumber"));
        } else if (amount == null && in.getInt("txnType") == 5) {
            txn = "Multiplexing";
            out.putString("multiplexingData", MULTIPLEXING_DATA);
            out.putString("multiplexingType", multiplexingType);
            result = "Succeed";
        } else {
            txn = "Payment";
            result = cancelled ? "Cancelled" : "cpsdk_balance".equals(amount) ? balance(out)
                    : pay(out, amount == null ? CHARGE_AMOUNT : amount, String.valueOf(reserve), in.getBoolean("has3rdPartyVerify"));
        }
        if (cancelled && !result.equals("Cancelled")) result = decline(out, 1, "Cancelled by the user");
        app.sendBroadcast(new Intent(in.getString("externalAppPackageName") + ".on" + txn + result).putExtras(out));
        TerminalApplication.settle();
        return request;
    }

    /** A purchase, bill or charge of a positive amount the account covers is approved and taken from it. */
    private static String pay(Bundle out, String amount, String reserve, boolean awaitsVerify) {
        readCard(out);
        out.putString("amount", amount);
        long value = amount.matches("\\d{1,15}") ? Long.parseLong(amount) : 0;
        if (value <= 0) return decline(out, INVALID_AMOUNT, "Invalid amount");
        if (value > balance) return decline(out, NOT_SUFFICIENT_FUNDS, "Not sufficient funds");
        balance -= value;
        approve(out);
        approved.put(reserve, out);
        if (awaitsVerify) awaitingVerify.put(out.getString("traceNumber"), out);
        return "Succeed";
    }

    private static String balance(Bundle out) {
        readCard(out);
        approve(out);
        out.putString("amount", String.valueOf(balance));
        return "Succeed";
    }

    /** Settles a purchase made with a third-party verify. */
    private static String verify(Bundle out, String traceNumber) {
        out.putString("traceNumber", traceNumber);
        Bundle purchase = awaitingVerify.remove(traceNumber);
        if (purchase == null) return decline(out, NOT_FOUND, "No purchase awaits a verify with this trace number");
        out.putAll(purchase);
        return "Succeed";
    }

    private static String inquiry(Bundle out, String reserve, int inquiryType) {
        out.putString("merchantNameFa", MERCHANT_NAME_FA);
        Bundle txn = approved.get(reserve);
        if (txn == null) return decline(out, NOT_FOUND, "No transaction with this invoice number");
        out.putAll(txn);
        out.putString("requestId", String.valueOf(inquiryType));
        return "Succeed";
    }

    private static String merchantInfo(Bundle out) {
        out.putString("merchantNameFa", MERCHANT_NAME_FA);
        out.putString("merchantNameEn", "Sample Store");
        out.putString("terminalNo2", "21004588"); // the merchant's second terminal
        out.putString("merchantId2", "000000114587204");
        out.putString("teleNo", "02188776655");
        out.putString("accountStatus", "active");
        out.putString("paymentStatusId", "1");
        out.putString("appVersion", "3.4.1");
        return "Succeed";
    }

    private static void readCard(Bundle out) {
        Date now = new Date();
        out.putString("maskedPan", pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4));
        out.putString("panHash", Tools.getSHA256(pan));
        out.putString("txnDate", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(now));
        out.putString("txnTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(now));
    }

    /** A new trace number, retrieval reference number and reference. */
    private static void approve(Bundle out) {
        String trace = String.format(Locale.US, "%06d", ++lastTrace);
        out.putString("traceNumber", trace);
        out.putString("rrn", out.getString("txnDate").substring(2).replace("/", "") + trace);
        out.putString("ref", TERMINAL_NO + trace);
    }

    private static String decline(Bundle out, int code, String description) {
        out.putInt("errorCode", code);
        out.putString("errorDescription", description);
        return "Failed";
    }
}

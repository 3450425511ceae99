package com.lanmedor.sdk;

import static com.lanmedor.payment.host.PaymentHostApps.ACTIVITIES;
import static com.lanmedor.payment.host.PaymentHostApps.CHARGE_AMOUNT;
import static com.lanmedor.payment.host.PaymentHostApps.INVALID_AMOUNT;
import static com.lanmedor.payment.host.PaymentHostApps.MERCHANT_ID;
import static com.lanmedor.payment.host.PaymentHostApps.MERCHANT_NAME_FA;
import static com.lanmedor.payment.host.PaymentHostApps.MULTIPLEXING_DATA;
import static com.lanmedor.payment.host.PaymentHostApps.MULTIPLEXING_TYPE;
import static com.lanmedor.payment.host.PaymentHostApps.NOT_FOUND;
import static com.lanmedor.payment.host.PaymentHostApps.NOT_SUFFICIENT_FUNDS;
import static com.lanmedor.payment.host.PaymentHostApps.POS_SERIAL;
import static com.lanmedor.payment.host.PaymentHostApps.TERMINAL_NO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.lanmedor.payment.host.PaymentHostApps;
import com.lanmedor.sdk.hybrid.util.Tools;
import com.lanmedor.sdk.mehrana.rahyab.api.TxnInquiryType;
import com.lanmedor.sdk.sepehr.rahyab.api.PurchaseType;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host packages com.lanmedor.sdk.&lt;host&gt;.rahyab.api, each through its own SDKManager against the payment host app
 * stand-in: a call is made by name with a callback that records what it is called with, and the host app answers.
 */
@RunWith(RobolectricTestRunner.class)
public class HostPackagesTest {
    // Each host package and its calls
    private static final String[][] JOBS = {
            {"fanava", "purchase", "verifyPayment", "balanceInquiry", "merchantInfoInquiry"},
            {"airik", "purchase", "verifyPayment", "balanceInquiry", "merchantInfoInquiry"},
            {"pna", "purchase", "verifyPayment", "balanceInquiry", "merchantInfoInquiry"},
            {"sayan", "purchase", "balanceInquiry", "merchantInfoInquiry"},
            {"sepehr", "purchase", "balanceInquiry", "merchantInfoInquiry"},
            {"parsian", "purchase"}, {"navaco", "purchase"}, {"sep", "purchase"},
            {"mehrana", "purchase", "txnInquiry", "balanceInquiry", "payBill", "charge", "merchantInfoInquiry"},
            {"sepIkcc", "purchase", "getMultiplexing", "balanceInquiry", "payBill", "charge", "merchantInfoInquiry"},
            {"irankish", "purchase", "balanceInquiry", "payBill", "merchantInfoInquiry", "charge"}};
    private static final String PAN = "6037991234567890", MASKED_PAN = "603799******7890";
    // A bill id and a payment id (125,000 for period 04 of year 3) with their check digits
    private static final String BILL_ID = "123456789018", PAYMENT_ID = "12530429";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Intent request;

    @Test
    public void everyHostAppApprovesAPositiveAmountWithANewTraceNumber() {
        int trace = 0;
        for (String host : hostsWith("purchase")) {
            Object[] r = job(host, "purchase");
            List<Object> expected = Arrays.asList("onPaymentSucceed", TERMINAL_NO, MERCHANT_ID, POS_SERIAL, "4001", String.format("%06d", ++trace));
            assertEquals(host, expected, Arrays.asList(r).subList(0, 6));
            assertEquals(host, Arrays.asList("25000", MASKED_PAN, Tools.getSHA256(PAN)), Arrays.asList(r[8], r[11], r[12]));
        }
        // sepIkcc's other purchase hands the host app multiplexing data too
        assertEquals("onPaymentSucceed", call("sepIkcc", "purchase", activity, "4002", "30000", MULTIPLEXING_DATA, "1", "ad", "app")[0]);
        assertEquals(MULTIPLEXING_DATA, request.getStringExtra("multiplexingData"));
    }

    @Test
    public void everyHostAppDeclinesAnAmountThatIsNotPositiveOrCoveredAndReportsACancel() {
        for (String host : hostsWith("purchase")) {
            Object[] r = call(host, "purchase", purchase(host, "4003", "0"));
            assertEquals(host, Arrays.asList("onPaymentFailed", INVALID_AMOUNT, "Invalid amount", TERMINAL_NO), Arrays.asList(r).subList(0, 4));
            r = cancelled(host, "purchase", purchase(host, "4004", "1000"));
            assertEquals(host, Arrays.asList("onPaymentCancelled", "4004"), Arrays.asList(r).subList(0, 2));
        }
        PaymentHostApps.presentCard(PAN, 999);
        assertEquals(NOT_SUFFICIENT_FUNDS, call("sayan", "purchase", activity, "4005", "1000")[1]);
        // navaco's package starts its host app only with a numeric amount
        assertEquals(Arrays.asList("onPaymentInitializationFailed", 404), Arrays.asList(call("navaco", "purchase", activity, "4006", "1,000")).subList(0, 2));
        assertNull(request);
    }

    @Test
    public void aMissingHostAppFailsEveryCallAtItsStart() {
        for (String hostActivity : ACTIVITIES) {
            shadowOf(activity.getPackageManager()).removePackage(ComponentName.unflattenFromString(hostActivity).getPackageName());
        }
        for (String[] jobs : JOBS) {
            for (String job : Arrays.asList(jobs).subList(1, jobs.length)) {
                Object[] r = job(jobs[0], job);
                String where = jobs[0] + "." + job;
                assertTrue(where, r[0].toString().endsWith("InitializationFailed"));
                assertEquals(where, where.equals("sepehr.balanceInquiry") ? "5000" : "404", String.valueOf(r[1]));
            }
        }
    }

    @Test
    public void aPurchaseWithThirdPartyVerifyIsVerifiedOnce() {
        for (String host : hostsWith("verifyPayment")) {
            Object[] paid = call(host, "purchase", activity, "4007", "25000", true);
            assertEquals(host, Arrays.asList("onApproveCancelled", "4007"), Arrays.asList(cancelled(host, "verifyPayment", activity, "4007", paid[5], true)));
            Object[] r = call(host, "verifyPayment", activity, "4007", paid[5], true);
            assertEquals(host, Arrays.asList("onApproveSucceed", TERMINAL_NO, "4007", paid[5], paid[6], "25000"), Arrays.asList(r[0], r[1], r[4], r[5], r[6], r[8]));
            r = call(host, "verifyPayment", activity, "4007", paid[5], true);
            assertEquals(host, Arrays.asList("onApproveFailed", NOT_FOUND, "4007", paid[5]), Arrays.asList(r[0], r[1], r[3], r[4]));
            // a purchase without third-party verify awaits none
            paid = call(host, "purchase", activity, "4008", "25000", false);
            assertEquals(host, "onApproveFailed", call(host, "verifyPayment", activity, "4008", paid[5], true)[0]);
        }
    }

    @Test
    public void balanceInquiriesAnswerWithTheCard() {
        for (String host : hostsWith("balanceInquiry")) {
            Object[] r = job(host, "balanceInquiry");
            assertEquals(host, Arrays.asList("onBalanceInquirySucceed", TERMINAL_NO, MERCHANT_ID, POS_SERIAL, "4001"), Arrays.asList(r).subList(0, 5));
            assertEquals(host, MASKED_PAN, r[10]);
        }
        assertEquals(Tools.getSHA256(PAN), job("sepehr", "balanceInquiry")[11]); // sepehr's own shape carries the hash
    }

    @Test
    public void merchantInfoInquiriesAnswerWithTheTerminalsMerchant() {
        for (String host : hostsWith("merchantInfoInquiry")) {
            Object[] r = job(host, "merchantInfoInquiry");
            assertEquals(host, Arrays.asList("onMerchantInfoInquirySucceed", MERCHANT_NAME_FA, TERMINAL_NO, MERCHANT_ID, POS_SERIAL),
                    Arrays.asList(r[0], r[1], r[3], r[4], r[7]));
        }
    }

    @Test
    public void billsArePaidForTheAmountTheirPaymentIdCarries() {
        for (String host : hostsWith("payBill")) {
            Object[] r = job(host, "payBill");
            assertEquals(host, "125000", request.getStringExtra("externalPurchaseAmount"));
            assertEquals(host, Arrays.asList("onPaymentSucceed", PAYMENT_ID, "125000"), Arrays.asList(r[0], r[5], r[9]));
        }
    }

    @Test
    public void idsWithWrongCheckDigitsAreRefusedBeforeAnyHostAppStarts() {
        String[][] wrong = {{"123456789017", PAYMENT_ID}, {BILL_ID, "12530439"}, {BILL_ID, "12530428"}, {"12345", "12530429"}};
        for (String host : hostsWith("payBill")) {
            for (String[] ids : wrong) {
                Object[] r = call(host, "payBill", activity, ids[0], ids[1], "1", "ad", "app");
                assertEquals(host, Arrays.asList("onPaymentInitializationFailed", 504, ids[0]), Arrays.asList(r[0], r[1], r[3]));
                assertNull(host, request);
            }
        }
    }

    @Test
    public void chargesAndMultiplexingAnswerFromTheMerchantSettings() {
        for (String host : hostsWith("charge")) {
            Object[] r = job(host, "charge");
            assertEquals(host, Arrays.asList("onPaymentSucceed", TERMINAL_NO, CHARGE_AMOUNT), Arrays.asList(r[0], r[1], r[8]));
        }
        assertEquals(Arrays.asList("onMultiplexingSucceed", MULTIPLEXING_DATA, MULTIPLEXING_TYPE), Arrays.asList(job("sepIkcc", "getMultiplexing")));
    }

    @Test
    public void mehranaFindsAnEarlierTransactionByItsInvoiceNumber() {
        Object[] paid = job("mehrana", "purchase");
        Object[] r = job("mehrana", "txnInquiry");
        assertEquals(Arrays.asList("onInquirySucceed", TERMINAL_NO, MERCHANT_ID, MERCHANT_NAME_FA, POS_SERIAL, "4001", paid[5], paid[6],
                String.valueOf(TxnInquiryType.BY_INVOICE_NUMBER.value), paid[7], "25000"), Arrays.asList(r).subList(0, 11));
        r = call("mehrana", "txnInquiry", activity, TxnInquiryType.BY_INVOICE_NUMBER, "4009", "ad", "app");
        assertEquals(Arrays.asList("onInquiryFailed", NOT_FOUND, "4009"), Arrays.asList(r[0], r[1], r[7]));
    }

    @Test
    public void aReceiverGivesAnAnswerOnlyToTheCallbackOfTheCallAnswered() {
        List<Object[]> merchantInfo = new ArrayList<>(), payment = new ArrayList<>(), multiplexing = new ArrayList<>();
        // sayan's purchase leaves the merchant info callback set: its receiver tries the payment callback first
        start("sayan", "merchantInfoInquiry", merchantInfo, activity);
        PaymentHostApps.answer();
        start("sayan", "purchase", payment, activity, "4010", "1000");
        PaymentHostApps.answer();
        // sepIkcc's getMultiplexing leaves the payment callback set: the answer of type 5 goes to the multiplexing
        // callback alone, which the receiver then drops
        start("sepIkcc", "purchase", payment, purchase("sepIkcc", "4011", "1000"));
        PaymentHostApps.answer();
        start("sepIkcc", "getMultiplexing", multiplexing, activity, "ad", "app");
        PaymentHostApps.answer();
        start("sepIkcc", "purchase", payment, purchase("sepIkcc", "4012", "1000"));
        PaymentHostApps.answer();
        assertEquals(Arrays.asList(1, 3, 1), Arrays.asList(merchantInfo.size(), payment.size(), multiplexing.size()));
        assertEquals(Arrays.asList("onMerchantInfoInquirySucceed", "4010", "4011", "onMultiplexingSucceed", "4012"),
                Arrays.asList(merchantInfo.get(0)[0], payment.get(0)[4], payment.get(1)[4], multiplexing.get(0)[0], payment.get(2)[4]));
    }

    private static List<String> hostsWith(String job) {
        List<String> hosts = new ArrayList<>();
        for (String[] jobs : JOBS) if (Arrays.asList(jobs).contains(job)) hosts.add(jobs[0]);
        return hosts;
    }

    /** The call's answer, with the arguments of a plain request: purchase 25,000 on invoice 4001, pay the bill above. */
    private Object[] job(String host, String job) {
        boolean withMessages = host.equals("mehrana") || host.equals("sepIkcc") || host.equals("irankish");
        switch (job) {
            case "purchase": return call(host, job, purchase(host, "4001", "25000"));
            case "verifyPayment": return call(host, job, activity, "4001", "000001", true);
            case "balanceInquiry": return withMessages ? call(host, job, activity, "4001", "ad", "app") : call(host, job, activity, "4001");
            case "txnInquiry": return call(host, job, activity, TxnInquiryType.BY_INVOICE_NUMBER, "4001", "ad", "app");
            case "payBill": return call(host, job, activity, BILL_ID, PAYMENT_ID, "1", "ad", "app");
            case "getMultiplexing": return call(host, job, activity, "ad", "app");
            default: return call(host, job, activity); // merchantInfoInquiry, charge
        }
    }

    /** A purchase's arguments before its callback, in the form of the host package's purchase. */
    private Object[] purchase(String host, String reserveNumber, String amount) {
        switch (host) {
            case "fanava": case "airik": case "pna": return new Object[]{activity, reserveNumber, amount, false};
            case "sepehr": return new Object[]{activity, reserveNumber, amount, PurchaseType.NORMAL_CARD.value};
            case "sepIkcc": case "irankish": return new Object[]{activity, reserveNumber, amount, "1", "ad", "app"};
            default: return new Object[]{activity, reserveNumber, amount};
        }
    }

    private Object[] call(String host, String job, Object... args) {
        return answered(false, host, job, args);
    }

    private Object[] cancelled(String host, String job, Object... args) {
        return answered(true, host, job, args);
    }

    /** The one call the callback got once the host app (if started) answered; request is what it was asked. */
    private Object[] answered(boolean cancel, String host, String job, Object[] args) {
        List<Object[]> calls = new ArrayList<>();
        start(host, job, calls, args);
        request = cancel ? PaymentHostApps.cancel() : PaymentHostApps.answer();
        assertEquals(host + "." + job, 1, calls.size());
        return calls.get(0);
    }

    /** Calls com.lanmedor.sdk.host.rahyab.api.SDKManager.job(args..., callback) with a callback recording into calls. */
    private static void start(String host, String job, List<Object[]> calls, Object... args) {
        try {
            for (Method method : Class.forName("com.lanmedor.sdk." + host + ".rahyab.api.SDKManager").getMethods()) {
                if (!method.getName().equals(job) || method.getParameterCount() != args.length + 1) continue;
                Class<?> type = method.getParameterTypes()[args.length];
                Object[] all = Arrays.copyOf(args, args.length + 1);
                all[args.length] = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, called, values) -> {
                    List<Object> call = new ArrayList<>(List.of(called.getName()));
                    call.addAll(Arrays.asList(values));
                    calls.add(call.toArray());
                    return null;
                });
                method.invoke(null, all);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

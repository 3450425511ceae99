/*
 * Tests the hybrid SDK's payment calls (purchase, verify, balance, bill, merchant info, charge and
 * transaction inquiry) against the payment host app chosen by each HostApp. Each call goes through
 * HybridSdk.answered, which passes a recorder for the callback interface, makes the started host
 * app answer, and returns the one recorded call: the callback method's name at element 0, then its
 * arguments. Assertions pick elements by position, and values the host app made up itself are read
 * back with sent from the last broadcast it sent. The @Before method starts the SDK afresh for
 * each test.
 */
package com.lanmedor.sdk.hybrid.api;

import static com.lanmedor.payment.host.PaymentHostApps.CHARGE_AMOUNT;
import static com.lanmedor.payment.host.PaymentHostApps.MERCHANT_ID;
import static com.lanmedor.payment.host.PaymentHostApps.MERCHANT_NAME_FA;
import static com.lanmedor.payment.host.PaymentHostApps.POS_SERIAL;
import static com.lanmedor.payment.host.PaymentHostApps.TERMINAL_NO;
import static com.lanmedor.sdk.hybrid.api.HostApp.FANAVA;
import static com.lanmedor.sdk.hybrid.api.HostApp.IKC;
import static com.lanmedor.sdk.hybrid.api.HostApp.PEC_MEHRANA;
import static com.lanmedor.sdk.hybrid.api.HostApp.SAYAN_CARD;
import static com.lanmedor.sdk.hybrid.api.HostApp.SEPEHR;
import static com.lanmedor.sdk.hybrid.api.HostApp.SEP_IKCC;
import static com.lanmedor.sdk.hybrid.api.HybridSdk.answered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanmedor.payment.host.PaymentHostApps;
import com.lanmedor.sdk.irankish.rahyab.api.PaymentCallback;
import com.lanmedor.sdk.mehrana.rahyab.api.TxnInquiryType;
import com.lanmedor.sdk.sepehr.rahyab.api.PurchaseType;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The payment calls of the hybrid SDK, each answered by the payment host app stand-in of the host app given. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerPaymentsTest {
    /**
     * The host apps' answers mask the PAN with six stars between its first six and last four
     * digits.
     */
    private static final String MASKED_PAN = "603799******7890";
    /**
     * The activity from which every payment call starts its host app.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void init() throws InterruptedException {
        HybridSdk.init();
    }

    /** An extra of the answer the host app sent last. */
    private static String sent(String extra) {
        // Broadcasts are listed in the order they were sent, so sent must be read before another
        // call makes the host app answer again.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getStringExtra(extra);
    }

    /**
     * Buys 25000 with a normal card for the given invoice; withVerify is passed through, and the
     * returned list is the recorded GeneralPaymentCallback call.
     */
    private List<Object> purchase(HostApp host, String invoice, boolean withVerify) {
        return answered(false, got -> SDKManager.purchase(activity, host, "25000", invoice, PurchaseType.NORMAL_CARD.value, withVerify,
                "1", "ad", "app", got.recorder(GeneralPaymentCallback.class)));
    }

    @Test
    public void everyHostAppsPurchaseAnswerReachesTheGeneralCallback() {
        for (HostApp host : HostApp.values()) {
            // UNKNOWN starts no host app, so answer finds nothing to answer and returns null; the
            // null callback is never reached.
            if (host == HostApp.UNKNOWN) {
                SDKManager.purchase(activity, host, "25000", "4001", 0, false, "1", "ad", "app", null);
                assertNull(PaymentHostApps.answer()); // no host app started
                continue;
            }
            List<Object> r = purchase(host, "4001", false);
            // Elements 1 to 4 are the terminal number, merchant id, POS serial and the invoice
            // sent; host.name() labels which host app failed.
            assertEquals(host.name(), Arrays.asList("onPaymentSucceed", TERMINAL_NO, MERCHANT_ID, POS_SERIAL, "4001"), r.subList(0, 5));
            // Element 8 is the amount, 11 the masked PAN, and 12 must equal the panHash extra the
            // host app broadcast.
            assertEquals(host.name(), Arrays.asList("25000", MASKED_PAN, sent("panHash")), Arrays.asList(r.get(8), r.get(11), r.get(12)));
        }
    }

    @Test
    public void aPurchaseAwaitingVerifyIsVerifiedThroughFanava() {
        // Element 5 of the purchase's answer is what verifyPurchase takes as its trace for the
        // same invoice.
        Object trace = purchase(FANAVA, "4002", true).get(5);
        List<Object> r = answered(false, got -> SDKManager.verifyPurchase(activity, FANAVA, "4002", (String) trace, true,
                got.recorder(GeneralVerifyPaymentCallback.class)));
        // The verify answer echoes the invoice at element 4 and the trace at element 5, with the
        // amount at 8.
        assertEquals(Arrays.asList("onApproveSucceed", TERMINAL_NO, "4002", trace, "25000"), Arrays.asList(r.get(0), r.get(1), r.get(4), r.get(5), r.get(8)));
    }

    @Test
    public void balanceInquiriesAnswerWithTheCard() {
        for (HostApp host : List.of(IKC, SEP_IKCC, FANAVA, SAYAN_CARD, SEPEHR, PEC_MEHRANA)) {
            List<Object> r = answered(false, got -> SDKManager.balanceInquiry(activity, host, "4003", "ad", "app",
                    got.recorder(GeneralBalanceInquiryCallback.class)));
            // The balance answer starts like a purchase answer, with the invoice "4003" at element
            // 4, and carries the masked PAN at element 10.
            assertEquals(host.name(), Arrays.asList("onBalanceInquirySucceed", TERMINAL_NO, MERCHANT_ID, POS_SERIAL, "4003"), r.subList(0, 5));
            assertEquals(host.name(), MASKED_PAN, r.get(10));
        }
    }

    @Test
    public void billsArePaidForTheAmountOfTheirPaymentIdAndAnswerWithTheBillId() {
        // A bill id and a payment id (125,000 for period 04 of year 3) with their check digits
        for (HostApp host : List.of(IKC, SEP_IKCC, PEC_MEHRANA)) {
            List<Object> r = answered(false, got -> SDKManager.billPayment(activity, host, "123456789018", "12530429", "1", "ad", "app",
                    got.recorder(GeneralBillPaymentCallback.class)));
            // The bill id and the payment id come back at elements 4 and 5, and the amount at
            // element 9.
            assertEquals(host.name(), Arrays.asList("onPaymentSucceed", TERMINAL_NO, "123456789018", "12530429", "125000"),
                    Arrays.asList(r.get(0), r.get(1), r.get(4), r.get(5), r.get(9)));
        }
    }

    @Test
    public void merchantInfoComesFromTheHostApp() {
        for (HostApp host : List.of(IKC, SEP_IKCC, PEC_MEHRANA, FANAVA, SAYAN_CARD, SEPEHR)) {
            List<Object> r = answered(false, got -> SDKManager.merchantInfoInquiry(activity, host, got.recorder(GeneralMerchantInfoInquiryCallback.class)));
            // The English merchant name comes from the host app's broadcast, while the Persian
            // name is a known constant of the host app.
            assertEquals(host.name(), Arrays.asList("onMerchantInfoInquirySucceed", MERCHANT_NAME_FA, sent("merchantNameEn"), TERMINAL_NO, MERCHANT_ID),
                    r.subList(0, 5));
            // Elements 7 to 11 hold the POS serial and then four values taken from the host app's
            // broadcast.
            assertEquals(host.name(), Arrays.asList(POS_SERIAL, sent("teleNo"), sent("accountStatus"), sent("paymentStatusId"), sent("appVersion")),
                    r.subList(7, 12));
            if (host != SAYAN_CARD) { // sayan's app answers its connection and auth data there
                assertEquals(host.name(), Arrays.asList(sent("terminalNo2"), sent("merchantId2")), r.subList(5, 7));
            }
        }
    }

    @Test
    public void aChargeIsBoughtForTheAmountPickedInTheHostApp() {
        for (HostApp host : List.of(IKC, SEP_IKCC, PEC_MEHRANA)) {
            List<Object> r = answered(false, got -> SDKManager.buyCharge(activity, host, got.recorder(PaymentCallback.class)));
            // The amount at element 8 is the one the host app picked, CHARGE_AMOUNT, since
            // buyCharge sends none.
            assertEquals(host.name(), Arrays.asList("onPaymentSucceed", TERMINAL_NO, CHARGE_AMOUNT), Arrays.asList(r.get(0), r.get(1), r.get(8)));
        }
    }

    @Test
    public void aTransactionIsFoundByItsInvoiceNumber() {
        // The purchase comes first so that the inquiry has a transaction with invoice "4004" to
        // find.
        List<Object> paid = purchase(PEC_MEHRANA, "4004", false);
        List<Object> r = answered(false, got -> SDKManager.txnInquiry(activity, PEC_MEHRANA, TxnInquiryType.BY_INVOICE_NUMBER, "4004", "ad", "app",
                got.recorder(GeneralTxnInquiryCallback.class)));
        // Elements 5 and 6 of the purchase's answer must reappear as elements 6 and 7 of the
        // inquiry's answer, after the invoice.
        assertEquals(Arrays.asList("onTxnInquirySucceed", TERMINAL_NO, MERCHANT_ID, MERCHANT_NAME_FA, POS_SERIAL, "4004", paid.get(5), paid.get(6)),
                r.subList(0, 8));
        // In the inquiry's answer, the amount sits at element 10 and the masked PAN at element 13.
        assertEquals(Arrays.asList("25000", MASKED_PAN), Arrays.asList(r.get(10), r.get(13)));
    }
}

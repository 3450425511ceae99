package com.lanmedor.sdk;

import static com.lanmedor.payment.host.PaymentHostApps.ACTIVITIES;
import static com.lanmedor.payment.host.PaymentHostApps.INVALID_AMOUNT;
import static com.lanmedor.payment.host.PaymentHostApps.MERCHANT_ID;
import static com.lanmedor.payment.host.PaymentHostApps.MERCHANT_NAME_FA;
import static com.lanmedor.payment.host.PaymentHostApps.MULTIPLEXING_DATA;
import static com.lanmedor.payment.host.PaymentHostApps.MULTIPLEXING_TYPE;
import static com.lanmedor.payment.host.PaymentHostApps.NOT_FOUND;
import static com.lanmedor.payment.host.PaymentHostApps.POS_SERIAL;
import static com.lanmedor.payment.host.PaymentHostApps.TERMINAL_NO;
import static com.lanmedor.sdk.hybrid.api.HybridSdk.answered;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.calsadex.sdk.device.server.TerminalApplication;
import com.lanmedor.payment.host.PaymentHostApps;
import com.lanmedor.sdk.hybrid.api.GeneralBillPaymentCallback;
import com.lanmedor.sdk.hybrid.api.GeneralPaymentCallback;
import com.lanmedor.sdk.hybrid.api.HostApp;
import com.lanmedor.sdk.hybrid.api.HybridSdk;
import com.lanmedor.sdk.mehrana.rahyab.api.TxnInquiryCallback;
import com.lanmedor.sdk.mehrana.rahyab.api.TxnInquiryType;
import com.lanmedor.sdk.sepIkcc.rahyab.api.MultiPlexingCallback;
import com.lanmedor.sdk.sepehr.rahyab.api.PurchaseType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host packages com.lanmedor.sdk.&lt;host&gt;.rahyab.api against the payment host app stand-in: their own calls that
 * the hybrid SDK does not route, and the error paths of their calls (declines, cancels, a missing host app, wrong bill
 * ids) and of their receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class HostPackagesTest {
    private static final EnumSet<HostApp> HOSTS = EnumSet.range(HostApp.PNA, HostApp.SEP); // all but UNKNOWN
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The hybrid SDK's purchase, which each host package's purchase serves, answered or (cancel) cancelled. */
    private List<Object> purchase(boolean cancel, HostApp host, String invoice, String amount) {
        return answered(cancel, got -> com.lanmedor.sdk.hybrid.api.SDKManager.purchase(activity, host, amount, invoice,
                PurchaseType.NORMAL_CARD.value, false, "1", "ad", "app", got.recorder(GeneralPaymentCallback.class)));
    }

    @Test
    public void airikAndPnaVerifyAPurchaseMadeWithThirdPartyVerifyOnce() {
        verifiedOnce(got -> com.lanmedor.sdk.airik.rahyab.api.SDKManager.purchase(activity, "4001", "25000", true,
                        got.recorder(com.lanmedor.sdk.airik.rahyab.api.PaymentCallback.class)),
                (got, trace) -> com.lanmedor.sdk.airik.rahyab.api.SDKManager.verifyPayment(activity, "4001", trace, true,
                        got.recorder(com.lanmedor.sdk.airik.rahyab.api.VerifyPaymentCallback.class)));
        verifiedOnce(got -> com.lanmedor.sdk.pna.rahyab.api.SDKManager.purchase(activity, "4001", "25000", true,
                        got.recorder(com.lanmedor.sdk.pna.rahyab.api.PaymentCallback.class)),
                (got, trace) -> com.lanmedor.sdk.pna.rahyab.api.SDKManager.verifyPayment(activity, "4001", trace, true,
                        got.recorder(com.lanmedor.sdk.pna.rahyab.api.VerifyPaymentCallback.class)));
    }

    /** A cancelled verify leaves the purchase awaiting it; the next settles it; one more finds none. */
    private static void verifiedOnce(Consumer<HybridSdk> purchase, BiConsumer<HybridSdk, String> verify) {
        String trace = (String) answered(false, purchase).get(5);
        assertEquals(List.of("onApproveCancelled", "4001"), answered(true, got -> verify.accept(got, trace)));
        List<Object> r = answered(false, got -> verify.accept(got, trace));
        assertEquals(Arrays.asList("onApproveSucceed", TERMINAL_NO, "4001", trace, "25000"), Arrays.asList(r.get(0), r.get(1), r.get(4), r.get(5), r.get(8)));
        assertEquals(Arrays.asList("onApproveFailed", NOT_FOUND), answered(false, got -> verify.accept(got, trace)).subList(0, 2));
    }

    @Test
    public void airikAndPnaAnswerBalanceAndMerchantInfo() {
        for (List<Object> r : List.of(
                answered(false, got -> com.lanmedor.sdk.airik.rahyab.api.SDKManager.balanceInquiry(activity, "4002",
                        got.recorder(com.lanmedor.sdk.airik.rahyab.api.BalanceInquiryCallback.class))),
                answered(false, got -> com.lanmedor.sdk.pna.rahyab.api.SDKManager.balanceInquiry(activity, "4002",
                        got.recorder(com.lanmedor.sdk.pna.rahyab.api.BalanceInquiryCallback.class))))) {
            assertEquals(Arrays.asList("onBalanceInquirySucceed", TERMINAL_NO, MERCHANT_ID, POS_SERIAL, "4002", "603799******7890"),
                    Arrays.asList(r.get(0), r.get(1), r.get(2), r.get(3), r.get(4), r.get(10)));
        }
        for (List<Object> r : List.of(
                answered(false, got -> com.lanmedor.sdk.airik.rahyab.api.SDKManager.merchantInfoInquiry(activity,
                        got.recorder(com.lanmedor.sdk.airik.rahyab.api.MerchantInfoInquiryCallback.class))),
                answered(false, got -> com.lanmedor.sdk.pna.rahyab.api.SDKManager.merchantInfoInquiry(activity,
                        got.recorder(com.lanmedor.sdk.pna.rahyab.api.MerchantInfoInquiryCallback.class))))) {
            assertEquals(Arrays.asList("onMerchantInfoInquirySucceed", MERCHANT_NAME_FA, "Sample Store", TERMINAL_NO, MERCHANT_ID, "21004588",
                    "000000114587204", POS_SERIAL, "02188776655", "active", "1", "3.4.1"), r);
        }
    }

    @Test
    public void sepIkccsOtherPurchaseHandsTheHostAppTheMultiplexingData() {
        HybridSdk got = new HybridSdk();
        com.lanmedor.sdk.sepIkcc.rahyab.api.SDKManager.purchase(activity, "4003", "30000", MULTIPLEXING_DATA, "1", "ad", "app",
                got.recorder(com.lanmedor.sdk.sepIkcc.rahyab.api.PaymentCallback.class));
        assertEquals(MULTIPLEXING_DATA, PaymentHostApps.answer().getStringExtra("multiplexingData"));
        List<Object> r = got.calls.get(0);
        assertEquals(Arrays.asList("onPaymentSucceed", "4003", "30000"), Arrays.asList(r.get(0), r.get(4), r.get(8)));
    }

    @Test
    public void everyHostAppDeclinesAnAmountThatIsNotPositiveAndReportsACancel() {
        for (HostApp host : HOSTS) {
            List<Object> r = purchase(false, host, "4004", "0");
            assertEquals(host.name(), Arrays.asList("onPaymentFailed", INVALID_AMOUNT, "Invalid amount", TERMINAL_NO), r.subList(0, 4));
            assertEquals(host.name(), Arrays.asList("onPaymentCancelled", "4005"), purchase(true, host, "4005", "1000").subList(0, 2));
        }
        // navaco's package starts its host app only with a numeric amount; a reserve number that is no long it leaves out
        assertEquals(Arrays.asList("onPaymentInitializationFailed", 404), purchase(false, HostApp.NAVACO, "4006", "1,000").subList(0, 2));
        assertEquals("onPaymentSucceed", purchase(false, HostApp.NAVACO, "4006.5", "1000").get(0));
    }

    @Test
    public void aMissingHostAppFailsThePurchaseOfEachHostPackageAtItsStart() {
        for (String hostActivity : ACTIVITIES) {
            shadowOf(activity.getPackageManager()).removePackage(ComponentName.unflattenFromString(hostActivity).getPackageName());
        }
        for (HostApp host : HOSTS) {
            assertEquals(host.name(), Arrays.asList("onPaymentInitializationFailed", 404), purchase(false, host, "4007", "1000").subList(0, 2));
        }
    }

    @Test
    public void aBillIdOrPaymentIdWithAWrongCheckDigitIsRefusedBeforeAnyHostAppStarts() {
        for (HostApp host : List.of(HostApp.IKC, HostApp.SEP_IKCC, HostApp.PEC_MEHRANA)) {
            for (String[] ids : new String[][]{{"123456789017", "12530429"}, {"123456789018", "12530439"}}) {
                // a host app started would answer too: answered takes exactly one call
                List<Object> r = answered(false, got -> com.lanmedor.sdk.hybrid.api.SDKManager.billPayment(activity, host, ids[0], ids[1],
                        "1", "ad", "app", got.recorder(GeneralBillPaymentCallback.class)));
                assertEquals(host.name(), Arrays.asList("onPaymentInitializationFailed", 504, ids[0]), Arrays.asList(r.get(0), r.get(1), r.get(3)));
            }
        }
    }

    @Test
    public void aFailureReachesTheCallbackWithTheHostAppsCodeAndDescription() {
        assertEquals(List.of("onMultiplexingFailed", "1", "Cancelled by the user"), answered(true, got ->
                com.lanmedor.sdk.sepIkcc.rahyab.api.SDKManager.getMultiplexing(activity, "ad", "app", got.recorder(MultiPlexingCallback.class))));
        // the host app's answer that it could not start the request: the stand-in never gives it
        HybridSdk got = new HybridSdk();
        com.lanmedor.sdk.sepIkcc.rahyab.api.SDKManager.balanceInquiry(activity, "4013", "ad", "app",
                got.recorder(com.lanmedor.sdk.sepIkcc.rahyab.api.BalanceInquiryCallback.class));
        notStarted("com.lanmedor.sdk.sepIkcc.rahyab");
        com.lanmedor.sdk.mehrana.rahyab.api.SDKManager.payBill(activity, "123456789018", "12530429", "1", "ad", "app",
                got.recorder(com.lanmedor.sdk.mehrana.rahyab.api.BillCallback.class));
        notStarted("com.lanmedor.sdk.mehrana.rahyab");
        assertEquals(List.of("onBalanceInquiryInitializationFailed", 96, "Keys are not loaded"), got.calls.get(0));
        assertEquals(Arrays.asList("onPaymentInitializationFailed", 96, "Keys are not loaded"), got.calls.get(1).subList(0, 3));
    }

    private void notStarted(String sdkPackageName) {
        activity.sendBroadcast(new Intent(sdkPackageName + ".onPaymentInitializationFailed").putExtra("errorCode", 96)
                .putExtra("errorDescription", "Keys are not loaded"));
        TerminalApplication.settle();
    }

    @Test
    public void mehranaReportsAnInvoiceNumberWithNoTransaction() {
        List<Object> r = answered(false, got -> com.lanmedor.sdk.mehrana.rahyab.api.SDKManager.txnInquiry(activity,
                TxnInquiryType.BY_INVOICE_NUMBER, "4008", "ad", "app", got.recorder(TxnInquiryCallback.class)));
        assertEquals(Arrays.asList("onInquiryFailed", NOT_FOUND, "4008"), Arrays.asList(r.get(0), r.get(1), r.get(7)));
    }

    @Test
    public void aReceiverGivesAnAnswerOnlyToTheCallbackOfTheCallAnswered() {
        HybridSdk merchantInfo = new HybridSdk(), payment = new HybridSdk(), multiplexing = new HybridSdk();
        // sayan's purchase leaves the merchant info callback set: its receiver tries the payment callback first
        com.lanmedor.sdk.sayan.rahyab.api.SDKManager.merchantInfoInquiry(activity,
                merchantInfo.recorder(com.lanmedor.sdk.sayan.rahyab.api.MerchantInfoInquiryCallback.class));
        PaymentHostApps.answer();
        com.lanmedor.sdk.sayan.rahyab.api.SDKManager.purchase(activity, "4010", "1000",
                payment.recorder(com.lanmedor.sdk.sayan.rahyab.api.PaymentCallback.class));
        PaymentHostApps.answer();
        // sepIkcc's getMultiplexing leaves the payment callback set: the answer of type 5 goes to the multiplexing
        // callback alone, which the receiver then drops
        com.lanmedor.sdk.sepIkcc.rahyab.api.PaymentCallback sepIkccPayment = payment.recorder(com.lanmedor.sdk.sepIkcc.rahyab.api.PaymentCallback.class);
        com.lanmedor.sdk.sepIkcc.rahyab.api.SDKManager.purchase(activity, "4011", "1000", "1", "ad", "app", sepIkccPayment);
        PaymentHostApps.answer();
        com.lanmedor.sdk.sepIkcc.rahyab.api.SDKManager.getMultiplexing(activity, "ad", "app", multiplexing.recorder(MultiPlexingCallback.class));
        PaymentHostApps.answer();
        com.lanmedor.sdk.sepIkcc.rahyab.api.SDKManager.purchase(activity, "4012", "1000", "1", "ad", "app", sepIkccPayment);
        PaymentHostApps.answer();
        assertEquals(Arrays.asList(1, 3), Arrays.asList(merchantInfo.calls.size(), payment.calls.size()));
        assertEquals("onMerchantInfoInquirySucceed", merchantInfo.calls.get(0).get(0));
        assertEquals(List.of("4010", "4011", "4012"), Arrays.asList(payment.calls.get(0).get(4), payment.calls.get(1).get(4), payment.calls.get(2).get(4)));
        assertEquals(List.of(List.of("onMultiplexingSucceed", MULTIPLEXING_DATA, MULTIPLEXING_TYPE)), multiplexing.calls);
    }
}

package com.lanmedor.sdk.hybrid.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.server.ContactlessCardReaderStandIn;
import com.calsadex.sdk.device.server.ContactlessCardReaderStandIn.Card;
import com.calsadex.sdk.device.server.MagStripeCardReaderStandIn;
import com.calsadex.sdk.device.server.PrinterStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;
import com.lanmedor.payment.host.PaymentHostApps;
import com.lanmedor.sdk.hybrid.api.HostApp;
import com.lanmedor.sdk.hybrid.api.HybridSdk;
import com.lanmedor.sdk.hybrid.demo.R;
import com.lanmedor.sdk.hybrid.demo.util.Statics;
import com.lanmedor.sdk.hybrid.util.StringUtility;

import java.io.File;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The demo app's jobs, tried from its main window as a user would, on the terminal and host app stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the printed images' real pixels
public class MainActivityTest {
    /**
     * `KEY` serves as both key A and key B of sector 0 on every card the tests present. `UID` is
     * what the contactless screen must show as hex.
     */
    private static final byte[] KEY = {-1, -1, -1, -1, -1, -1}, UID = {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};
    private static final byte[] BLOCK = "demo block 0123".getBytes();
    private MainActivity main;

    /** The demo started on this test's terminal, on the hybrid SDK started afresh (HybridSdk.init: its statics cleared). */
    @Before
    public void start() throws InterruptedException {
        // Runs before the activity is built, so `MainActivity` sees cleared SDK statics and no
        // state left by an earlier test.
        HybridSdk.init();
        // Stored before launch because the print-quality test expects this value to select the
        // dialog's default radio button.
        Statics.setPrintQuality(70);
        // `setup()` takes the activity through create, start and resume, so its views exist and
        // are shown.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T> T device(int type) {
        return TerminalApplication.deviceService().device(type);
    }

    /** Presses the button of the main window and shows the screen it starts. */
    private <T extends Activity> T open(int button, Class<T> screen) {
        // Robolectric records the started intent instead of launching it. `getNextStartedActivity`
        // takes that record off the queue, so each call sees a new start or null.
        main.findViewById(button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started intent passes its extras to the screen, as a real launch
        // would.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String text(Activity screen, int id) {
        // Settles first so that device callbacks and SDK results posted since the last step have
        // reached the view.
        TerminalApplication.settle();
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of a view, once the devices' and SDK's work has settled until the text passes the check. */
    private static String text(Activity screen, int id, Predicate<String> until) throws InterruptedException {
        // The view is read again inside the check, so waiting ends once the text passes, for
        // example once it contains "Read [".
        TerminalApplication.settle(() -> until.test(text(screen, id)));
        return text(screen, id);
    }

    @Test
    public void theMainWindowShowsEveryButton() {
        // Only visible buttons are appended, each followed by "; ". A hidden or missing button
        // drops out of the string and the exact match fails.
        String shown = "";
        for (int id : new int[]{R.id.btn_contactless, R.id.btn_fanava, R.id.btn_print_quality, R.id.btn_test_print, R.id.btn_mirror_print, R.id.btn_multiplexing}) {
            TextView button = main.findViewById(id);
            shown += button.isShown() ? button.getText() + "; " : "";
        }
        assertEquals("Contactless card; Fanava payment; Print quality; Test print; Mirrored print; Multiplexing; ", shown);
    }

    @Test
    public void theContactlessScreenShowsACardsUidAndTheBlockRead() throws Exception {
        ContactlessCardTestActivity screen = open(R.id.btn_contactless, ContactlessCardTestActivity.class);
        ContactlessCardReaderStandIn reader = device(Device.TYPE_CONTACTLESSCARDREADER);
        reader.presentCard(new Card(2, 0x08, 0x04, 0x00, UID).sector(0, KEY, KEY, BLOCK));
        // Waits for the block read, the last step, so the uid line written before it is also
        // present.
        String shown = text(screen, R.id.mag_text, t -> t.contains("Read ["));
        assertTrue(shown, shown.contains("Contactless card uid:DEADBEEF"));
        assertTrue(shown, shown.contains("Read [0, 0]:" + StringUtility.ByteArrayToString(BLOCK, 16)));
    }

    @Test
    public void aBlockTheKeyMayNotReadShowsTheReadError() throws Exception {
        ContactlessCardTestActivity screen = open(R.id.btn_contactless, ContactlessCardTestActivity.class);
        ContactlessCardReaderStandIn reader = device(Device.TYPE_CONTACTLESSCARDREADER);
        // block 0 may be read with key B only, and the screen verifies key A
        reader.presentCard(new Card(2, 0x08, 0x04, 0x00, UID).sector(0, KEY, KEY, BLOCK).access(0, 0, 3));
        String error = screen.getString(R.string.msg_card_read_op_error);
        String shown = text(screen, R.id.mag_text, t -> t.contains(error));
        // Key A verification is shown as successful and the read error follows it; no "Read ["
        // line may appear.
        assertTrue(shown, shown.contains(screen.getString(R.string.msg_card_verify_pass_succ)) && shown.contains(error));
        assertFalse(shown, shown.contains("Read ["));
    }

    @Test
    public void aSwipeShowsTheAmountFieldAndAnAmountUnderFourDigitsIsRefused() throws Exception {
        FanavaPaymentTestActivity screen = open(R.id.btn_fanava, FanavaPaymentTestActivity.class);
        MagStripeCardReaderStandIn reader = device(Device.TYPE_MAGSTRIPECARDREADER);
        // The swipe button is pressed before the swipe so the screen is already waiting on the
        // reader when the stripe data arrives.
        screen.findViewById(R.id.btn_swipe_card).performClick();
        reader.swipe(-1, null, ";6037991234567890=25121010000012345678?", null);
        // what the SDK's swipeCard tells after the swipe (it gives no card number)
        assertEquals("کارت کشیده شد.", text(screen, R.id.tv_result, t -> t.equals("کارت کشیده شد.")));
        // The amount row is shown only after a swipe has been reported.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.liner_amount).getVisibility());

        ((EditText) screen.findViewById(R.id.et_amount_field)).setText("999");
        screen.findViewById(R.id.btn_goto_pay).performClick();
        assertEquals("مبلغ صحیح وارد نمایید.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aFanavaPurchaseSucceedsAndIsThenVerified() {
        FanavaPaymentTestActivity screen = open(R.id.btn_fanava, FanavaPaymentTestActivity.class);
        ReflectionHelpers.setField(screen, "hostApp", HostApp.FANAVA); // as init answers with the signed Fanava app
        ((EditText) screen.findViewById(R.id.et_amount_field)).setText("25000");
        screen.findViewById(R.id.btn_goto_pay).performClick();
        assertTrue(PaymentHostApps.answer().getBooleanExtra("has3rdPartyVerify", false));
        assertEquals("هم اکنون میتوانید تاییدیه را ارسال نمایید.", text(screen, R.id.tv_result));

        // Verification is sent only after the purchase answer, whose result text says a
        // confirmation may now be sent.
        screen.findViewById(R.id.btn_verify).performClick();
        assertNotNull(PaymentHostApps.answer());
        assertEquals("تاییدیه تراکنش با موفقیت به اتمام رسید.", text(screen, R.id.tv_result));
    }

    @Test
    public void aDeclinedPurchaseShowsTheErrorLines() {
        FanavaPaymentTestActivity screen = open(R.id.btn_fanava, FanavaPaymentTestActivity.class);
        ReflectionHelpers.setField(screen, "hostApp", HostApp.FANAVA);
        ((EditText) screen.findViewById(R.id.et_amount_field)).setText("5000000"); // more than the account holds
        screen.findViewById(R.id.btn_goto_pay).performClick();
        // The host's decline is delivered first; the payment screen then starts `ResultActivity`
        // with the error.
        PaymentHostApps.answer();
        Intent started = shadowOf(screen).getNextStartedActivity();
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, started).setup().get();
        String lines = text(result, R.id.tv_lines);
        // The result lines start with the failure message, then the host's error code, then its
        // description.
        assertTrue(lines, lines.startsWith("پرداخت با خطا مواجه شد.\nکد خطا: " + PaymentHostApps.NOT_SUFFICIENT_FUNDS
                + "\nشرح خطا: Not sufficient funds\n"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thePrintQualityDialogShowsTheStoredQualityAndStoresTheOneConfirmed() {
        main.findViewById(R.id.btn_print_quality).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens on the default button because the stored quality is the 70 set in
        // `start`.
        assertTrue(((RadioButton) dialog.findViewById(R.id.rdbtn_default)).isChecked());
        dialog.findViewById(R.id.rdbtn_high).performClick();
        dialog.findViewById(R.id.dialog_confirm_button).performClick();
        // Choosing high and confirming stores 100 and closes the dialog.
        assertEquals(100, Statics.getPrintQuality());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTestAndMirroredPrintsReachThePrinterAndTheMirroredOneClosesIt() throws Exception {
        PrinterStandIn printer = device(Device.TYPE_PRINTER);
        main.findViewById(R.id.btn_test_print).performClick();
        TerminalApplication.settle(() -> printer.receipt != null);
        File testPrint = printer.receipt;
        assertNotNull(testPrint);
        main.findViewById(R.id.btn_mirror_print).performClick();
        // The mirrored print leaves a different receipt file than the test print.
        assertNotEquals(testPrint, printer.receipt);
        assertEquals(242, main.mPrinter.getStatus()); // closed by MainPrinterListener
    }

    @Test
    public void theMultiplexingListShowsTheAccountsAndType2LetsThePercentsBeEdited() {
        RecyclerView list = main.findViewById(R.id.rv_multiplexing);
        main.findViewById(R.id.btn_multiplexing).performClick();
        // The host answers the multiplexing request. Idling the main looper lets the list bind and
        // lay out its rows before they are read.
        PaymentHostApps.answer();
        shadowOf(Looper.getMainLooper()).idle();
        // Two accounts; row 1 is the second, whose percent appears as 40.0 and cannot be edited
        // under the default type.
        assertEquals(2, list.getChildCount());
        TextView account = list.getChildAt(1).findViewById(R.id.tv_account_number);
        assertEquals("IR062960000000100324200001", account.getText().toString());
        EditText percent = list.getChildAt(1).findViewById(R.id.et_percent);
        assertEquals("40.0", percent.getText().toString());
        assertFalse(percent.isEnabled());

        // Type "2" is the case in which the percent fields become editable after the list is
        // fetched again.
        PaymentHostApps.setMultiplexingType("2");
        main.findViewById(R.id.btn_multiplexing).performClick();
        PaymentHostApps.answer();
        shadowOf(Looper.getMainLooper()).idle();
        percent = list.getChildAt(1).findViewById(R.id.et_percent);
        assertTrue(percent.isEnabled());
        percent.requestFocus();
        percent.setText("45");
        assertEquals(45, main.multiplexing.get(1).getPercent(), 0); // read while the field still has focus
        // "." is not a number. After losing focus, the model must keep the last valid percent, 45.
        percent.setText(".");
        percent.clearFocus();
        assertEquals(45, main.multiplexing.get(1).getPercent(), 0);
    }
}

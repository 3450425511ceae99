/*
 * Demo screen that runs a card payment in three user steps: swipe a magnetic card, enter an amount
 * and purchase, then send a verification for that purchase. The host handle comes from
 * SDKManager.init in onCreate, and both purchase and verifyPurchase receive it. The purchase
 * callbacks store the reserve and trace numbers in fields, and the verify button sends whatever
 * those fields hold. Initialization errors, failures and cancellations open ResultActivity with
 * formatted detail lines and finish this screen.
 */
package com.lanmedor.sdk.hybrid.demo.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmedor.sdk.hybrid.api.GeneralPaymentCallback;
import com.lanmedor.sdk.hybrid.api.GeneralVerifyPaymentCallback;
import com.lanmedor.sdk.hybrid.api.HostApp;
import com.lanmedor.sdk.hybrid.api.MagneticStripeCardUtil;
import com.lanmedor.sdk.hybrid.api.SDKManager;
import com.lanmedor.sdk.hybrid.demo.R;
import com.lanmedor.sdk.sepehr.rahyab.api.PurchaseType;

import java.util.Locale;

public class FanavaPaymentTestActivity extends AppCompatActivity {

    private HostApp hostApp;

    /**
     * Passed to both purchase and verifyPurchase as the server-verification flag, and it is fixed
     * at true.
     */
    private final boolean isSuccessfulVerifyOnServer = true;
    /**
     * Both start empty, and the verify button sends them as they are if no purchase callback has
     * set them yet.
     */
    String reserveNum = "";
    String traceNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanava_payment_test);
        hostApp = SDKManager.init(this);

        TextView resultTextView = findViewById(R.id.tv_result);
        TextView tvTimer = findViewById(R.id.tv_timer);
        EditText etAmount = findViewById(R.id.et_amount_field);

        // Initial prompt that directs the user to the card-swipe step.
        resultTextView.setText("لطفا به مرحله کشیدن کارت وارد شوید.");

        findViewById(R.id.btn_swipe_card).setOnClickListener(v -> {
            // The first callback receives a result code and then the card number, and the amount
            // row appears only when the number is present. The second receives an error code and a
            // description, which are shown as a reader setup error.
            MagneticStripeCardUtil.getInstance().swipeCard(data -> {
                if (data != null && data.length > 0) {
                    int stripeCardResult = (int) data[0];
                    if (data.length > 1) {
                        String cardNumber = (String) data[1];
                        resultTextView.setText(cardNumber);
                        findViewById(R.id.liner_amount).setVisibility(View.VISIBLE);
                    }
                }
            }, data -> {
                if (data != null && data.length > 0) {
                    int cardResultCode = (int) data[0];
                    if (data.length > 1) {
                        String errorDescription = (String) data[1];
                        resultTextView.setText(String.format("خطا در آماده سازی کارتخوان.\n %d  %s", cardResultCode, errorDescription));
                    }
                }
            });

        });

        findViewById(R.id.btn_goto_pay).setOnClickListener(v -> {
            String amount = etAmount.getText().toString();
            // Amounts shorter than four characters are rejected, so "500" is refused and "5000"
            // passes, and the content is not checked further here.
            if (TextUtils.isEmpty(amount) || amount.length() < 4) {
                Toast.makeText(FanavaPaymentTestActivity.this, "مبلغ صحیح وارد نمایید.", Toast.LENGTH_LONG).show();
                return;
            }
            // reserveNum is the value the last purchase callback stored, so it is empty on the
            // first purchase.
            SDKManager.purchase(this, hostApp, amount, reserveNum, PurchaseType.NORMAL_CARD.value, isSuccessfulVerifyOnServer, "-1", "", "", new GeneralPaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    startActivity(ResultActivity.getIntent(FanavaPaymentTestActivity.this, String.format(Locale.ENGLISH, "آغاز فرایند پرداخت با کد فاکتور %s با خطا مواجه شد. \nکد وضعیت: %d \n%s", reserveNumber, errorCode, errorDescription),
                            String.format(Locale.ENGLISH, "شماره کارت کاربر:\n %s", maskedPan),
                            String.format(Locale.ENGLISH, "هش کارت کاربر:\n %s", panHash)));
                    finish();
                }

                @Override
                public void onPaymentSucceed(String terminal, String merchant, String pos, String reserveNumber, String traceNumber, String rrn, String ref, String amount, String date, String time, String maskedPan, String panHash) {
                   // On success the screen stays open and keeps the numbers that the verify button
                   // will send.
                   reserveNum = reserveNumber;
                   traceNum = traceNumber;
                    etAmount.setText("");
                    findViewById(R.id.liner_amount).setVisibility(View.GONE);
                    tvTimer.setText("");
                    resultTextView.setText("هم اکنون میتوانید تاییدیه را ارسال نمایید.");
                    Toast.makeText(FanavaPaymentTestActivity.this, "هم اکنون میتوانید تاییدیه را ارسال نمایید.", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminal, String merchant, String pos, String reserveNumber, String traceNumber, String rrn, String ref, String amount, String date, String time, String maskedPan, String panHash) {
                    etAmount.setText("");
                    findViewById(R.id.liner_amount).setVisibility(View.GONE);
                    // The numbers are stored here as well, although finish() below ends this
                    // screen.
                    reserveNum = reserveNumber;
                    traceNum = traceNumber;
                    tvTimer.setText("");
                    resultTextView.setText("پرداخت با خطا مواجه شد.");
                    // Locale.ENGLISH makes %d print Western digits whatever the device locale is.
                    startActivity(ResultActivity.getIntent(FanavaPaymentTestActivity.this, "پرداخت با خطا مواجه شد.",
                            String.format(Locale.ENGLISH, "کد خطا: %d", errorCode),
                            String.format(Locale.ENGLISH, "شرح خطا: %s", errorDescription),
                            String.format(Locale.ENGLISH, "کد فاکتور: %s", reserveNumber),
                            String.format(Locale.ENGLISH, "کد پیگیری: %s", traceNumber),
                            String.format(Locale.ENGLISH, "شماره مرجع بازیابی: %s", rrn),
                            String.format(Locale.ENGLISH, "مبلغ تراکنش: %s", amount),
                            String.format(Locale.ENGLISH, "شماره کارت کاربر:\n %s", maskedPan),
                            String.format(Locale.ENGLISH, "هش کارت کاربر:\n %s", panHash)));
                    finish();
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    etAmount.setText("");
                    findViewById(R.id.liner_amount).setVisibility(View.GONE);
                    tvTimer.setText("");
                    resultTextView.setText("فرایند پرداخت توسط کاربر لغو شد.");
                    startActivity(ResultActivity.getIntent(FanavaPaymentTestActivity.this, String.format(Locale.ENGLISH, "فرایند پرداخت با کد فاکتور %s توسط کاربر لغو شد.", reserveNumber),
                            String.format(Locale.ENGLISH, "شماره کارت کاربر:\n %s", maskedPan),
                            String.format(Locale.ENGLISH, "هش کارت کاربر: %s", panHash)));
                    finish();
                }
            });
        });

        findViewById(R.id.btn_verify).setOnClickListener(v -> {
            // Sends the stored reserve and trace numbers, and each outcome only updates the result
            // text.
            SDKManager.verifyPurchase(this, hostApp, reserveNum, traceNum, isSuccessfulVerifyOnServer, new GeneralVerifyPaymentCallback() {
                @Override
                public void onApproveInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    resultTextView.setText(errorDescription);
                }

                @Override
                public void onApproveSucceed(String terminal, String merchant, String pos, String reserveNumber, String traceNumber, String rrn, String ref, String amount, String date, String time, String maskedPan, String panHash) {
                    resultTextView.setText("تاییدیه تراکنش با موفقیت به اتمام رسید.");
                }

                @Override
                public void onApproveFailed(int errorCode, String errorDescription, String reserveNumber, String traceNumber, String rrn) {
                    resultTextView.setText(errorDescription);
                }

                @Override
                public void onApproveCancelled(String reserveNumber) {
                    resultTextView.setText("فرآیند لغو گردید.");
                }
            });
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

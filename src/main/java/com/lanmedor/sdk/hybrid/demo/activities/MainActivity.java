/*
 * Calls SDKManager.init when created, then wires each button. Buttons open the contactless and
 * Fanava test screens, open the print quality dialog, print a test receipt through SDKManager, and
 * print a left-right mirrored copy straight to the device SDK's printer. The last button fetches
 * the sepIkcc host app's multiplexing accounts into the list. The mirrored path renders
 * TestPrintableData into a bitmap, flips it and hands it to a printer kept in mPrinter, so the
 * printing outlives the click. Each successful multiplexing answer replaces the list's contents
 * and its adapter.
 */
package com.lanmedor.sdk.hybrid.demo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.printer.Printer;
import com.lanmedor.sdk.hybrid.api.SDKManager;
import com.lanmedor.sdk.hybrid.api.WaterMarkLanguage;
import com.lanmedor.sdk.hybrid.demo.R;
import com.lanmedor.sdk.hybrid.demo.adapter.MultiPlexingAdapter;
import com.lanmedor.sdk.hybrid.demo.data.TestPrintableData;
import com.lanmedor.sdk.hybrid.demo.dialog.PrintQualityDialog;
import com.lanmedor.sdk.hybrid.demo.model.MultiplexingModel;
import com.lanmedor.sdk.hybrid.demo.util.Statics;
import com.lanmedor.sdk.hybrid.util.Tools;
import com.lanmedor.sdk.sepIkcc.rahyab.api.MultiPlexingCallback;

import java.util.ArrayList;

/**
 * The demo's start: one button per screen or print, and the multiplexing accounts of the sepIkcc host app.
 */
public class MainActivity extends AppCompatActivity {

    /** The device SDK's printer of the mirrored print; MainPrinterListener closes it once printed. */
    Printer mPrinter;
    /**
     * Emptied and refilled on each multiplexing success; the adapter built afterwards is given
     * this same list.
     */
    final ArrayList<MultiplexingModel> multiplexing = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before any click listener is set, so every SDKManager call made from the buttons
        // comes after init.
        SDKManager.init(this);
        RecyclerView list = findViewById(R.id.rv_multiplexing);
        list.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.btn_contactless).setOnClickListener(v -> startActivity(new Intent(this, ContactlessCardTestActivity.class)));
        findViewById(R.id.btn_fanava).setOnClickListener(v -> startActivity(new Intent(this, FanavaPaymentTestActivity.class)));
        findViewById(R.id.btn_print_quality).setOnClickListener(v -> new PrintQualityDialog(this).show());
        // Prints with the quality held in Statics, which is 70 until something sets it, and an
        // English watermark.
        findViewById(R.id.btn_test_print).setOnClickListener(v ->
                SDKManager.print(this, new TestPrintableData(), Statics.getPrintQuality(), WaterMarkLanguage.ENGLISH, true, null));
        findViewById(R.id.btn_mirror_print).setOnClickListener(v -> {
            // Tools renders the view at the 384-pixel printer width, so the bitmap is 384 wide and
            // as tall as the view measures.
            Bitmap bitmap = Tools.getBitmapFromView2(new TestPrintableData().toView(this));
            Matrix mirror = new Matrix();
            // preScale(-1, 1) flips only x, so createBitmap with this matrix gives a left-right
            // mirror image of the same size.
            mirror.preScale(-1, 1);
            Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirror, false);
            // Calls on the printer go open, addImg, then start; the listener is given both the
            // activity and the mirrored bitmap.
            mPrinter = DeviceManager.getInstance().getPrinter();
            mPrinter.open();
            mPrinter.addImg(mirrored);
            mPrinter.start(new MainPrinterListener(this, mirrored));
        });
        // The host app answers "account:percent,account:percent..." and a type; type "2" lets the percents be edited.
        findViewById(R.id.btn_multiplexing).setOnClickListener(v ->
                com.lanmedor.sdk.sepIkcc.rahyab.api.SDKManager.getMultiplexing(this, "", "", new MultiPlexingCallback() {
                    @Override
                    public void onInitializationFailed(String code, String desc) {
                        Toast.makeText(MainActivity.this, desc, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onMultiplexingSucceed(String multiplexingData, String multiplexingType) {
                        // Clearing first makes a repeated fetch replace the list rather than
                        // append. For example, "111:60,222:40" yields account 111 at 60.0 and
                        // account 222 at 40.0.
                        multiplexing.clear();
                        for (String entry : multiplexingData.split(",")) {
                            String[] fields = entry.split(":");
                            // An entry without a colon is skipped, such as the single empty entry
                            // an empty answer splits into. Fields after the second are ignored.
                            if (fields.length < 2) continue;
                            MultiplexingModel model = new MultiplexingModel();
                            model.setAccountNumber(fields[0]);
                            model.setPercent(Double.parseDouble(fields[1]));
                            multiplexing.add(model);
                        }
                        // A fresh adapter gets the rebuilt list and the host app's type on every
                        // success.
                        list.setAdapter(new MultiPlexingAdapter(multiplexing, multiplexingType));
                    }

                    @Override
                    public void onMultiplexingFailed(String code, String desc) {
                        // Both failure paths show only the description; the code is not shown.
                        Toast.makeText(MainActivity.this, desc, Toast.LENGTH_LONG).show();
                    }
                }));
    }
}

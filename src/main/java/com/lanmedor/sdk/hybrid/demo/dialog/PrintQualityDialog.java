/*
 * Shows a modal dialog for picking one of five print quality levels, and saves the choice in the
 * shared Statics setting. On create it checks the radio button whose level matches the current
 * stored value. Confirm maps the checked button to its level and saves it, while ignore only
 * closes. Back presses and outside touches do not close the dialog, so one of the two buttons must
 * be used.
 */
package com.lanmedor.sdk.hybrid.demo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.lanmedor.sdk.hybrid.demo.R;
import com.lanmedor.sdk.hybrid.demo.util.Statics;

public class PrintQualityDialog extends Dialog {

	private RadioButton rdBtnDefault, rdBtnHigh, rdBtnAboveAverage, rdBtnMiddle, rdBtnLow;

	public PrintQualityDialog(Context context) {
		super(context);
	}

	@Override
	public void onBackPressed() {
		// Disabled BackButton
		// Do nothing!
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.quality_print_layout);
		setCanceledOnTouchOutside(false);

		rdBtnDefault = findViewById(R.id.rdbtn_default);
		rdBtnHigh = findViewById(R.id.rdbtn_high);
		rdBtnAboveAverage = findViewById(R.id.rdbtn_above_average);
		rdBtnMiddle = findViewById(R.id.rdbtn_middle);
		rdBtnLow = findViewById(R.id.rdbtn_low);

		Button ignore_btn = findViewById(R.id.dialog_ignore_button);
		ignore_btn.setOnClickListener(view -> dismiss());

		Button confirm_btn = findViewById(R.id.dialog_confirm_button);
		confirm_btn.setOnClickListener(view -> {
			dismiss();
			if (rdBtnDefault.isChecked()) {
				// Levels per button: default 70, high 100, above average 75, middle 50, low 30. If
				// no button is checked, the stored value stays as it was.
				Statics.setPrintQuality(70);
			} else if (rdBtnHigh.isChecked()) {
				Statics.setPrintQuality(100);
			} else if (rdBtnAboveAverage.isChecked()) {
				Statics.setPrintQuality(75);
			} else if (rdBtnMiddle.isChecked()) {
				Statics.setPrintQuality(50);
			} else if (rdBtnLow.isChecked()) {
				Statics.setPrintQuality(30);
			}
		});
		// A stored value other than the five levels makes this code check no button. Confirming
		// without a choice then keeps that value.
		if (Statics.getPrintQuality() == 70) {
			rdBtnDefault.setChecked(true);
		} else if (Statics.getPrintQuality() == 100) {
			rdBtnHigh.setChecked(true);
		} else if (Statics.getPrintQuality() == 75) {
			rdBtnAboveAverage.setChecked(true);
		} else if (Statics.getPrintQuality() == 50) {
			rdBtnMiddle.setChecked(true);
		} else if (Statics.getPrintQuality() == 30) {
			rdBtnLow.setChecked(true);
		}
	}
}

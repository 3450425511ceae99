/*
 * Supplies printable content by inflating a fixed layout as its view and reporting a height of 0.
 */
package com.lanmedor.sdk.hybrid.demo.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanmedor.sdk.hybrid.api.PrintableData;
import com.lanmedor.sdk.hybrid.demo.R;

public class TestPrintableData implements PrintableData {

	@Override
	public View toView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout's root layout parameters are not applied to any
		// container here.
		return inflater.inflate(R.layout.test_printable_data, null);
	}

	@Override
	public int getHeight() {
		return 0;
	}

}

/*
 * Shows a modal message dialog with a body text, a confirm button and an ignore button. Pressing
 * either button runs the caller's listener for it and then closes the dialog. The type passed in
 * decides which of the status icon, ignore button and separator this code makes visible. Back
 * presses and outside touches do not close it.
 */
package com.lanmedor.sdk.hybrid.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanmedor.sdk.hybrid.rahyab.R;

public class AnnounceDialog extends Dialog {

	private String body;
	private View.OnClickListener confirmOnClick = null;
	private View.OnClickListener ignoreClick = null;
	private int type;

	/**
	 * Either listener may be null; its button then only dismisses the dialog.
	 */
	public AnnounceDialog(Context context, String body, View.OnClickListener confirmOnClick, int type, View.OnClickListener ignoreOnClick) {
		super(context);
		this.body = body;
		this.confirmOnClick = confirmOnClick;
		this.ignoreClick = ignoreOnClick;
		this.type = type;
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

		setContentView(R.layout.dialog_announce);
		setCanceledOnTouchOutside(false);

		View horizontal_separator = findViewById(R.id.horizontal_separator);
		TextView body_txt = findViewById(R.id.body_txt);
		body_txt.setText(body);
		Button ignore_btn = findViewById(R.id.dialog_ignore_button);
		ignore_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The caller's listener runs before dismiss is called.
				if (ignoreClick != null)
					ignoreClick.onClick(view);
				dismiss();
			}
		});

		Button confirm_btn = findViewById(R.id.dialog_confirm_button);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (confirmOnClick != null)
					confirmOnClick.onClick(view);
				dismiss();
			}
		});

		TextView status_icon = findViewById(R.id.status_icon);

		// The dialog type decides which of the status icon, ignore button and separator are shown
		switch (this.type) {
		// Type 1 shows the ignore button with its separator but no status icon.
		case 1:
			ignore_btn.setVisibility(View.VISIBLE);
			horizontal_separator.setVisibility(View.VISIBLE);
			break;
		// Type 5 adds a red status icon to the ignore button and separator.
		case 5:
			status_icon.setVisibility(View.VISIBLE);
			status_icon.setTextColor(Color.RED);
			ignore_btn.setVisibility(View.VISIBLE);
			horizontal_separator.setVisibility(View.VISIBLE);
			break;
		// Type 3 shows only the red status icon, with no ignore button.
		case 3:
			status_icon.setVisibility(View.VISIBLE);
			status_icon.setTextColor(Color.RED);
			break;
		// Type 4 is like 5 but keeps the icon's layout color. Any type not listed leaves all three
		// views as the layout declares them.
		case 4:
			status_icon.setVisibility(View.VISIBLE);
			ignore_btn.setVisibility(View.VISIBLE);
			horizontal_separator.setVisibility(View.VISIBLE);
			break;
		}
	}
}

/*
 * Shows a modal message box whose body text and two button listeners are fixed at construction,
 * and whose type code decides which optional views become visible. The views are looked up and
 * wired in onCreate. Each button first runs its listener when one was given, then dismisses.
 * Outside touches and the back key are both ignored, so only the two buttons close it.
 */
package com.lanmedor.sdk.hybrid.api;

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
    /**
     * Either listener may be null; the click handlers check before calling and still dismiss.
     */
    private View.OnClickListener confirmOnClick, ignoreClick;
    private String body;
    private int type;

    /**
     * Only stores the arguments; nothing touches views until onCreate builds the layout when the
     * dialog is first shown.
     */
    public AnnounceDialog(Context context, String message, View.OnClickListener okClick, int type, View.OnClickListener ignoreClick) {
        super(context);
        this.body = message;
        this.confirmOnClick = okClick;
        this.ignoreClick = ignoreClick;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background replaces the default dialog frame, so only what the
        // layout draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_announce);
        // Together with the empty onBackPressed, this leaves the two buttons as the only way to
        // close the dialog.
        setCanceledOnTouchOutside(false);
        View horizontalSeparator = findViewById(R.id.horizontal_separator);
        TextView bodyText = findViewById(R.id.body_txt);
        bodyText.setText(body);
        Button ignoreButton = findViewById(R.id.dialog_ignore_button);
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ignoreClick != null) ignoreClick.onClick(v);
                dismiss();
            }
        });
        Button confirmButton = findViewById(R.id.dialog_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmOnClick != null)
                    confirmOnClick.onClick(v);
                dismiss();
            }
        });
        TextView statusIcon = findViewById(R.id.status_icon);
        // Callers pass the raw int. For example, type 5 shows a red status icon, the ignore button
        // and the separator. Type 1 shows only the ignore button and separator. Type 2, or any
        // value outside 1 to 5, leaves every view as the layout defines it.
        final int SUCCESS = 1;
        final int INFO = 2;
        final int ERROR = 3;
        final int TOAST = 4;
        final int CONFIRM = 5;
        switch (type) {
            case SUCCESS:
                ignoreButton.setVisibility(View.VISIBLE);
                horizontalSeparator.setVisibility(View.VISIBLE);
                break;
            case INFO:
                //no info at the moment
                break;
            case ERROR:
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setTextColor(Color.RED);
                break;
            case TOAST:
                statusIcon.setVisibility(View.VISIBLE);
                ignoreButton.setVisibility(View.VISIBLE);
                horizontalSeparator.setVisibility(View.VISIBLE);
                break;
            case CONFIRM:
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setTextColor(Color.RED);
                ignoreButton.setVisibility(View.VISIBLE);
                horizontalSeparator.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Swallows the back key without calling super, so the dialog stays open.
     */
    @Override
    public void onBackPressed() {
        //NOTHING TO DO
    }
}

/*
 * Displays the string lines passed through the intent that getIntent builds, joined with newlines
 * into one TextView.
 */
package com.lanmedor.sdk.hybrid.demo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmedor.sdk.hybrid.demo.R;

/**
 * Shows the lines it is started with, one under another.
 */
public class ResultActivity extends AppCompatActivity {

    private static final String EXTRA_LINES = "lines";

    /**
     * Start this screen with this intent so the extra key matches the one onCreate reads. Calling
     * it with no lines gives an empty array, and the view then shows nothing.
     */
    public static Intent getIntent(Context context, String... lines) {
        return new Intent(context, ResultActivity.class).putExtra(EXTRA_LINES, lines);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        TextView lines = findViewById(R.id.tv_lines);
        // Each array element becomes one line, with no trailing newline after the last.
        lines.setText(TextUtils.join("\n", getIntent().getStringArrayExtra(EXTRA_LINES)));
    }
}

/*
 * Creates a Handler on the context's main looper and posts every append to it. Any thread can add
 * messages to the TextView, and they appear in the order the posts reach the handler.
 */
package com.lanmedor.sdk.hybrid.util;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Appends lines to a screen's message view; callable from any thread, the text is added on the UI thread.
 */
public class MessageManager {
    private final Handler uiHandler;
    private final TextView view;

    public MessageManager(Context context, TextView view) {
        this.uiHandler = new Handler(context.getMainLooper());
        this.view = view;
    }

    public void AppendInfoMessageInUiThread(String msg) {
        uiHandler.post(() -> view.append(msg + "\n"));
    }

    /**
     * The color span covers the whole line, newline included. The color is an ARGB int, the form
     * ForegroundColorSpan takes.
     */
    public void AppendInfoMessageInUiThread(String msg, int color) {
        uiHandler.post(() -> {
            SpannableString line = new SpannableString(msg + "\n");
            line.setSpan(new ForegroundColorSpan(color), 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.append(line);
        });
    }
}

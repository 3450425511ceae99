package com.lanmedor.sdk.hybrid.api;

import android.content.Context;
import android.view.View;

/**
 * Content to print: the view is rendered to a bitmap for the printer.
 */
public interface PrintableData {
    /**
     * The view is laid out at the printer's 384-pixel width, so its layout must fit that width.
     */
    View toView(Context context);

    int getHeight();
}

package com.lanmedor.sdk.hybrid.api;

import android.content.Context;

/**
 * Content printed piece by piece: pieces are asked for by index from 0 until null is returned.
 */
public interface LargePrintableData {
    /**
     * Indexes go up from 0 and returning null ends the printing.
     */
    PrintableData getPrintableData(Context context, int index);

    boolean feedPaper(int index);
}

/*
 * Builds a printable receipt view by inflating the watermark layout and stacking the given body
 * views inside its container. Header and footer watermark texts come from the English string
 * resource only for ENGLISH, and from the _fa resource otherwise. The footer can be hidden at
 * construction. getHeight always reports 0.
 */
package com.lanmedor.sdk.hybrid.api;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedor.sdk.hybrid.rahyab.R;

public class ContainerPrintableData implements PrintableData {
    private static final String TAG = "ContainerPrintableData";
    /**
     * The varargs array is kept as passed, and each toView call moves these same views into a new
     * layout.
     */
    private final View[] bodyViews;
    private boolean hasFooter = true;
    private final WaterMarkLanguage waterMarkLanguage;

    ContainerPrintableData(WaterMarkLanguage waterMarkLanguage, boolean hasFooter, View... bodyViews) {
        this.bodyViews = bodyViews;
        this.hasFooter = hasFooter;
        this.waterMarkLanguage = waterMarkLanguage;

    }

    @Override
    public View toView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.watermark, null, false);


        LinearLayout containerLinearLayout = rootView.findViewById(R.id.ll_receipt_container);
        TextView tvHeaderWaterMark = rootView.findViewById(R.id.tv_header_water_mark);
        TextView tvFooterWaterMark = rootView.findViewById(R.id.tv_footer_water_mark);

        Log.d(TAG, "*************toView: " + hasFooter);
        // GONE keeps the hidden footer from taking space; the header is always shown.
        if (!hasFooter) {
            tvFooterWaterMark.setVisibility(View.GONE);
        }
        // Any value other than ENGLISH, null included, gets the _fa text.
        if (waterMarkLanguage == WaterMarkLanguage.ENGLISH) {
            tvHeaderWaterMark.setText(context.getResources().getString(R.string.print_water_mark_en));
            tvFooterWaterMark.setText(context.getResources().getString(R.string.print_water_mark_en));
        } else {
            tvHeaderWaterMark.setText(context.getResources().getString(R.string.print_water_mark_fa));
            tvFooterWaterMark.setText(context.getResources().getString(R.string.print_water_mark_fa));
        }

        // A View may have only one parent, and adding one that already has a parent throws
        // IllegalStateException. Detaching first also lets toView run again, moving the views out
        // of the previous root. Views are added in argument order.
        for (View view : bodyViews) {
            if (view.getParent() != null) {
                ((ViewGroup) (view.getParent())).removeView(view);
            }

            containerLinearLayout.addView(view);
        }

        return rootView;
    }

    @Override
    public int getHeight() {
        return 0;
    }
}

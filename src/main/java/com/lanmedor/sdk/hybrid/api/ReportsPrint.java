/*
 * Turns a list of report bitmaps into printable pieces that are looked up by index. Index 0 is a
 * header with a watermark text. Indices 1 through the list size each wrap one bitmap in its own
 * item layout. One past the list size gives a footer, but only when the footer flag was set. Any
 * other index gives null. feedPaper marks the slot just after the last bitmap.
 */
package com.lanmedor.sdk.hybrid.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedor.sdk.hybrid.rahyab.R;

import java.util.ArrayList;

public class ReportsPrint implements LargePrintableData {

    private final ArrayList<Bitmap> reportItems;
    private final boolean hasFooter;
    private final WaterMarkLanguage waterMarkLanguage;
    private final Context context;

    public ReportsPrint(Context context, WaterMarkLanguage waterMarkLanguage, boolean hasFooter, ArrayList<Bitmap> reportItems){
        this.reportItems = reportItems;
        this.hasFooter = hasFooter;
        this.waterMarkLanguage = waterMarkLanguage;
        this.context = context;
    }

    @Override
    public PrintableData getPrintableData(Context context, final int index) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View root = inflater.inflate(R.layout.report2, null, false);
        if (index==0){
            return new PrintableData() {
                @Override
                public View toView(Context c) {
                    LinearLayout headerContainer = root.findViewById(R.id.ll_header_container);
                    TextView tvHeaderWaterMark = root.findViewById(R.id.tv_header_water_mark);
                    // Any value other than ENGLISH, including null, selects the
                    // print_water_mark_fa string.
                    if (waterMarkLanguage==WaterMarkLanguage.ENGLISH){
                        tvHeaderWaterMark.setText(c.getResources().getString(R.string.print_water_mark_en));
                    }else {
                        tvHeaderWaterMark.setText(c.getResources().getString(R.string.print_water_mark_fa));
                    }
                    Log.d("ReportsPrint: index:",""+index);
                    return headerContainer;
                }

                @Override
                public int getHeight() {
                    return 0;
                }
            };
        }else if (index<=reportItems.size()){
            return new PrintableData() {
                @Override
                public View toView(Context c) {
                    Bitmap reportItem = reportItems.get(index-1);
                    Log.d("ReportsPrint: index:",""+index);
                    // The item layout is inflated with the context passed to toView, not the one
                    // given to getPrintableData.
                    LayoutInflater itemInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View itemView = null;
                    if (itemInflater != null) {
                        itemView = itemInflater.inflate(R.layout.bitmap_item, null,
                                false);
                    }
                    // If the system inflater is null, itemView stays null and this line throws.
                    ImageView imageView = itemView.findViewById(R.id.img_bitmap_view);
                    imageView.setImageBitmap(reportItem);
                    return itemView;
                }

                @Override
                public int getHeight() {
                    return 0;
                }
            };
        }else if (index==reportItems.size()+1 && hasFooter){
            return new PrintableData() {
                @Override
                public View toView(Context c) {
                    LinearLayout bottomContainer = root.findViewById(R.id.ll_bottom_container);
                    TextView tvFooterWaterMark = root.findViewById(R.id.tv_footer_water_mark);
                    if (waterMarkLanguage==WaterMarkLanguage.ENGLISH){
                        tvFooterWaterMark.setText(c.getResources().getString(R.string.print_water_mark_en));
                    }else {
                        tvFooterWaterMark.setText(c.getResources().getString(R.string.print_water_mark_fa));
                    }
                    Log.d("ReportsPrint: index:",""+index);
                    return bottomContainer;
                }

                @Override
                public int getHeight() {
                    return 0;
                }
            };
        }else {
            return null;
        }
    }

    @Override
    public boolean feedPaper(int index) {
        // Answers true only for the slot right after the last bitmap, which is index 4 for three
        // bitmaps, and it does so whether or not a footer exists.
        if (index==reportItems.size()+1){
            return true;
        }
        return false;
    }

    public int getReportItemsSize(){
        return reportItems.size();
    }
}

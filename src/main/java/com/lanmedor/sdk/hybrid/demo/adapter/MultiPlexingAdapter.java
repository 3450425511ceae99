package com.lanmedor.sdk.hybrid.demo.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmedor.sdk.hybrid.demo.R;
import com.lanmedor.sdk.hybrid.demo.model.MultiplexingModel;

import java.util.ArrayList;

/**
 * Shows one editable percentage per MultiplexingModel; the list passed in is edited in place, so
 * callers read the entered values back from it.
 */
public class MultiPlexingAdapter extends RecyclerView.Adapter<MultiPlexingAdapter.DurationFlowViewHolder> {

    private ArrayList<MultiplexingModel> list;
    private String type ;

    public MultiPlexingAdapter(ArrayList<MultiplexingModel> list, String type) {
        this.list = list;
        this.type = type;
    }

    @NonNull
    @Override
    public MultiPlexingAdapter.DurationFlowViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.multiplex_item, viewGroup, false);

        DurationFlowViewHolder viewHolder = new DurationFlowViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DurationFlowViewHolder holder, int position) {

        MultiplexingModel multiplexingModel = list.get(position);

        if (!TextUtils.isEmpty(multiplexingModel.getAccountNumber()))
            holder.tvAccountNumber.setText(multiplexingModel.getAccountNumber());

        // String.valueOf of a double is never empty, so this block always runs; a model with no
        // percent shows "0.0".
        if (!TextUtils.isEmpty(String.valueOf(multiplexingModel.getPercent()))) {
            holder.etPercent.setText(String.valueOf(multiplexingModel.getPercent()));
            // Only type "2" leaves the field editable; a null type throws here.
            if (!type.equals("2"))
                holder.etPercent.setEnabled(false);
        }

        // The percent is written back only on focus loss, so a value still being typed when the
        // list is read is not saved. Non-numeric text makes parseDouble throw.
        holder.etPercent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String percent = holder.etPercent.getText().toString();
                    if (!TextUtils.isEmpty(percent))
                        list.get(position).setPercent(Double.parseDouble(percent));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class DurationFlowViewHolder extends RecyclerView.ViewHolder {

        TextView tvAccountNumber;
        EditText etPercent;

        DurationFlowViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAccountNumber = itemView.findViewById(R.id.tv_account_number);
            etPercent = itemView.findViewById(R.id.et_percent);

        }
    }
}

/*
 * Shows a list of MultiplexingModel rows in a RecyclerView, each with an account number label and
 * an editable percent field, and writes typed percents back into the same model objects the caller
 * passed in. onCreateViewHolder inflates one row layout and caches its two views in a holder.
 * onBindViewHolder copies the model at a position into those views and, once per row view,
 * attaches a text watcher that updates whichever model the holder is bound to when the text
 * changes. The type string, fixed at construction, decides whether percent fields stay editable.
 */
package com.lanmedor.sdk.hybrid.demo.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class MultiPlexingAdapter extends RecyclerView.Adapter<MultiPlexingAdapter.DurationFlowViewHolder> {

    /**
     * Held by reference, so percents written by the watchers are visible to whoever owns this
     * list.
     */
    private ArrayList<MultiplexingModel> list;
    /**
     * Only the value "2" leaves percent fields enabled; it must not be null, since
     * onBindViewHolder calls equals on it.
     */
    private String type ;

    public MultiPlexingAdapter(ArrayList<MultiplexingModel> list, String type) {
        this.list = list;
        this.type = type;
    }

    @NonNull
    @Override
    public MultiPlexingAdapter.DurationFlowViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.multiplex_item, viewGroup, false);

        return new DurationFlowViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DurationFlowViewHolder holder, int position) {

        MultiplexingModel multiplexingModel = list.get(position);

        if (!TextUtils.isEmpty(multiplexingModel.getAccountNumber()))
            holder.tvAccountNumber.setText(multiplexingModel.getAccountNumber());

        // String.valueOf of a double is never empty (0.0 becomes "0.0"), so this branch runs on
        // every bind and the field always shows the stored percent.
        if (!TextUtils.isEmpty(String.valueOf(multiplexingModel.getPercent()))) {
            holder.etPercent.setText(String.valueOf(multiplexingModel.getPercent()));
            if (!type.equals("2"))
                holder.etPercent.setEnabled(false);
        }

        // The percent is written back on every change, so the list holds what is typed even while
        // the field has focus. Each row view gets one watcher, which follows the holder's current
        // position as the row is bound again; text that is not a number (e.g. a lone separator)
        // leaves the last value.
        if (holder.etPercent.getTag() == null) {
            holder.etPercent.setTag(Boolean.TRUE);
            holder.etPercent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String percent = s.toString();
                    // Read at each change instead of using the bind-time position, because a
                    // reused holder may now show another row; NO_POSITION means it is not bound to
                    // data right now.
                    int current = holder.getBindingAdapterPosition();
                    if (!TextUtils.isEmpty(percent) && current != RecyclerView.NO_POSITION) {
                        try {
                            // For example, typing "12.5" stores 12.5 on the model at the current
                            // position.
                            list.get(current).setPercent(Double.parseDouble(percent));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the two row views once per inflated row, so binding does not search the view tree
     * again.
     */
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

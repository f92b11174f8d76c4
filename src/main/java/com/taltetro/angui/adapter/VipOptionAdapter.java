/*
 * Shows each VipOption4Select as one radio button in a RecyclerView. The button text holds the
 * option name, the discounted price and the struck-out full price. onCreateViewHolder inflates a
 * row and keeps its RadioButton. onBindViewHolder fills the text and checked state from the option
 * and stores the row position in the item view's tag. Checking or unchecking a radio passes that
 * tag position and the new state to the ResultListener; the adapter never changes the other
 * options itself, so keeping one choice selected depends on the listener and on the checked flags
 * in the list.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.ResultListener;
import com.taltetro.angui.model.net.VipOption4Select;

import java.math.BigDecimal;
import java.util.List;

public class VipOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<VipOption4Select> options;
    ResultListener listener;
    LayoutInflater inflater;

    private static class VipOptionViewHolder extends RecyclerView.ViewHolder {
        RadioButton radio;

        public VipOptionViewHolder(View itemView) {
            super(itemView);
            radio = itemView.findViewById(R.id.cb_item_rv_vip_option);
        }
    }

    /**
     * The list is kept by reference, so the caller's changes to the options and their checked
     * flags show after the adapter is notified.
     */
    public VipOptionAdapter(Context context, List<VipOption4Select> options, ResultListener listener) {
        inflater = LayoutInflater.from(context);
        this.options = options;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Builds the text as name + "/" + (price − discount) + "元" + price + "元", with BigDecimal
     * doing the subtraction. The offsets mark where each part ends. Example: name "A", price 30,
     * discount 5 gives "A/25元30元"; len1 = 2, len2 = 5, len3 = 8, so the spans cover characters 5
     * to 8, the "30元" part.
     */
    private SpannableString buildPriceText(VipOption4Select option) {
        String s1 = option.getVipOptions().getName() + "/";
        String s2 = new BigDecimal(option.getVipOptions().getPrice()).subtract(new BigDecimal(option.getVipOptions().getDiscount()))+"元";
        String s3 = option.getVipOptions().getPrice()+"元";

        int len1 = s1.length();
        int len2 = s2.length() + len1;
        int len3 = s3.length() + len2;

        // the original price (s3) is struck through, greyed and shrunk
        SpannableString ss = new SpannableString(s1 + s2 + s3);
        StrikethroughSpan span = new StrikethroughSpan();
        ss.setSpan(span, len2, len3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.gray));
        ss.setSpan(foregroundColorSpan, len2, len3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
        ss.setSpan(sizeSpan, len2, len3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return (options == null) ? 0 : options.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VipOption4Select option = options.get(position);
        VipOptionViewHolder viewHolder = (VipOptionViewHolder)holder;
        viewHolder.radio.setText(buildPriceText(option));
        viewHolder.radio.setOnCheckedChangeListener(null);
        viewHolder.radio.setChecked(option.isChecked());
        // The position is kept in the tag so the change listener reads it from the row view when
        // the radio changes.
        viewHolder.itemView.setTag(position);
        viewHolder.radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A null listener makes the radios toggle visually with nothing reported.
                if (listener != null) {
                    listener.onResult((Integer)viewHolder.itemView.getTag(), isChecked);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rv_vip_option, parent, false);
        VipOptionViewHolder viewHolder = new VipOptionViewHolder(view);
        return viewHolder;
    }
}

/*
 * Shows the question banks as a list of checkboxes, one per Anguidb item, each labelled with its
 * description, and keeps each box's state in checkStates at the same index as items. An empty list
 * is shown as a single placeholder row asking the user to download a bank. Binding stores the
 * row's position in its tag. The checkbox listener reads that position back, updates checkStates
 * and reports (position, checked) to the ResultListener, but only when the state has actually
 * changed.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.ResultListener;
import com.taltetro.angui.model.net.Anguidb;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 题库列表适配器，可勾选
 */
public class DataCheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    LayoutInflater inflater;
    List<Anguidb> items;
    /**
     * Parallel to items: index i is true when item i is checked. The constructor fills it once
     * with one false per item.
     */
    List<Boolean> checkStates;
    ResultListener checkListener;
    public DataCheckAdapter(Context context, List<Anguidb> data,  ResultListener listener) {
        inflater = LayoutInflater.from(context);
        this.items = data;
        this.checkStates = new ArrayList<Boolean>();
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++ ) {
                checkStates.add(false);
            }
        }
        this.checkListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list still yields one row, the placeholder; otherwise there is one row
        // per item, e.g. 0 items give 1 row and 3 items give 3.
        return  (items == null || items.size() == 0) ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the placeholder and type 2 a checkbox row; the type depends only on whether
        // the list is empty, not on the position.
        return (items == null || items.size() == 0) ? 1 :  2;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof  MoreViewHolder) {
            ((MoreViewHolder)holder).message.setText("暂无数据,请先下载题库");
        } else {
            Anguidb item = items.get(position);
            holder.itemView.setTag(position);
            ((CheckViewHolder)holder).checkBox.setText(item.getDiscription());
            ((CheckViewHolder)holder).checkBox.setChecked(checkStates.get(position));
            ((CheckViewHolder)holder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The tag is the Integer set during binding, so reading it at click time gives
                    // the position this holder was last bound to.
                    int pos = Integer.parseInt(String.valueOf(holder.itemView.getTag()));
                    if (checkStates.get(pos) != isChecked) {
                        checkStates.set(pos, isChecked);
                        if (checkListener != null) {
                            checkListener.onResult(pos, isChecked);
                        }
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_rv_more, parent, false);
            viewHolder = new MoreViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_rv_data4union, parent, false);
            viewHolder = new CheckViewHolder(view);
        }
        return viewHolder;
    }

    private static class MoreViewHolder extends RecyclerView.ViewHolder{
        public TextView message;

        public MoreViewHolder(@NonNull View view) {
            super(view);
            message = (TextView)view.findViewById(R.id.tv_item_rv_more);
        }
    }

    private static class CheckViewHolder extends RecyclerView.ViewHolder{
        public CheckBox checkBox;
        public CheckViewHolder(@NonNull View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_item_rv_data4union);
        }
    }
}

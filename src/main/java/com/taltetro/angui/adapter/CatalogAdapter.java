/*
 * Lists catalog entries, each showing a category name and its index. When the list is null or
 * empty, it shows a single placeholder row with the text for "no data" instead. getItemCount and
 * getItemViewType test the same emptiness condition: view type 1 means the placeholder and 2 means
 * a real entry. onCreateViewHolder turns these types into holder classes, and onBindViewHolder
 * dispatches on the holder class. Only real entries get a click handler, and it reports the
 * position stored in the item view's tag.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.tiku.CategoryItem;

import java.util.List;

public class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CategoryItem> items;
    LayoutInflater inflater;
    SelectListener clickListener;
    public CatalogAdapter(Context context,List<CategoryItem> items,SelectListener clickListener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.clickListener = clickListener;
    }
    @Override
    public int getItemCount() {
        // An empty or null list still yields one row so the placeholder can appear. For example, 0
        // items gives 1 row and 3 items give 3 rows.
        return items == null || items.size() == 0 ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type does not depend on position. Either every row is a placeholder or every row is
        // an entry, so the two kinds never mix.
        return items == null || items.size() == 0 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof MoreViewHolder) {
            ((MoreViewHolder) viewHolder).text.setText("暂无数据");
        } else {
            // This branch only runs when the list is non-empty, so the position is within range.
            CategoryItem item = items.get(position);
            // The tag is rewritten on each bind so a recycled view reports its current position.
            viewHolder.itemView.setTag(position);
            ((CatalogViewHolder) viewHolder).tip.setText(item.getCategory().getName());
            ((CatalogViewHolder) viewHolder).num.setText(String.valueOf(item.getIndex()));
            // A new listener replaces the previous one on each bind.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The tag holds an Integer, so converting it through its string form gives
                        // back the same int.
                        int pos = Integer.parseInt(String.valueOf(viewHolder.itemView.getTag()));
                        clickListener.onSelect(pos);
                    }
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return viewType == 1 ? new MoreViewHolder(inflater.inflate(R.layout.item_rv_more, viewGroup, false))
                : new CatalogViewHolder(inflater.inflate(R.layout.item_rv_collect_catalog, viewGroup, false));
    }

    private static class MoreViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public MoreViewHolder(View item) {
            super(item);
            text = (TextView) item.findViewById(R.id.tv_item_rv_more);
        }
    }

    private static  class CatalogViewHolder extends RecyclerView.ViewHolder {
        public TextView tip;
        public TextView num;
        public CatalogViewHolder(View item) {
            super(item);
            tip = (TextView) item.findViewById(R.id.tv_item_rv_collect_catalog_tip);
            num = (TextView) item.findViewById(R.id.tv_item_rv_collect_catalog_num);

        }
    }

}

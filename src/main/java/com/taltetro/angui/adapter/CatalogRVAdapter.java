/*
 * Shows OriginCatalog names in a RecyclerView, followed by one footer row that always shows the
 * no-more-data text. Each item row has two buttons that report the row's adapter position and an
 * action code to the IntPairListener: 1 for explore and 2 for search. The last position gets view
 * type 2 (footer) and every other position gets type 1 (item). onCreateViewHolder inflates a
 * layout by that type, and onBindViewHolder picks its branch by the holder's class.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.OriginCatalog;

import java.util.List;

public class CatalogRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held by reference. A null list yields only the footer row.
     */
    private List<OriginCatalog> catalogs;
    private LayoutInflater inflater;

    // 事件监听器
    private IntPairListener listener;
    private static class CatalogItemHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public Button exploreButton;
        public Button searchButton;
        public CatalogItemHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.tv_rv_origin_catalog_name);
            exploreButton = (Button) v.findViewById(R.id.bt_item_rv_origin_catalog_explore);
            searchButton = (Button) v.findViewById(R.id.bt_item_rv_origin_catalog_search);
        }
    }
    private static class CatalogLoadMoreHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public CatalogLoadMoreHolder (View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.tv_item_rv_more);
        }
    }

    public CatalogRVAdapter (Context context, List<OriginCatalog> catalogs, IntPairListener listener) {
        inflater = LayoutInflater.from(context);
        this.catalogs = catalogs;
        this.listener = listener;
    }

    @Override
    public int getItemCount () {
        // One row per catalog plus the footer. For example, 4 catalogs give 5 rows, and position 4
        // is the footer.
        return catalogs != null ? catalogs.size() + 1 : 1;
    }

    @Override
    public int getItemViewType (int position) {
        // The last row is the footer, so a null catalog list is tolerated as in getItemCount.
        return position >= getItemCount() - 1 ? 2 : 1;
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
        // The value is null for the footer position, and for any position when the list is null.
        OriginCatalog catalog = catalogs != null && position < catalogs.size() ? catalogs.get(position) : null;

        // 要是CatalogLoadMoreHolder，那么 catalog可能为空
        if (holder instanceof CatalogItemHolder) {
            ((CatalogItemHolder) holder).nameView.setText(catalog.getName() == null ? "" : catalog.getName());
            ((CatalogItemHolder) holder).exploreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read when the click happens, not when the row is bound,
                        // so it follows later moves in the list. RecyclerView returns NO_POSITION
                        // (-1) for a holder that is no longer bound, and that value would be
                        // passed through.
                        listener.onValuesChanged(holder.getAdapterPosition(), 1);
                    }
                }
            });
            ((CatalogItemHolder) holder).searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Action 2 marks the search button, as opposed to 1 for explore.
                        listener.onValuesChanged(holder.getAdapterPosition(), 2);
                    }
                }
            });

        } else {
            // 最后一项
            ((CatalogLoadMoreHolder) holder).textView.setText("没有更多数据");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 is a catalog row. Type 2, the footer, uses the shared item_rv_more layout.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.item_rv_origin_catalog, parent, false);
            holder = new CatalogItemHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_rv_more, parent, false);
            holder = new CatalogLoadMoreHolder(v);
        }
        return holder;
    }
}

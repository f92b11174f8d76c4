/*
 * Lists exam catalogs, each row showing the catalog name and its single-choice, multiple-choice
 * and true/false counts, followed by one footer row. The footer shows either the loading text or
 * the no-more-data text, depending on noMore, which starts true when fewer than 10 catalogs are
 * given. The list is held by reference, so after changing it the caller calls refresh(), and
 * setNoMore switches the footer text. A tap on a catalog row reports its adapter position to the
 * SelectListener.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.ExamCatalog;

import java.util.List;

/**
 * @description 考试列表适配器
 */
public class ExamCatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<ExamCatalog> catalogs;
    private SelectListener listener;
    private boolean noMore = false;
    public ExamCatalogAdapter(Context context, List<ExamCatalog> catalogs, SelectListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.catalogs = catalogs;
        this.listener = listener;
        // For example, 7 catalogs set noMore at once, so the footer says there is no more data; 10
        // or more leave it false and the footer shows the loading text.
        if (catalogs == null || catalogs.size() < 10) {
            noMore = true;
        }
    }

    private static class MoreViewHolder extends RecyclerView.ViewHolder{
        public TextView message;
        public MoreViewHolder(@NonNull View view) {
            super(view);
            message = (TextView)view.findViewById(R.id.tv_item_rv_more);
        }
    }

    private static class CatalogViewHolder extends RecyclerView.ViewHolder{
        public TextView name;
        public TextView size;
        public CatalogViewHolder(@NonNull View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_rv_exam_catalog_name);
            size = (TextView) view.findViewById(R.id.tv_rv_exam_catalog_size);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, e.g. 10 catalogs give 11 rows with the footer at position
        // 10.
        return catalogs != null ? catalogs.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to or past the list size is the footer (type 2) and earlier positions
        // are catalog rows (type 1), matching the layouts chosen in onCreateViewHolder.
        return position >= catalogs.size() ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        // catalog is null only at the footer position, which never reaches the catalog branch
        // below.
        ExamCatalog catalog = (position >= catalogs.size()) ? null : catalogs.get(position);
        if (holder1 instanceof CatalogViewHolder) {
            CatalogViewHolder holder = null;
            holder = (CatalogViewHolder)holder1;
            holder.name.setText(catalog.getDbName() == null ? "" : catalog.getDbName());
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("单选:").append(catalog.getSingleBound()).append("  ")
                    .append("多选:").append(catalog.getMultiBound()).append("  ")
                    .append("判断:").append(catalog.getJudgeBound()).append("  ");
            holder.size.setText(stringBuffer.toString());
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Read at click time, so the position stays right even if rows were
                        // inserted or removed after this row was bound.
                        listener.onSelect(holder1.getAdapterPosition());
                    }
                }
            });
        } else {
            if (noMore) {
                ((MoreViewHolder)holder1).message.setText("没有更多数据");
            } else {
                ((MoreViewHolder)holder1).message.setText("正在加载....");
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_rv_exam_catalog, parent, false);
            viewHolder = new CatalogViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_rv_more, parent, false);
            viewHolder = new MoreViewHolder(view);
        }

        return viewHolder;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds all rows so the footer text changes at once.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        notifyDataSetChanged();
    }
}

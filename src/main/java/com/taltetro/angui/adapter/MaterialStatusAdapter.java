/*
 * Shows the status of Material records in a RecyclerView, followed by one footer row that reads
 * "no more data" or "loading" depending on noMore. It uses the same row layout as the plain
 * material list. Each item's subtitle adds its review state, the download button is hidden, and
 * the chat button gets its own glyph and reports (position, 2) to the IntPairListener. The caller
 * shares the list, adds entries to it and calls refresh, and calls setNoMore(true) once nothing
 * more will come.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.Material;
import com.taltetro.angui.util.IconFontView;

import java.util.List;

public class MaterialStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Material> materials;
    private IntPairListener listener;
    private LayoutInflater inflater;
    /**
     * Chooses the footer text; set from the first list's size and later only through setNoMore.
     */
    private boolean noMore = false;

    public MaterialStatusAdapter(Context context, List<Material> materials, IntPairListener listener) {
        inflater = LayoutInflater.from(context);
        this.materials = materials;
        this.context = context;
        this.listener = listener;

        // Example: a null list or 7 entries start with the no-more footer; 10 or more show loading
        // until setNoMore(true).
        if (materials == null || materials.size() < 10) {
            noMore = true;
        }

        AnguiApp app = (AnguiApp)this.context.getApplicationContext();
    }

    private static class MaterialStatusItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title, date, subtitle;
        public IconFontView downloadButton;
        public IconFontView chatButton;

        public MaterialStatusItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_rv_item_material_discription);
            date = itemView.findViewById(R.id.tv_rv_item_material_date);
            subtitle = itemView.findViewById(R.id.tv_rv_item_material_sub);
            downloadButton = itemView.findViewById(R.id.iv_rv_item_material_download);
            chatButton = itemView.findViewById(R.id.iv_rv_item_material_chat);
        }
    }

    private static class MaterialStatusFooterViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public MaterialStatusFooterViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_item_rv_more);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer; a null list still shows the footer row.
        return materials != null? materials.size()+1:1;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // 1 means a material row and 2 the footer. Example: with 4 materials, position 4 is the
        // footer.
        if (materials == null || position>=materials.size()) { type = 2; } else {type = 1;}
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Material data;
        // data is null only for the footer, whose branch does not read it.
        if (materials == null || position>=materials.size()) { data = null; } else {data = materials.get(position);}
        holder.itemView.setTag(position);
        if (holder instanceof MaterialStatusItemViewHolder) {
            // Builds the subtitle from downloads, quality, required points and review state, with
            // four spaces between fields. The create date must have at least ten characters for
            // substring(0, 10).
            StringBuilder sb = new StringBuilder();
            sb.append(data.getDownloadTimes());
            sb.append("下载");
            sb.append("    ");

            sb.append(data.getQuality());
            sb.append("分");
            sb.append("    ");

            sb.append("所需积分:");
            sb.append(data.getScore());
            sb.append("    ");

            // active 0 shows 未评审 ("not reviewed"), 1 shows 已通过 ("passed"), and any other value
            // shows 未通过 ("not passed"). Example: 12 downloads, quality 4.5, score 3, active 1 give
            // "12下载    4.5分    所需积分:3    已通过".
            if (data.getActive() == 0) {
                sb.append("未评审");
            } else if (data.getActive() == 1) {
                sb.append("已通过");
            } else {
                sb.append("未通过");
            }
            ((MaterialStatusItemViewHolder)holder).title.setText(data.getName());
            ((MaterialStatusItemViewHolder)holder).date.setText(data.getCreateDate().substring(0, 10));
            ((MaterialStatusItemViewHolder)holder).subtitle.setText(sb.toString());
            ((MaterialStatusItemViewHolder)holder).downloadButton.setVisibility(View.GONE);
            ((MaterialStatusItemViewHolder)holder).chatButton.setText("\ue616");
            ((MaterialStatusItemViewHolder)holder).chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position comes back from the item view's tag at click time; 2 is the
                        // only action this adapter sends.
                        int p = Integer.parseInt(String.valueOf(holder.itemView.getTag()));
                        listener.onValuesChanged(p, 2);
                    }
                }
            });
        } else {
            // The footer text follows noMore as it is at bind time.
            if (noMore) {
                ((MaterialStatusFooterViewHolder)holder).title.setText("没有更多数据");
            } else {
                ((MaterialStatusFooterViewHolder)holder).title.setText("正在加载....");
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        // Any type other than 1 gets the footer layout.
        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_rv_material, parent, false);
            viewHolder = new MaterialStatusItemViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_rv_more, parent, false);
            viewHolder = new MaterialStatusFooterViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Redraws every row; call it after the shared list changes.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Changes the footer text and redraws right away.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        notifyDataSetChanged();
    }
}

/*
 * Shows Material records in a RecyclerView, followed by one footer row. The footer reads 没有更多数据
 * ("no more data") or 正在加载.... ("loading") depending on noMore. Item rows show the name, the first
 * ten characters of the create date and a subtitle with download count, quality and required
 * points. The download and chat buttons report (position, 1) or (position, 2) to the
 * IntPairListener. The caller shares the list with the adapter, adds entries to it and calls
 * refresh, and calls setNoMore(true) when nothing is left.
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

public class MaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Material> materials;
    private IntPairListener listener;
    private LayoutInflater inflater;
    /**
     * Chooses the footer text; after construction only setNoMore changes it.
     */
    private boolean noMore = false;

    public MaterialAdapter(Context context, List<Material> materials, IntPairListener listener) {
        inflater = LayoutInflater.from(context);
        this.materials = materials;
        this.context = context;
        this.listener = listener;

        // Example: 7 materials set noMore to true, so the footer says no more data at once; 10 or
        // more leave it false and the footer shows loading until setNoMore(true).
        if (materials == null || materials.size() < 10) {
            noMore = true;
        }

        AnguiApp app = (AnguiApp)this.context.getApplicationContext();
    }

    private static class MaterialItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title, date, subtitle;
        public IconFontView downloadButton;
        public IconFontView chatButton;

        public MaterialItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_rv_item_material_discription);
            date = itemView.findViewById(R.id.tv_rv_item_material_date);
            subtitle = itemView.findViewById(R.id.tv_rv_item_material_sub);
            downloadButton = itemView.findViewById(R.id.iv_rv_item_material_download);
            chatButton = itemView.findViewById(R.id.iv_rv_item_material_chat);
        }
    }

    private static class MaterialFooterViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public MaterialFooterViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_item_rv_more);
        }
    }

    @Override
    public int getItemCount() {
        // One slot more than the list for the footer; with a null list only the footer is shown.
        return materials != null? materials.size()+1:1;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Type 1 is a material row and type 2 the footer. Example: with 3 materials, positions 0
        // to 2 give 1 and position 3 gives 2. onCreateViewHolder picks the layout from these
        // values.
        if (materials == null || position>=materials.size()) { type = 2; } else {type = 1;}
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Material data;
        // data stays null only for the footer position, and the footer branch never reads it.
        if (materials == null || position>=materials.size()) { data = null; } else {data = materials.get(position);}
        // The position tag lets the button listeners find the row when clicked.
        holder.itemView.setTag(position);
        if (holder instanceof  MaterialItemViewHolder) {
            // Example subtitle: 12 downloads, quality 4.5 and score 3 give "12下载    4.5分
            // 所需积分:3". The date needs a create date of at least ten characters, since substring(0,
            // 10) throws on a shorter string.
            int times = data.getDownloadTimes();
            float score = data.getQuality();
            int ms = data.getScore();
            ((MaterialItemViewHolder)holder).title.setText(data.getName());
            ((MaterialItemViewHolder)holder).date.setText(data.getCreateDate().substring(0, 10));
            ((MaterialItemViewHolder)holder).subtitle.setText(times+"下载    "+score+"分    所需积分:"+ms);
            ((MaterialItemViewHolder)holder).downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The tag is an Object, so it goes through String.valueOf and
                        // Integer.parseInt to get the position back; 1 marks the download button.
                        int p = Integer.parseInt(String.valueOf(holder.itemView.getTag()));
                        listener.onValuesChanged(p, 1);
                    }
                }
            });
            ((MaterialItemViewHolder)holder).chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int p = Integer.parseInt(String.valueOf(holder.itemView.getTag()));
                        // 2 marks the chat button.
                        listener.onValuesChanged(p, 2);
                    }
                }
            });
        } else {
            // The footer text follows the current noMore value at bind time.
            if (noMore) {
                ((MaterialFooterViewHolder)holder).title.setText("没有更多数据");
            } else {
                ((MaterialFooterViewHolder)holder).title.setText("正在加载....");
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than 1 gets the footer layout.
        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_rv_material, parent, false);
            viewHolder = new MaterialItemViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_rv_more, parent, false);
            viewHolder = new MaterialFooterViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Redraws every row, including the footer; call it after changing the shared list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
    /**
     * Also redraws everything so the footer text changes at once.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        notifyDataSetChanged();
    }
}

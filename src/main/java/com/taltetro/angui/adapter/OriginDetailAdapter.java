/*
 * Lists the chapters from a list of OriginDetailCatalog entries in a RecyclerView, one text row
 * per chapter, followed by a footer that always reads "no more data". Clicking a chapter row
 * passes its current adapter position to the SelectListener given to the constructor.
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
import com.taltetro.angui.model.net.OriginDetailCatalog;

import java.util.List;

public class OriginDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<OriginDetailCatalog> catalogs;
    private LayoutInflater inflater;
    private SelectListener clickListener;

    public OriginDetailAdapter(Context context, List<OriginDetailCatalog> details, SelectListener listener){
        inflater = LayoutInflater.from(context);
        this.catalogs = details;
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // One row more than the list, for the footer; a null list shows the footer alone.
        return catalogs== null ? 1 : catalogs.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the footer and 1 a chapter row; a null list has only the footer.
        if(catalogs == null || position >= catalogs.size()){
            return 2;
        }else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == 1){
            View v = inflater.inflate(R.layout.item_rv_origin_detail, parent, false);
            holder = new OriginDetailViewHolder(v);
        }else {
            View v=inflater.inflate(R.layout.item_rv_more, parent, false);
            holder=new MoreViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OriginDetailCatalog catalog=null;
        if(this.catalogs != null && position<this.catalogs.size()){
            catalog=this.catalogs.get(position);
        }

        // A null chapter is shown as empty text, so a recycled row never keeps the previous
        // chapter's name.
        if(holder instanceof OriginDetailViewHolder){
            ((OriginDetailViewHolder) holder).nameText.setText(catalog.getChapter() == null ? "":catalog.getChapter());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Uses the holder's current adapter position rather than the bound
                        // position, so the reported index stays right after items shift; it is -1
                        // while a layout update is pending.
                        clickListener.onSelect(holder.getAdapterPosition());
                    }
                }
            });
        }else {
            ((OriginDetailAdapter.MoreViewHolder) holder).label.setText("没有更多数据");
        }
    }

    /**
     * Holder for a chapter row, which holds only the name text.
     */
    private static class OriginDetailViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText;

        public OriginDetailViewHolder(View v) {
            super(v);

            nameText = (TextView) v.findViewById(R.id.tv_rv_origin_detail_name);
        }
    }

    /**
     * Footer holder; its label is always set to "no more data".
     */
    private static class MoreViewHolder extends RecyclerView.ViewHolder{
        public TextView label;

        public MoreViewHolder(View v) {
            super(v);
            label=(TextView)v.findViewById(R.id.tv_item_rv_more);
        }
    }


}

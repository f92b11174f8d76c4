/*
 * Lists the available question databases, each with its description and a use icon. Each row's id
 * is compared with the database id held by the application object. The database in use gets a gray
 * glyph and no click handler. Every other row gets a primary-colored glyph, and tapping it reports
 * the row's position through OnItemUseListener.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.util.IconFontView;

import java.util.ArrayList;

public class InterlBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Anguidb> items;
    LayoutInflater inflater;
    Context context;
    OnItemUseListener listener;
    AnguiApp app;
    public InterlBaseAdapter(Context context, ArrayList<Anguidb> items, OnItemUseListener listener) {
            this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        // The application context is cast to AnguiApp so binding can read the id of the active
        // database.
        this.app = (AnguiApp)this.context.getApplicationContext();
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return this.items==null?0:this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Anguidb row = this.items.get(position);
        // The tag is set before the null check, so even an empty row carries its position. The
        // use-icon handler reads it back.
        holder.itemView.setTag(position);
        if (row==null){
            return;
        }

        if (holder instanceof InterlViewHolder){
            InterlViewHolder viewHolder = (InterlViewHolder)holder;
            viewHolder.nameView.setText(row.getDiscription());
            // the database currently in use cannot be selected again
            if (app.getDbId()
                    .equals(String.valueOf(row.getId()))){
                viewHolder.useView.setText("\ue851");
                viewHolder.useView.setTextColor(
                        context.getColor(R.color.gray)
                );
                // Clearing the listener matters because a recycled view may still hold the handler
                // from a row that could be selected.
                viewHolder.useView.setOnClickListener(null);
            }else {
                viewHolder.useView.setText("\ue707");
                viewHolder.useView.setTextColor(
                        context.getColor(R.color.colorPrimary)
                );
                viewHolder.useView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener!=null){
                            // The tag holds the position from the last bind, which is the index
                            // passed to onItemUse.
                            String position = String.valueOf(holder.itemView.getTag());
                            listener.onItemUse(Integer.parseInt(position));
                            }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_lv_interlbase, parent, false);
        return new InterlViewHolder(view);
    }

    private static class InterlViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public IconFontView useView;
        public InterlViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_item_lv_ib_name);
            useView = itemView.findViewById(R.id.tv_item_lv_ib_use);


        }
    }

    /**
     * Receives the list position of the database the user picked.
     */
    public interface OnItemUseListener {
        void onItemUse(int position);
    }
}

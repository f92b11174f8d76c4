/*
 * Lists Anguidb records in a RecyclerView, one row each with a description, an optional date and
 * icon-font buttons for use, search and delete; the share button is always hidden. The constructor
 * takes the caller's list of records, a list of id strings and an AnguidbActionListener, and reads
 * the AnguiApp application object to learn the db id currently in use. Every bind attaches new
 * AnguidbClickListener objects that carry the row position and an action flag, and a click hands
 * both to the callback, which decides what to do. The adapter never changes the list; callers
 * update it and notify the adapter.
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
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.util.IconFontView;

import java.util.ArrayList;

import app.util.AppLog;

public class AnguidbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<Anguidb> items;
    AnguidbActionListener callback;
    LayoutInflater inflater;
    /**
     * Ids whose rows get the second search glyph and action 5 instead of 4; matched through
     * contains, so by equals.
     */
    ArrayList<String> ids;
    AnguiApp app;

    public AnguidbAdapter(Context context, ArrayList<Anguidb> data, ArrayList<String> ids, AnguidbActionListener callback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = data;
        this.ids = ids;
        this.callback = callback;
        app = (AnguiApp)this.context.getApplicationContext();
    }

    private static class AnguidbViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView date;
        public IconFontView searchButton;
        public IconFontView shareButton;
        public IconFontView deleteButton;
        public IconFontView useButton;

        public AnguidbViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_item_lv_ib4local_name);
            date = itemView.findViewById(R.id.tv_item_lv_ib4local_date);
            searchButton = itemView.findViewById(R.id.tv_item_lv_ib4local_search);
            shareButton = itemView.findViewById(R.id.tv_item_lv_ib4local_share);
            deleteButton = itemView.findViewById(R.id.tv_item_lv_ib4local_del);
            useButton = itemView.findViewById(R.id.tv_item_lv_ib4local_use);
        }
    }

    /**
     * Receives the row position and an action flag: 1 from the use button, 2 from delete, and 4 or
     * 5 from search depending on whether the record's id is in ids.
     */
    public interface AnguidbActionListener {
        void onActionClick(int position, int flag);
    }

    /**
     * Position and action are fixed when the row is bound, so a click reports the position the row
     * had at its last bind.
     */
    class AnguidbClickListener implements View.OnClickListener {
        int position;
        int action;

        public AnguidbClickListener(int position, int action) {
            this.position = position;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            AppLog.info("in btclicked");
            if (callback != null) {
                callback.onActionClick(position, action);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        Anguidb data = items.get(position);
        // A null entry returns early and leaves the holder showing whatever it was last bound to.
        if (data == null) {return;}
        if (holder instanceof AnguidbViewHolder) {
            ((AnguidbViewHolder) holder).title.setText(data.getDiscription());
            ((AnguidbViewHolder)holder).shareButton.setVisibility(View.GONE);
            // The row for the db the app is using now gets grey text and no click listener, so it
            // cannot be chosen again. Other rows get the primary colour and send action 1. Setting
            // the listener to null also clears one left on a reused holder from an earlier bind.
            if (app.getDbId().equals(data.getId())) {
                ((AnguidbViewHolder)holder).useButton.setText("\ue851");
                ((AnguidbViewHolder)holder).useButton.setTextColor(this.context.getColor(R.color.gray));
                ((AnguidbViewHolder)holder).useButton.setOnClickListener(null);
            } else {
                ((AnguidbViewHolder)holder).useButton.setText("\ue851");
                ((AnguidbViewHolder)holder).useButton.setTextColor(this.context.getColor(R.color.colorPrimary));
                ((AnguidbViewHolder)holder).useButton.setOnClickListener(new AnguidbClickListener(position, 1));
            }
            // Both branches always set a fresh listener, replacing any left on a reused holder.
            if (ids.contains(data.getId())) {
                ((AnguidbViewHolder)holder).searchButton.setText("\ue83c");
                ((AnguidbViewHolder)holder).searchButton.setOnClickListener(new AnguidbClickListener(position, 5));
            } else {
                ((AnguidbViewHolder)holder).searchButton.setText("\ue629");
                ((AnguidbViewHolder)holder).searchButton.setOnClickListener(new AnguidbClickListener(position, 4));
            }
            // The date is shown as stored, without parsing; a null date clears the date text.
            if (data.getDate() != null) {
                try {
                    ((AnguidbViewHolder) holder).date.setText(data.getDate());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ((AnguidbViewHolder) holder).date.setText("");
            }
            ((AnguidbViewHolder)holder).deleteButton.setOnClickListener(new AnguidbClickListener(position, 2));
        }
    }

    /**
     * The id is just the position, so ids shift whenever rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_lv_interlbase4local, parent, false);
        return new AnguidbViewHolder(view);
    }
}

/*
 * Lists LocalDb records in a RecyclerView, one row each with a description, a formatted date and
 * icon-font buttons for share, use, search and delete. The constructor takes the caller's list, a
 * list of id strings and a LocalDbActionListener, and reads the AnguiApp application object for
 * the db id currently in use. Every bind attaches new LocalDbClickListener objects that carry the
 * row position and an action flag, and a click hands both to the callback. The adapter only reads
 * the list; callers change it and notify the adapter.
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
import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.angui.util.IconFontView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.util.AppLog;

public class LocalDbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<LocalDb> items;
    LocalDbActionListener callback;
    LayoutInflater inflater;
    ArrayList<String> ids;
    AnguiApp app;

    private static class LocalDbViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView date;
        public IconFontView searchButton;
        public IconFontView shareButton;
        public IconFontView deleteButton;
        public IconFontView useButton;

        public LocalDbViewHolder(View itemView) {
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
     * Receives the row position and an action flag: 0 from share, 1 from use, 2 from delete, and 4
     * or 5 from search depending on whether the id is in ids.
     */
    public interface LocalDbActionListener {
        void onActionClick(int position, int flag);
    }
    public LocalDbAdapter(Context context, ArrayList<LocalDb> data, ArrayList<String> ids, LocalDbActionListener callback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = data;
        this.callback = callback;
        this.ids = ids;
        app = (AnguiApp)this.context.getApplicationContext();
    }

    /**
     * Position and action are fixed at bind time, so a click reports the position from the row's
     * last bind.
     */
    class LocalDbClickListener implements View.OnClickListener {
        int position;
        int action;

        public LocalDbClickListener(int position, int action) {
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
        LocalDb data = items.get(position);
        // A null entry returns early and leaves the reused holder as it was.
        if (data == null) {return;}
        if (holder instanceof LocalDbViewHolder) {
            ((LocalDbViewHolder) holder).title.setText(data.getDiscription());
            // The db in use gets grey text and a null listener, so it cannot be chosen again.
            // Other rows get the primary colour and action 1. The explicit null also clears a
            // listener left on a reused holder.
            if (app.getDbId().equals(data.getId())) {
                ((LocalDbViewHolder)holder).useButton.setText("\ue851");
                ((LocalDbViewHolder)holder).useButton.setTextColor(context.getColor(R.color.gray));
                ((LocalDbViewHolder)holder).useButton.setOnClickListener(null);
            } else {
                ((LocalDbViewHolder) holder).useButton.setText("\ue851");
                ((LocalDbViewHolder) holder).useButton.setTextColor(context.getColor(R.color.colorPrimary));
                ((LocalDbViewHolder) holder).useButton.setOnClickListener(new LocalDbClickListener(position, 1));
            }
            // Rows whose id is in ids get the first glyph and action 5; the rest get the other
            // glyph and action 4.
            if (ids.contains(data.getId())) {
                ((LocalDbViewHolder)holder).searchButton.setText("\ue83c");
                ((LocalDbViewHolder)holder).searchButton.setOnClickListener(new LocalDbClickListener(position, 5));
            } else {
                ((LocalDbViewHolder)holder).searchButton.setText("\ue629");
                ((LocalDbViewHolder)holder).searchButton.setOnClickListener(new LocalDbClickListener(position, 4));
            }
            // A non-null date string is parsed with the Date(String) constructor and shown as
            // year-month-day in the device time zone. If parsing throws, the catch shows the raw
            // string, so a row with a date always gets some date text; a null date clears the view.
            // After this, share and delete listeners are set on every row.
            if (data.getDate() != null) {
                try {
                    Date d = new Date(data.getDate());

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    ((LocalDbViewHolder) holder).date.setText(sdf.format(d));
                } catch (Exception e) {
                    e.printStackTrace();
                    ((LocalDbViewHolder) holder).date.setText(data.getDate());
                }
            } else {
                ((LocalDbViewHolder) holder).date.setText("");
            }
            ((LocalDbViewHolder)holder).shareButton.setOnClickListener(new LocalDbClickListener(position, 0));
            ((LocalDbViewHolder)holder).deleteButton.setOnClickListener(new LocalDbClickListener(position, 2));
        }
    }

    /**
     * The id is just the position, so it changes when rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_lv_interlbase4local, parent, false);
        return new LocalDbViewHolder(view);
    }
}

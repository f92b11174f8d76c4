/*
 * Shows question-bank correction messages in a RecyclerView, one row per Bookmsg. Each row shows
 * the sender's avatar, a title built from the sender's name, and the message body in gray. The
 * constructor stores the list and the listener. getItemCount and onBindViewHolder read that list.
 * Tapping a row passes its bound position to SelectListener.onSelect.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.config.ServerUrls;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.Bookmsg;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/*
    答案检查适配器
 */
public class CheckListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<Bookmsg> items;
    private Context context;
    private SelectListener listener;

    public CheckListAdapter(Context context, List<Bookmsg> items, SelectListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.listener = listener;
    }


    /**
     * Loads the sender's avatar with Picasso from the server download URL plus the message's
     * portrait path, or shows the bundled default when the path is null or blank. Example:
     * portrait "a/b.png" loads ServerUrls.fileDownloadUrl + "a/b.png".
     */
    void loadAvatar(Bookmsg w, ImageView imageView) {


        if (w.getFuportrait() != null
                && !w.getFuportrait().trim().equals("")) {

            String avatarUrl = ServerUrls.fileDownloadUrl + w.getFuportrait();
            RequestCreator creator = Picasso.with(context).load(avatarUrl);
            // RGB_565 stores two bytes per pixel instead of four, which halves the memory each
            // avatar bitmap takes.
            creator.config(Bitmap.Config.RGB_565);
            creator.into(imageView);
        }else {
            // Cancelling first stops a download started when this recycled ImageView belonged to
            // another row, so a late result cannot replace the default image.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(
                    R.drawable.personal_ava_default
            );
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        if (this.items == null) {
            return 0;
        } else {
            return this.items.size();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Bookmsg item = null;
        // Positions outside the list leave item null, and the helpers below read it with no
        // further check.
        if (position < this.items.size()) {
            item = items.get(position);
        }

        CheckViewHolder viewHolder = (CheckViewHolder) holder;

        this.loadAvatar(item, viewHolder.avatarView);
        viewHolder.titleView.setText(getSenderTitle(item));
        viewHolder.contentView.setText(getContentText(item));
        viewHolder.contentView.setTextColor(
                context.getResources().getColor(R.color.gray, null)
        );

        // The tag records the position at bind time. The click handler parses it back, so the
        // listener gets the index this row was last bound to.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String vstr = String.valueOf(v.getTag());
                    int index = Integer.parseInt(vstr);
                    listener.onSelect(index);
                }
            }
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rv_check, parent, false);
        return new CheckViewHolder(view);
    }

    String getContentText(Bookmsg w) {
        return w.getContent();
    }

    String getSenderTitle(Bookmsg w) {
        // Example: sender name "abc" gives the title "abc:发来题库更正".
        return w.getFuname() + ":发来题库更正";
    }

    public static class CheckViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public ImageView avatarView;

        public CheckViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_item_rv_check);
            titleView = itemView.findViewById(R.id.tv_item_rv_check_title);
            contentView = itemView.findViewById(R.id.tv_item_rv_check_content);
        }
    }
}

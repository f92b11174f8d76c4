/*
 * Shows help entries in a RecyclerView, one Detail per row, with a numbered title, body text and
 * an optional picture. onBindViewHolder fills in the text and passes the entry's rank to
 * bindImage. bindImage hides the picture when rank is 0 and otherwise loads that number as a
 * drawable resource through Picasso.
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
import com.taltetro.angui.model.tiku.Detail;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class HelpListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<Detail> items;
    private Context context;

    public HelpListAdapter(Context context, List<Detail> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }



    /**
     * Sets the view back to VISIBLE because a recycled row may have been hidden by bindImage for
     * an entry with no picture. load(int) treats the id as a drawable resource id.
     */
    private void loadImage(int id,ImageView imageView){
        imageView.setVisibility(View.VISIBLE);
        RequestCreator creator = Picasso.with(context).load(id);
        creator.config(Bitmap.Config.RGB_565);
        creator.into(imageView);
    }



    @Override
    public int getItemCount() {
        // The list must not be null, since size() is called on it directly.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Detail item = items.get(position);

        if (holder instanceof HelpViewHolder) {
            HelpViewHolder viewHolder = (HelpViewHolder) holder;
            // Example: level 3 shows "3.".
            viewHolder.numberView.setText(item.getLevel()+".");
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.contentView.setText(item.getBody());

            this.bindImage(item.getRank(),viewHolder.imageView);

            }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rv_help, parent, false);
        return new HelpViewHolder(view);
    }

    private static class HelpViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView numberView;
        public TextView contentView;
        public ImageView imageView;

        public HelpViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_item_rv_title);
            numberView = itemView.findViewById(R.id.tv_item_rv_id);
            contentView = itemView.findViewById(R.id.tv_item_rv_content);

            imageView = itemView.findViewById(R.id.iv_item_rv_help1);



        }
    }


    /**
     * The rank doubles as the picture's resource id: 0 means no picture, and any other value is
     * loaded as a drawable id. Subclasses can override this method to choose pictures another way.
     */
    protected void bindImage(int untype, ImageView imageView) {

        if (untype==0){
            imageView.setVisibility(View.GONE);
        }else {
            this.loadImage(untype, imageView);
        }
    }



}

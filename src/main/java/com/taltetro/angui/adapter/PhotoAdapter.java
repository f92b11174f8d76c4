/*
 * Shows photos picked from the device, each with a delete button, plus one add tile while fewer
 * than 6 photos are held. The add tile takes the last position, and getItemViewType marks any
 * position at or past the photo count as type 2. Both actions go to the IntPairListener as
 * (position, action): action 1 deletes the photo at that position, and action 2 means the add tile
 * was tapped.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.IntPairListener;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private IntPairListener listener;
    private List<Photo> photos;
    private Context context;

    public PhotoAdapter(Context context, List<Photo> photos, IntPairListener listener) {
        inflater = LayoutInflater.from(context);
        this.photos = photos;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (photos == null) return 0;
        // For example, 3 photos give 4 rows: positions 0 to 2 are photos and 3 is the add tile.
        // With 6 or more photos there is no add tile.
        if (photos.size() < 6) return photos.size() + 1;
        return photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions below the count are asked for, and the count is 0 for a null list, so
        // photos is never null here.
        if (position >= photos.size()) return 2;
        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The tag is set before the branch so both the delete and add listeners read the row's
        // current position.
        viewHolder.itemView.setTag(position);
        if (viewHolder instanceof PhotoViewHolder) {
            final Photo photo = photos.get(position);
            // Photo paths are local files, so they are turned into file URIs for Picasso.
            String url = "file://" + photo.path;
            RequestCreator request = Picasso.with(context).load(url);
            request.config(Bitmap.Config.RGB_565);
            request.into(((PhotoViewHolder) viewHolder).image);
            (((PhotoViewHolder) viewHolder).deleteButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int pos = Integer.parseInt(String.valueOf(viewHolder.itemView.getTag()));
                        // Action code 1 asks the listener to delete the photo at pos.
                        listener.onValuesChanged(pos, 1);
                    }
                }
            });

        } else {
            ((AddViewHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int pos = Integer.parseInt(String.valueOf(viewHolder.itemView.getTag()));
                        // Action code 2 asks for more photos. pos here always equals
                        // photos.size().
                        listener.onValuesChanged(pos, 2);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_rv_pic_show, viewGroup, false);
            viewHolder = new PhotoViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_rv_pic_add, viewGroup, false);
            viewHolder = new PhotoAdapter.AddViewHolder(view);
        }

        // getItemViewType returns only 1 or 2, so one of the branches above always sets
        // viewHolder.
        return viewHolder;
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView deleteButton;

        public PhotoViewHolder(View item) {
            super(item);
            image = (ImageView) item.findViewById(R.id.iv_item_rv_pic_show);
            deleteButton = (ImageView) item.findViewById(R.id.iv_item_rv_pic_delete);
        }
    }

    private class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(View item) {
            super(item);
            ImageView addImage = (ImageView) item.findViewById(R.id.iv_item_rv_pic_add);
        }
    }
}

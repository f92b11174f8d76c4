/*
 * Shows a list of image paths as pictures, loading each through Picasso from the server download
 * base URL joined with the path. Each row's image height is set once, when its holder is created,
 * from how many images the list holds at that moment. Every bind writes the row's position into
 * the item view's tag. The click handler attached in onCreateViewHolder reads that tag, so a
 * recycled row reports the position it currently shows to the SelectListener.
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
import com.taltetro.angui.config.ServerUrls;
import com.taltetro.angui.listener.SelectListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import app.util.AppLog;

public class ArticleImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> imageUrls;
    private LayoutInflater inflater;
    private SelectListener clickListener;
    private Context context;

    /**
     * The list is kept by reference, not copied, so the caller's later changes show up here after
     * a notify call.
     */
    public ArticleImageAdapter(Context context, List<String> imageUrls, SelectListener clickListener) {
        this.inflater = LayoutInflater.from(context);
        this.imageUrls = imageUrls;
        this.context = context;
        this.clickListener = clickListener;
        if (this.imageUrls != null) this.imageUrls.size();
    }

    @Override
    public int getItemCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final String image;
        // A position past the end of the list leaves image null instead of reading out of range.
        if (position >= imageUrls.size()) image = null;
        else image = imageUrls.get(position);
        // The click listener set in onCreateViewHolder stays with the view and reads this tag, so
        // the tag must be refreshed on every bind.
        viewHolder.itemView.setTag(position);
        String url = ServerUrls.fileDownloadUrl + image;
        RequestCreator request = Picasso.with(context).load(url);
        // RGB_565 stores two bytes per pixel and drops alpha, about half the memory of ARGB_8888.
        request.config(Bitmap.Config.RGB_565);
        // The placeholder shows while the download runs, and it also covers a recycled row so it
        // does not briefly show the previous picture.
        request.placeholder(R.drawable.ic_default_adimage);
        request.into(((ArticleViewHolder) viewHolder).image);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = inflater.inflate(R.layout.item_rv_article, viewGroup, false);
        RecyclerView.ViewHolder holder = new ArticleViewHolder(view);
        ViewGroup.LayoutParams param = ((ArticleViewHolder) holder).image.getLayoutParams();
        AppLog.debug("param weight:"+param.width);
        // Heights are in pixels. For example, a list of 2 images makes each row 400 high. The list
        // size is read only here, so holders created before the list size changes keep their old
        // height.
        if (imageUrls.size() == 1) param.height = 800;
        else if (imageUrls.size() == 2) param.height = 400;
        else param.height = 300;
        ((ArticleViewHolder) holder).image.setLayoutParams(param);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The tag is the Integer stored in onBindViewHolder and is unboxed directly.
                    int pos = (int) view.getTag();
                    clickListener.onSelect(pos);
                }
            }
        });
        return holder;
    }

    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ArticleViewHolder(View item) {
            super(item);
            image = (ImageView) item.findViewById(R.id.iv_item_rv_article);
        }
    }
}

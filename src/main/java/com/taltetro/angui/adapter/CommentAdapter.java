/*
 * Lists comments and replies addressed to the user. Each row has the commenter's avatar, a title
 * built from the comment type, and the content shortened to at most 60 characters and drawn in
 * gray. Rows reuse the review-result layout and its view IDs. Avatars load through Picasso from
 * the server download base URL plus the portrait path, and a blank path gets a default drawable.
 * Taps report the position stored in the item view's tag to the SelectListener.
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
import com.taltetro.angui.model.net.Comment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Comment> comments;
    private LayoutInflater inflater;
    private SelectListener clickListener;
    private Context context;

    public CommentAdapter(Context context, List<Comment> comments, SelectListener clickListener) {
        inflater = LayoutInflater.from(context);
        this.comments = comments;
        this.context = context;
        this.clickListener = clickListener;
    }

    void loadAvatar(Comment detail, ImageView view) {
        // A null path, an empty path, or one made only of whitespace all count as having no
        // portrait.
        if (detail.getUserPortrait() == null || detail.getUserPortrait().trim().equals("")) {
            // A recycled ImageView may still have a download pending from its previous row.
            // Cancelling it keeps that download from replacing the default image when it finishes.
            Picasso.with(context).cancelRequest(view);
            view.setImageResource(R.drawable.personal_ava_default);
            return;
        }
        String url = ServerUrls.fileDownloadUrl + detail.getUserPortrait();
        RequestCreator request = Picasso.with(context).load(url);
        request.config(Bitmap.Config.RGB_565);
        // For the same view, Picasso's into replaces any earlier request, so a recycled row ends
        // up with this comment's avatar.
        request.into(view);


    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final Comment detail;
        // A position past the end of the list leaves detail null instead of reading out of range.
        if (position >= comments.size()) detail = null;
        else detail = comments.get(position);
        CommentViewHolder holder = (CommentViewHolder) viewHolder;
        loadAvatar(detail, holder.avatar);
        holder.title.setText(titleText(detail));
        holder.content.setText(contentText(detail));
        holder.content.setTextColor(context.getResources().getColor(R.color.gray, null));
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // v is the item view itself, so its tag is the position written just above
                    // during this bind.
                    int pos = Integer.parseInt(String.valueOf(v.getTag()));
                    clickListener.onSelect(pos);
                }
            }
        });

    }

    /**
     * Types 1 and 3 give "commented on my" with the article title. Every other type gives "replied
     * to my" with the replied-to content. A title of up to 20 characters is kept whole. A longer
     * one is cut to 15 characters plus "...", so a 25-character title becomes 18 characters.
     */
    String titleText(Comment detail) {
        String title = "";
        if (detail.getType() == 1 || detail.getType() == 3) {
            title = detail.getUserName() + ":" + "评论了我的:" + detail.getArticleTitle();
        } else
            title = detail.getUserName() + ":" + "回复我的:" + detail.getTcContent();

        if (title.length() <= 20) return title;
        return title.substring(0, 15) + "...";
    }

    String contentText(Comment detail) {
        String content = detail.getContent();
        // Content over 60 characters becomes its first 60 plus "...", 63 characters in all.
        if (content.length() <= 60) return content;
        return content.substring(0, 60) + "...";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Uses the same layout as the review-result list. The holder below looks up the same three
        // view IDs.
        View view = inflater.inflate(R.layout.item_rv_check, viewGroup, false);
        return new CommentAdapter.CommentViewHolder(view);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView title;
        public TextView content;

        public CommentViewHolder(View item) {
            super(item);
            avatar = (ImageView) item.findViewById(R.id.iv_item_rv_check);
            title = (TextView) item.findViewById(R.id.tv_item_rv_check_title);
            content = (TextView) item.findViewById(R.id.tv_item_rv_check_content);

        }
    }
}

/*
 * Shows Comment objects in a RecyclerView, followed by one footer row. Each item row shows the
 * user name, with "@" and getTuName appended when that value is not empty, along with the date,
 * content, thumb count, reply count, a liked or unliked thumb icon, and an avatar loaded with
 * Picasso. Clicks on the thumb icon, the reply text and the report text each go through an
 * OnCommentClickListener. That listener forwards the bound position with action 1, 2 or 3 to the
 * IntPairListener. Item rows use view type 1 and the footer uses type 5. The footer text follows
 * noMoreData, which is set in the constructor and through setNoMoreData.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.config.ServerUrls;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.Comment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class CommentListRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Comment> comments;
    private LayoutInflater inflater;
    private IntPairListener listener;
    /**
     * Chooses the footer text: true shows the no-more-data text, false shows the loading text.
     */
    private boolean noMoreData = false;
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public ImageView thumbIcon;
        public TextView nameView;
        public TextView thumbCountView;
        public TextView contentView;
        public TextView dateView;
        public TextView replyView;
        public TextView reportView;

        public CommentViewHolder (View v) {
            super(v);
            avatarView = (ImageView) v.findViewById(R.id.iv_rv_item_comment_header);
            thumbIcon = (ImageView) v.findViewById(R.id.iv_rv_item_comment_thumb);
            nameView = (TextView) v.findViewById(R.id.tv_rv_item_comment_name);
            thumbCountView = (TextView) v.findViewById(R.id.tv_rv_item_comment_thumb);
            contentView = (TextView) v.findViewById(R.id.tv_rv_item_comment_comment);
            dateView = (TextView) v.findViewById(R.id.tv_rv_item_comment_date);
            replyView = (TextView) v.findViewById(R.id.tv_rv_item_comment_back);
            reportView = (TextView) v.findViewById(R.id.tv_rv_item_comment_report);
        }
    }

    public class CommentLoadMoreHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public CommentLoadMoreHolder (View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.tv_item_rv_more);
        }
    }

    /**
     * Captures the position at bind time rather than at click time. A new listener is built on
     * every bind, so the position stays correct only if the adapter is notified and rebinds after
     * the list changes.
     */
    public class OnCommentClickListener implements View.OnClickListener {
        private int position;
        private int action;
        /**
         * The arguments come in the order (action, position), which is the reverse of the order
         * passed to onValuesChanged.
         */
        public OnCommentClickListener (int action, int position) {
            this.position = position;
            this.action = action;
        }

        @Override
        public void onClick (View v) {
            if (listener != null) {
                // With no listener set, the click is ignored.
                listener.onValuesChanged(position, action);
            }
        }
    }

    public CommentListRVAdapter (Context context, List<Comment> comments, IntPairListener listener) {
        inflater = LayoutInflater.from(context);
        this.comments = comments;
        this.context = context;
        this.listener = listener;
        // A first batch of fewer than 10 comments means there is nothing more to load. For
        // example, 9 comments give the no-more-data footer, while 10 give the loading footer.
        if (comments == null || comments.size() < 10) {
            noMoreData = true;
        }
    }

    @Override
    public int getItemCount () {
        // One row per comment plus the footer. A null list yields only the footer.
        return comments != null ? comments.size() + 1 : 1;
    }

    @Override
    public int getItemViewType (int position) {
        // Any position at or past the end of the list is the footer. A null list has only the
        // footer, matching getItemCount.
        return comments == null || position >= comments.size() ? 5 : 1;
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
        // The value is null only for the footer position. The branch below checks for null rather
        // than the holder's class, so it depends on getItemViewType sending the same positions to
        // the footer holder.
        Comment comment = comments == null || position >= comments.size() ? null :  comments.get(position);
        if (comment != null) {
            // 每一项
            if (TextUtils.isEmpty(comment.getTuName())) {
                ((CommentViewHolder) holder).nameView.setText(comment.getUserName());
            } else {
                ((CommentViewHolder) holder).nameView.setText(comment.getUserName() + "@" + comment.getTuName());
            }
            ((CommentViewHolder) holder).dateView.setText(comment.getDate());
            ((CommentViewHolder) holder).contentView.setText(comment.getContent());
            // Every count is shown, 0 included, so a recycled row never shows another comment's
            // thumb count.
            ((CommentViewHolder) holder).thumbCountView.setText(String.valueOf(comment.getThumbNum()));
            // A nonzero count is prefixed to the reply label, so 3 shows as "3回复". A count of 0
            // shows the label alone.
            if (comment.getSonNum() != 0)
                ((CommentViewHolder) holder).replyView.setText(comment.getSonNum() + "回复");
            else ((CommentViewHolder) holder).replyView.setText("回复");
            // 设置头像
            if (comment.getUserPortrait() != null) {
                // The portrait value is appended directly to the download base URL, so it has to
                // be a path that fits after that prefix.
                String url = ServerUrls.fileDownloadUrl + comment.getUserPortrait();
                RequestCreator requestCreator = Picasso.with(context).load(url);
                // RGB_565 stores 2 bytes per pixel and drops alpha, which halves memory compared
                // with ARGB_8888.
                requestCreator.config(Bitmap.Config.RGB_565);
                requestCreator.into(((CommentViewHolder) holder).avatarView);
            } else {
                // Cancels any pending load on this recycled view. Otherwise an earlier comment's
                // avatar could arrive later and replace the default image.
                Picasso.with(context).cancelRequest(((CommentViewHolder) holder).avatarView);
                ((CommentViewHolder) holder).avatarView.setImageResource(R.drawable.personal_ava_default);
            }
            // 点赞的情况
            if (comment.fetchCommentLike() == null) {
                ((CommentViewHolder) holder).thumbIcon.setImageResource(R.drawable.icon_like_nor);
            } else {
                ((CommentViewHolder) holder).thumbIcon.setImageResource(R.drawable.icon_like);
            }
            // 点赞，回复评论，举报评论
            OnCommentClickListener thumbClickListener = new OnCommentClickListener(1, position);
            // Action codes: 1 thumb, 2 reply, 3 report.
            OnCommentClickListener replyClickListener = new OnCommentClickListener(2, position);
            OnCommentClickListener reportClickListener = new OnCommentClickListener(3, position);
            ((CommentViewHolder) holder).thumbIcon.setOnClickListener(thumbClickListener);
            ((CommentViewHolder) holder).replyView.setOnClickListener(replyClickListener);
            ((CommentViewHolder) holder).reportView.setOnClickListener(reportClickListener);
        } else {
            // 最后一项
            if (noMoreData) {
                ((CommentLoadMoreHolder) holder).textView.setText("没有更多数据");
            } else {
                ((CommentLoadMoreHolder) holder).textView.setText("正在加载....");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        // Type 1 is a comment row. Any other type, which here is 5, gets the footer layout.
        if (viewType == 1) {
            // 主体
            View v = inflater.inflate(R.layout.item_rv_comment, parent, false);
            return new CommentViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_rv_more, parent, false);
            return new CommentLoadMoreHolder(v);
        }
    }

    /**
     * Updates the footer text and rebinds every row.
     */
    public void setNoMoreData (boolean noMoreData) {
        this.noMoreData = noMoreData;
        notifyDataSetChanged();
    }
}

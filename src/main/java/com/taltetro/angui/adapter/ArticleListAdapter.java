/*
 * Feeds a RecyclerView with a list of articles followed by one footer row. getItemViewType picks
 * one of four article layouts or the footer from each article's type and picture count,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it by checking which
 * holder class it received, loading thumbnails with Picasso. The footer shows a "no more data" or
 * "loading" label depending on noMoreData, which callers change through setNoMoreData. Row clicks
 * go to a SelectListener and long clicks to an optional ViewClickListener; setting the latter also
 * turns on a review-status label in each row.
 */
package com.taltetro.angui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.config.ServerUrls;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.listener.ViewClickListener;
import com.taltetro.angui.model.net.Article;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Article> articles;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Chooses the footer text; the constructor may set it, and setNoMoreData changes it later.
     */
    private boolean noMoreData = false;
    private SelectListener clickListener;
    /**
     * Optional; while it is set, rows handle long clicks and bindStatus writes each article's
     * review status.
     */
    private ViewClickListener longClickListener;

    public ArticleListAdapter(Context context, List<Article> articles, SelectListener clickListener) {
        inflater=LayoutInflater.from(context);
        this.articles=articles;
        this.context=context;
        this.clickListener = clickListener;

        // With fewer than 10 articles the footer starts with the "no more data" text: 7 articles
        // set this true, while 10 or more leave it false.
        if (articles==null || articles.size()<10){
            noMoreData = true;
        }
    }

    /**
     * Writes the status only while a long-click listener is set: isActive 0 shows "not yet
     * reviewed", 1 shows "published", and any other value shows "failed review". Without a
     * listener the tip's text is not touched.
     */
    private void bindStatus(TextView tvStatus,Article article){
        if(longClickListener!=null){//管理状态显示
            tvStatus.setText(article.getIsActive()==0?"暂未评审":
                    (article.getIsActive()==1?"已发布":"未通过评审"));
        }
    }

    public void setLongClickListener(ViewClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Also redraws every row through refresh, so the footer shows the new text at once.
     */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        refresh();
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so 12 articles give 13 rows and a null list gives 1.
        return articles==null?1:articles.size()+1;
    }

    /**
     * Type 5 is the footer. For articles, type 3 wins over pictures, then a null or empty picture
     * list means text only, fewer than 3 pictures uses the one-picture layout, and 3 or more the
     * three-picture layout. The numbers must match the branches in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // A null list has only the footer, as getItemCount allows.
        if(articles==null || position >= articles.size()){
            return 5;
        }else {
            Article article = articles.get(position);
            if(article.getType()==3){
                return 1;
            }else if(article.getPictureList()==null || article.getPictureList().isEmpty()){
                return 2;
            }else if(article.getPictureList().size()<3){
                return 3;
            }else {
                return 4;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Stays null only for the footer position, and the footer branch below is the one branch
        // that never reads it.
        Article article=null;//为最后一条为空
        if(this.articles!=null && position<this.articles.size()){
            article=this.articles.get(position);
        }

        // The click handlers read the index back from this tag at click time, so they report the
        // position this view was last bound to.
        holder.itemView.setTag(position);

        if(holder instanceof HtmlViewHolder){
            HtmlViewHolder htmlHolder = (HtmlViewHolder) holder;

            htmlHolder.content.setText(article.getTitle());
            htmlHolder.commentCount.setText(article.getCommentCount()+"评论");

            bindStatus(htmlHolder.tip,article);
        }else if(holder instanceof TextViewHolder){
            TextViewHolder textHolder = (TextViewHolder) holder;

            textHolder.title.setText(article.getTitle());
            textHolder.commentCount.setText(article.getCommentCount()+"评论");

            bindStatus(textHolder.tip,article);
        }else if(holder instanceof OnePicViewHolder){
            OnePicViewHolder onePicHolder = (OnePicViewHolder)holder;

            onePicHolder.title.setText(article.getTitle());
            onePicHolder.commentCount.setText(article.getCommentCount()+"评论");
            //图片显示
            String url= ServerUrls.fileDownloadUrl+article.getPicThumbList().get(0);
            // RGB_565 stores two bytes per pixel instead of four and drops transparency; the
            // default image shows until the thumbnail arrives. Only the first thumbnail entry is
            // used for this layout.
            com.squareup.picasso.RequestCreator creator=Picasso.with(context).load(url);
            creator.config(Bitmap.Config.RGB_565);
            creator.placeholder(R.drawable.ic_default_adimage);
            creator.into(onePicHolder.pic);
            //管理状态显示
            bindStatus(onePicHolder.tip,article);
        }else if(holder instanceof ThreePicViewHolder){
            // Reached only for view type 4, which needs three or more pictures; this branch reads
            // the first three thumbnail entries.
            ThreePicViewHolder threePicHolder = (ThreePicViewHolder) holder;

            threePicHolder.title.setText(article.getTitle());
            threePicHolder.commentCount.setText(article.getCommentCount()+"评论");
            //获取图片
            String url1=ServerUrls.fileDownloadUrl+article.getPicThumbList().get(0);
            String url2=ServerUrls.fileDownloadUrl+article.getPicThumbList().get(1);
            String url3=ServerUrls.fileDownloadUrl+article.getPicThumbList().get(2);
            //管理状态显示
            bindStatus(threePicHolder.tip,article);
            //显示图片
            com.squareup.picasso.RequestCreator creator = Picasso.with(context).load(url1);
            creator.config(Bitmap.Config.RGB_565);
            creator.placeholder(R.drawable.ic_default_adimage);
            creator.into(threePicHolder.pic1);
            com.squareup.picasso.RequestCreator creator2=Picasso.with(context).load(url2);
            creator2.config(Bitmap.Config.RGB_565);
            creator2.placeholder(R.drawable.ic_default_adimage);
            creator2.into(threePicHolder.pic2);
            com.squareup.picasso.RequestCreator creator3=Picasso.with(context).load(url3);
            creator3.config(Bitmap.Config.RGB_565);
            creator3.placeholder(R.drawable.ic_default_adimage);
            creator3.into(threePicHolder.pic3);
        }else{
            // Only the footer reaches this branch, because each article view type has its own
            // holder class handled above.
            if (noMoreData){
                ((EmptyViewHolder) holder).moreText.setText("没有更多数据");
            }else {
                ((EmptyViewHolder) holder).moreText.setText("正在加载....");
            }
        }

        // The footer gets no click or long-click handlers.
        if(!(holder instanceof EmptyViewHolder)){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        int position = Integer.parseInt(String.valueOf(holder.itemView.getTag()));
                        clickListener.onSelect(position);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false when no long-click listener is set lets the view's normal
                    // handling take the event.
                    if (longClickListener != null) {
                        int position = Integer.parseInt(String.valueOf(holder.itemView.getTag()));
                        longClickListener.onViewClick(position,holder.itemView);
                        return true;//消耗了长按事件
                    }
                    return false;
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Each number from getItemViewType maps to one layout and holder class; any other number,
        // including the footer's 5, falls through to the footer layout.
        if(viewType==1){
            View v=inflater.inflate(R.layout.item_rv_html, parent, false);
            holder=new HtmlViewHolder(v);
        }else if(viewType == 2){
            View v=inflater.inflate(R.layout.item_rv_text,parent,false);
            holder = new TextViewHolder(v);
        }else if(viewType == 3){
            View v=inflater.inflate(R.layout.item_rv_pic1,parent,false);
            holder = new OnePicViewHolder(v);
        }else if(viewType == 4){
            View v=inflater.inflate(R.layout.item_rv_pic3,parent,false);
            holder = new ThreePicViewHolder(v);
        }else {
            View v=inflater.inflate(R.layout.item_rv_more, parent, false);
            holder=new EmptyViewHolder(v);
        }
        return holder;
    }

    /**
     * Rebinds every row, which is how a new noMoreData value reaches the footer.
     */
    public void refresh(){
        notifyDataSetChanged();
    }

    /**
     * Holder for type 1 articles, which show the title, the comment count and the status tip but
     * no pictures.
     */
    public static class HtmlViewHolder extends RecyclerView.ViewHolder{
        public TextView tip;
        public TextView content;//标题
        public TextView commentCount;//评论数

        public HtmlViewHolder(View v) {
            super(v);

            tip=(TextView)v.findViewById(R.id.tv_item_rv_html_tip);
            content=(TextView)v.findViewById(R.id.tv_item_rv_html);
            commentCount=(TextView)v.findViewById(R.id.tv_item_rv_html_comment);
        }
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder{
        public TextView tip;
        public TextView title;//标题
        public TextView commentCount;//评论数

        public TextViewHolder(View v) {
            super(v);

            title=(TextView)v.findViewById(R.id.tv_item_rv_text);
            commentCount=(TextView)v.findViewById(R.id.tv_item_rv_text_comment);
            tip=(TextView)v.findViewById(R.id.tv_item_rv_text_tip);

        }
    }

    /**
     * Holder for articles with one or two pictures; it has a single image slot.
     */
    public static class OnePicViewHolder extends RecyclerView.ViewHolder{
        public TextView tip;
        public TextView title;//标题
        public TextView commentCount;//评论数
        public ImageView pic;

        public OnePicViewHolder(View v) {
            super(v);

            title=(TextView)v.findViewById(R.id.tv_item_rv_pic1);
            commentCount=(TextView)v.findViewById(R.id.tv_item_rv_pic1_comment);
            pic=(ImageView)v.findViewById(R.id.iv_item_rv_pic1);
            tip=(TextView)v.findViewById(R.id.tv_item_rv_pic1_tip);
        }
    }

    public static class ThreePicViewHolder extends RecyclerView.ViewHolder{
        public TextView tip;
        public TextView title;//标题
        public TextView commentCount;//评论数
        public ImageView pic1;
        public ImageView pic2;
        public ImageView pic3;

        public ThreePicViewHolder(View v) {
            super(v);

            title=(TextView)v.findViewById(R.id.tv_item_rv_pic3);
            commentCount=(TextView)v.findViewById(R.id.tv_item_rv_pic3_comment);
            pic1=(ImageView)v.findViewById(R.id.iv_item_rv_pic1_1);
            pic2=(ImageView)v.findViewById(R.id.iv_item_rv_pic1_2);
            pic3=(ImageView)v.findViewById(R.id.iv_item_rv_pic1_3);
            tip=(TextView)v.findViewById(R.id.tv_item_rv_pic3_tip);
        }
    }

    /**
     * Footer holder; its single text view shows the paging state.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder{
        public TextView moreText;

        public EmptyViewHolder(View v) {
            super(v);
            moreText=(TextView)v.findViewById(R.id.tv_item_rv_more);
        }
    }
}

/*
 * Lists OriginData entries in a RecyclerView, each row showing text and up to four pictures,
 * followed by a footer row. onBindViewHolder passes the content and highlightKeyword to
 * TextHighlighter.highlight, then hands the semicolon-separated picture string to bindPictures.
 * bindPictures shows one ImageView per entry and hides the rest. The constructor sets noMoreData
 * to true and no method in this class changes it, so the footer shows the "no more data" text.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.OriginData;
import com.taltetro.angui.util.TextHighlighter;
import com.taltetro.mystudiolib.httpbase.ServerUrls;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OriginDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<OriginData> dataList;
    private LayoutInflater inflater;
    private Context context;
    private boolean noMoreData = false;
    private IntPairListener listener;

    /**
     * The word or phrase marked in each row's text; null shows the text plain.
     */
    String highlightKeyword;

    public OriginDataAdapter(Context context, List<OriginData> dataList, String highlightWords){
        inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.context = context;

        this.noMoreData = true;

        this.highlightKeyword = highlightWords;
    }

    /**
     * Makes the view visible first, which undoes a GONE left by an earlier bind of the same
     * recycled view. It then prefixes the relative path with ServerUrls.publicUrl and loads the
     * image as RGB_565.
     */
    private void loadImage(String url, ImageView iv){
        iv.setVisibility(View.VISIBLE);

        url = ServerUrls.publicUrl + url;
        com.squareup.picasso.RequestCreator creator = Picasso.with(context).load(url);
        creator.config(Bitmap.Config.RGB_565);
        creator.into(iv);
    }

    /**
     * Every branch sets all four views, either loading an image or hiding and clearing the view,
     * so a recycled row never keeps pictures from its previous item. For example, "a.jpg;b.jpg"
     * splits into 2 entries: iv1 and iv2 load, while iv3 and iv4 are hidden and cleared. Entries
     * after the fourth are ignored.
     */
    protected void bindPictures(String pictures, ImageView iv1, ImageView iv2, ImageView iv3, ImageView iv4){
        if(pictures == null || pictures.equals("")){
            iv1.setVisibility(View.GONE);
            iv2.setVisibility(View.GONE);
            iv3.setVisibility(View.GONE);
            iv4.setVisibility(View.GONE);

            // Clearing the bitmap as well as hiding the view drops the image that a recycled view
            // may still hold.
            iv1.setImageBitmap(null);
            iv2.setImageBitmap(null);
            iv3.setImageBitmap(null);
            iv4.setImageBitmap(null);
        }else {
            String[] picArray = pictures.split(";");

            int n = picArray.length;
            // A non-empty string made only of separators, such as ";;", splits to an empty array,
            // because split drops trailing empty strings.
            if (n == 0){
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);
                iv4.setVisibility(View.GONE);

                iv1.setImageBitmap(null);
                iv2.setImageBitmap(null);
                iv3.setImageBitmap(null);
                iv4.setImageBitmap(null);
            }else if(n == 1){
                loadImage(picArray[0], iv1);

                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);
                iv4.setVisibility(View.GONE);

                iv2.setImageBitmap(null);
                iv3.setImageBitmap(null);
                iv4.setImageBitmap(null);
            }else if(n == 2){
                loadImage(picArray[0], iv1);
                loadImage(picArray[1], iv2);

                iv3.setVisibility(View.GONE);
                iv4.setVisibility(View.GONE);

                iv3.setImageBitmap(null);
                iv4.setImageBitmap(null);
            }else if(n == 3){
                loadImage(picArray[0], iv1);
                loadImage(picArray[1], iv2);
                loadImage(picArray[2], iv3);

                iv4.setVisibility(View.GONE);

                iv4.setImageBitmap(null);
            }else if(n >= 4){
                loadImage(picArray[0], iv1);
                loadImage(picArray[1], iv2);
                loadImage(picArray[2], iv3);
                loadImage(picArray[3], iv4);
            }

        }
    }


    @Override
    public int getItemCount() {
        // One extra row for the footer; a null list gives just the footer row.
        return dataList == null ? 1: dataList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // The row just past the last item is the footer (type 2); every other row is a data row
        // (type 1).
        if(position >= dataList.size()){
            return 2;
        }else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Type 1 inflates the data-row layout; any other type gets the footer layout.
        if(viewType == 1){
            View v = inflater.inflate(R.layout.item_rv_origin_data, parent, false);
            holder = new OriginDataViewHolder(v);
        }else {
            View v=inflater.inflate(R.layout.item_rv_more, parent, false);
            holder=new MoreViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        OriginData data=null;
        // data stays null only for the footer position, and the footer branch never reads it.
        if(position<this.dataList.size()){
            data=this.dataList.get(position);
        }

        holder.itemView.setTag(position);//将position保存在itemView的Tag中

        if(holder instanceof OriginDataViewHolder){
            // Null content becomes empty text, so both SpannableString and the highlighter receive
            // a string.
            String content = data.getContent() == null ? "" : data.getContent();
            SpannableString highlightContent = highlightKeyword==null ?
                    new SpannableString(content) : TextHighlighter.highlight(content, highlightKeyword);

            ((OriginDataViewHolder) holder).title.setText(highlightContent);
            //按图片数量显示图片
            bindPictures(data.getPictures(), ((OriginDataViewHolder) holder).pic1, ((OriginDataViewHolder) holder).pic2,
                    ((OriginDataViewHolder) holder).pic3, ((OriginDataViewHolder) holder).pic4);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition reflects moves made since binding, but it can be
                        // NO_POSITION (-1) while a layout update is pending. The second argument
                        // is always 1.
                        listener.onValuesChanged(holder.getAdapterPosition(),1);
                    }
                }
            });
        }else {
            // The footer text follows noMoreData, which stays true after construction.
            if (noMoreData){
                ((MoreViewHolder) holder).label.setText("没有更多数据");
            }else {
                ((MoreViewHolder) holder).label.setText("正在加载....");
            }
        }
    }

    /**
     * The adapter is not notified here, so rows already on screen keep their old highlighting
     * until they are rebound.
     */
    public void setHighlightKeyword(String highlightKeyword) {
        this.highlightKeyword = highlightKeyword;
    }



    /**
     * Holder for a data row: one text view and four image slots that bindPictures fills in order.
     */
    private static class OriginDataViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public ImageView pic1,pic2,pic3,pic4;

        public OriginDataViewHolder(View v) {
            super(v);

            title= v.findViewById(R.id.tv_item_rv_origin_data);

            pic1=v.findViewById(R.id.iv_item_rv_origin_data1);
            pic2=v.findViewById(R.id.iv_item_rv_origin_data2);
            pic3=v.findViewById(R.id.iv_item_rv_origin_data3);
            pic4=v.findViewById(R.id.iv_item_rv_origin_data4);
        }
    }

    private static class MoreViewHolder extends RecyclerView.ViewHolder{
        public TextView label;

        public MoreViewHolder(View v) {
            super(v);
            label=(TextView)v.findViewById(R.id.tv_item_rv_more);
        }
    }
}

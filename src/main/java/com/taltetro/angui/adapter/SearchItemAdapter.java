/*
 * Lists question search results, followed by a footer row that shows the loading text or the
 * no-more-data text depending on noMore. Each result row shows the question prefixed by a
 * bracketed type label drawn in blue, with keyword matches marked by TextHighlighter when a
 * keyword is set, and below it the result's catalog and bank name joined by a slash. Binding
 * stores the position in the row's tag, and a tap passes it to the SelectListener. setKeyword only
 * stores the new keyword; rows pick it up the next time they are bound, e.g. after refresh().
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.SearchItem;
import com.taltetro.angui.util.TextHighlighter;

import java.util.List;

/**
 * @description 题目查询结果适配器
 */
public class SearchItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<SearchItem> items;
    private SelectListener listener;
    private boolean noMore = false;
    /**
     * Null means no keyword highlighting; only the type label is colored.
     */
    String keyword;
    public SearchItemAdapter(Context context, List<SearchItem> items, SelectListener listener, String key) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        // Fewer than 10 results mark the list as complete from the start, e.g. 6 results show the
        // no-more-data footer at once.
        if (items == null || items.size() < 10) {
            noMore = true;
        }
        this.keyword = key;
    }

    private static class SearchItemViewHolder extends RecyclerView.ViewHolder{
        public TextView question;
        public TextView catalog;
        public SearchItemViewHolder(@NonNull View view) {
            super(view);
            question = (TextView) view.findViewById(R.id.tv_rv_item_search_question);
            catalog = (TextView) view.findViewById(R.id.tv_rv_item_search_catalog);
        }
    }

    private static class MoreViewHolder extends RecyclerView.ViewHolder{
        public TextView message;
        public MoreViewHolder(@NonNull View view) {
            super(view);
            message = (TextView)view.findViewById(R.id.tv_item_rv_more);
        }
    }

    @Override
    public int getItemCount() {
        // One row per result plus the footer, e.g. 10 results give 11 rows.
        return items != null ? 1 + items.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the list are the footer; a null list gives only the footer.
        return items == null || position >= items.size() ? 2 : 1;
    }

    /**
     * Maps question type codes 1 to 7 to their labels and any other code to an empty label, always
     * wrapped in brackets, e.g. 3 gives "[判断]" and 9 gives "[]".
     */
    private String getTypeLabel(int classify) {
        String label = null;
        switch (classify) {
            case 1:
                label = "单选";
                break;
            case 2:
                label = "多选";
                break;
            case 3:
                label = "判断";
                break;
            case 4:
                label = "填空";
                break;
            case 5:
                label = "问答";
                break;
            case 6:
                label = "案例";
                break;
            case 7:
                label = "工作票";
                break;
            default:
                label = "";
                break;
        }
        return new StringBuffer().append("[").append(label).append("]").toString();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        // item is null for the footer, and for every position when the list is null; only result
        // rows use it.
        SearchItem item = items == null || position >= items.size() ? null : items.get(position);
        holder1.itemView.setTag(position);
        if (holder1 instanceof SearchItemViewHolder) {
            SearchItemViewHolder holder = null;
            holder = (SearchItemViewHolder)holder1;
            String s  = getTypeLabel(item.getGeneralModel().getClassify());
            // Only the text before the first '@' is shown, or the whole question when it contains
            // none.
            String question = s + item.getGeneralModel().getQuestion().split("@")[0];
            SpannableString spannableString;
            if (keyword != null) {
                spannableString = TextHighlighter.highlight(question, keyword);
            } else {
                spannableString = new SpannableString(question);
            }
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
            // The blue span covers exactly the label, e.g. 0 to 4 for the four characters of
            // "[判断]", so it never spills into the question text.
            spannableString.setSpan(foregroundColorSpan, 0, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.question.setText(spannableString);
            holder.catalog.setText(item.getDbCatalog() + "/" + item.getDbName());
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The tag is read at tap time, so a recycled row reports the position it
                        // was last bound to.
                        listener.onSelect((Integer)holder1.itemView.getTag());
                    }
                }
            });
        } else {
            if (noMore) {
                ((MoreViewHolder)holder1).message.setText("没有更多数据");
            } else {
                ((MoreViewHolder)holder1).message.setText("正在加载....");
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_rv_search_item, parent, false);
            viewHolder = new SearchItemViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_rv_more, parent, false);
            viewHolder = new MoreViewHolder(view);
        }
        return viewHolder;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter; call refresh() to redraw the bound rows with the new keyword.
     */
    public void setKeyword(String key) {
        this.keyword = key;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        notifyDataSetChanged();
    }

    public String getKeyword() {
        return this.keyword;
    }
}

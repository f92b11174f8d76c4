/*
 * Shows one of two lists, depending on keyword. With no keyword (null or empty) it lists the banks
 * by description, or a single hint row when there are none. With a keyword it lists search
 * results, each with the typed question and its keyword matches, and for choice and true/false
 * questions the options and answer with the correct parts highlighted. All rows share one layout,
 * so each binding sets the visibility of the option and answer views afresh for recycled holders.
 * updateSearch replaces the keyword and the results together and then redraws the list.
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
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.tiku.SearchModel;
import com.taltetro.angui.util.TextHighlighter;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 题库查询结果适配器
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Search results, used only while keyword is non-empty.
     */
    List<SearchModel> searchModels;
    /**
     * Banks listed while keyword is null or empty.
     */
    List<Anguidb> catalogs;
    String keyword;
    private final LayoutInflater inflater;
    public SearchResultAdapter(Context context, List<SearchModel> searchModel,List<Anguidb> staDescrips, String key) {
        inflater = LayoutInflater.from(context);
        this.catalogs = staDescrips;
        this.searchModels = searchModel;
        this.keyword = key;
    }
    private static class SearchViewHolder extends RecyclerView.ViewHolder{
        public TextView question;
        public TextView option;
        public TextView answer;

        public SearchViewHolder(@NonNull View view) {
            super(view);
            question = view.findViewById(R.id.tv_item_search4union_question);
            option = view.findViewById(R.id.tv_item_search4union_option);
            answer = view.findViewById(R.id.tv_item_search4union_answer);
        }
    }

    /**
     * Maps codes 1 to 7 to their labels and any other code to an empty label, wrapped in brackets,
     * e.g. 7 gives "[工作票]".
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
        return  "[" + label +"]";
    }

    /**
     * Called only when keyword is non-empty, so the highlighter always gets a keyword. Builds the
     * question line first, then fills or hides the option and answer views according to the
     * question type.
     */
    private void bindSearchItem(SearchViewHolder holder, SearchModel item) {
        String type = getTypeLabel(item.getClassify());
        // Keeps the text before the first '@', or the whole question when it contains none.
        String question = type + item.getQuestion().split("@")[0];
        SpannableString spannableString = TextHighlighter.highlight(question, keyword);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
        // Colors just the bracketed label blue, on top of the keyword highlight.
        spannableString.setSpan(foregroundColorSpan, 0, type.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.question.setText(spannableString);
        switch (item.getClassify()) {
            case 1:
            case 2:
                StringBuilder sb = new StringBuilder();
                // Options A to C are always listed and D to F only when non-empty, each followed
                // by '|', e.g. A=x, B=y, C=z and an empty D give "选项:x|y|z|".
                sb.append("选项:").append(item.getOptionA().trim()).append("|").append(item.getOptionB().trim()).append("|")
                        .append(item.getOptionC().trim()).append("|");
                if (item.getOptionD() != null && !item.getOptionD().equals("")) {
                    sb.append(item.getOptionD().trim()).append("|");
                }
                if (item.getOptionE() != null && !item.getOptionE().equals("")) {
                    sb.append(item.getOptionE().trim()).append("|");
                }
                if (item.getOptionF() != null && !item.getOptionF().equals("")) {
                    sb.append(item.getOptionF().trim()).append("|");
                }
                // Collects the text of each option whose letter appears in the answer, e.g. answer
                // "AC" marks the texts of options A and C in the options line.
                ArrayList<String> hightlight = new ArrayList<>();
                String answer = item.getAnswer().trim();
                if (answer.contains("A")) {
                    hightlight.add(item.getOptionA().trim());
                }
                if (answer.contains("B")) {
                    hightlight.add(item.getOptionB().trim());
                }
                if (answer.contains("C")) {
                    hightlight.add(item.getOptionC().trim());
                }
                if (answer.contains("D")) {
                    hightlight.add(item.getOptionD().trim());
                }
                if (answer.contains("E")) {
                    hightlight.add(item.getOptionE().trim());
                }
                if (answer.contains("F")) {
                    hightlight.add(item.getOptionF().trim());
                }
                holder.option.setVisibility(View.VISIBLE);
                holder.option.setText(TextHighlighter.highlightAll(sb.toString(), hightlight));
                // Reuses the same builder for the answer line.
                sb.setLength(0);
                sb.append("答案:").append(item.getAnswer());
                // The explanation goes on its own line and is skipped when null or empty.
                if (item.getExplain() != null && !item.getExplain().equals("")) {
                    sb.append("\n解析:").append(item.getExplain());
                }
                holder.answer.setVisibility(View.VISIBLE);
                holder.answer.setText(sb.toString());
                break;
            case 3:
                sb = new StringBuilder();
                // An answer of exactly "A" shows as 正确 (correct) and anything else as 错误 (wrong);
                // that word is both shown and highlighted.
                String highlight = item.getAnswer().equals("A") ? "正确" : "错误";
                sb.append("答案:").append(highlight);
                if (item.getExplain() != null && !item.getExplain().equals("")) {
                    sb.append("\n解析:").append(item.getExplain());
                }
                holder.answer.setVisibility(View.VISIBLE);
                holder.option.setVisibility(View.GONE);
                holder.answer.setText(TextHighlighter.highlight(sb.toString(), highlight));
                break;
            // Types 4 to 6 hide the options row; type 7 and unknown types hide both the options
            // and answer rows.
            case 4:
            case 5:
            case 6:
                holder.answer.setVisibility(View.VISIBLE);
                holder.option.setVisibility(View.GONE);
                // The stored answer is shown as it is, without an explanation line.
                holder.answer.setText("答案:" + item.getAnswer());
                break;
            default:
                holder.option.setVisibility(View.GONE);
                holder.answer.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Without a keyword the count is the number of banks, or 1 for the hint row when there are
        // none; with a keyword it is the number of results, so a null or empty result list shows
        // no rows at all.
        if (keyword == null || keyword.equals("")) {
            return (catalogs == null || catalogs.size() == 0) ? 1 : catalogs.size();
        }
        return (searchModels == null) ? 0 : searchModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates SearchViewHolder, so this cast holds for every row.
        SearchViewHolder viewHolder = ((SearchViewHolder)holder);
        if (keyword == null || keyword.equals("")) {
            if((catalogs == null) || (catalogs.size()) == 0) {
                viewHolder.question.setText("请在题库自定义/已下载维护题库");
            } else {
                viewHolder.question.setText(catalogs.get(position).getDiscription());
            }
            // Hidden here because a holder last bound to a search result may still have them
            // visible.
            viewHolder.option.setVisibility(View.GONE);
            viewHolder.answer.setVisibility(View.GONE);
        } else if (!(searchModels == null || searchModels.size() == 0)) {
            SearchModel item = searchModels.get(position);
            bindSearchItem(viewHolder, item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = inflater.inflate(R.layout.item_rv_search4union, parent, false);
        viewHolder = new SearchViewHolder(view);
        return viewHolder;
    }

    /**
     * Setting both fields before notifying keeps getItemCount and onBindViewHolder in the same
     * mode; a null or empty keyword switches back to the bank list.
     */
    public void updateSearch(List<SearchModel> newSearchModels, String keyword) {
        this.keyword = keyword;
        this.searchModels = newSearchModels;
        notifyDataSetChanged();
    }
}

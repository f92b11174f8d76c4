/*
 * Shows search results in a RecyclerView of questions, followed by one footer row that always
 * reads "没有更多数据". Each question row shows the question text with the search keyword highlighted.
 * Its options and answer stay hidden until a tap flips that row's entry in a boolean array kept in
 * step with the list. The item's classify value sets the layout: 1 and 2 list the options with the
 * correct ones highlighted, 3 shows a true/false answer, and 4 to 6 show the raw answer. A long
 * press passes the row's position and view to ViewClickListener. setData swaps in new results and
 * collapses every row.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.ViewClickListener;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.util.TextHighlighter;

import java.util.ArrayList;
import java.util.List;

public class QuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * One flag per item, true when that row is expanded. Its length must match items, which is why
     * both the constructor and setData rebuild it.
     */
    private boolean[] selected;
    private List<GeneralModel> items;
    private ViewClickListener listener;
    String keyword;

    public QuestionListAdapter(Context context, List<GeneralModel> items,
                               ViewClickListener listener, String keyword) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        if (this.items != null) {
            // Java fills a new boolean array with false, so every row starts collapsed.
            this.selected = new boolean[this.items.size()];
            for (boolean t : this.selected) {
                t = false;
            }
        }

        this.listener = listener;
        this.keyword = keyword;
    }

    /**
     * Fills one question row, using the adapter position passed in from onBindViewHolder.
     */
    private void bindQuestion(QuestionViewHolder holder, int position) {
        GeneralModel item = null;
        if (position < this.items.size()) {
            item = items.get(position);
        }
        if (item == null) {
            return;
        }
        // Shows only the text before the first "@": "What is X@note" displays "What is X".
        String[] strs = item.getQuestion().split("@");
        if (this.keyword == null || this.keyword.isEmpty()) {
            holder.titleView.setText(strs[0]);
        } else {
            holder.titleView.setText(TextHighlighter.highlight(strs[0], this.keyword));
        }
        StringBuffer tmpSl;
        switch (item.getClassify()) {
            case 1:
            case 2:
                // Options A to C are always added; D to F are added only when not empty, each
                // followed by "|". Example: A "x", B "y", C "z" and D "" give "选项:x|y|z|".
                tmpSl = new StringBuffer();
                tmpSl.append("选项:");
                tmpSl.append(item.getOptionA().trim());
                tmpSl.append("|");
                tmpSl.append(item.getOptionB().trim());
                tmpSl.append("|");
                tmpSl.append(item.getOptionC().trim());
                tmpSl.append("|");
                if (item.getOptionD() != null && !item.getOptionD().equals("")) {
                    tmpSl.append(item.getOptionD().trim());
                    tmpSl.append("|");
                }
                if (item.getOptionE() != null && !item.getOptionE().equals("")) {
                    tmpSl.append(item.getOptionE().trim());
                    tmpSl.append("|");
                }
                if (item.getOptionF() != null && !item.getOptionF().equals("")) {
                    tmpSl.append(item.getOptionF().trim());
                    tmpSl.append("|");
                }
                ArrayList<String> selItemStr = new ArrayList<>();
                // Each letter in the answer picks its option text for highlighting. Example:
                // answer "AC" highlights the texts of options A and C in the options line.
                String as = item.getAnswer().trim();
                if (as.contains("A")) {
                    selItemStr.add(item.getOptionA().trim());
                }
                if (as.contains("B")) {
                    selItemStr.add(item.getOptionB().trim());
                }
                if (as.contains("C")) {
                    selItemStr.add(item.getOptionC().trim());
                }
                if (as.contains("D")) {
                    selItemStr.add(item.getOptionD().trim());
                }
                if (as.contains("E")) {
                    selItemStr.add(item.getOptionE().trim());
                }
                if (as.contains("F")) {
                    selItemStr.add(item.getOptionF().trim());
                }
                holder.selectView.setText(
                        TextHighlighter.highlightAll(tmpSl.toString(), selItemStr)
                );
                // Reuses the buffer for the answer line: the answer letters, plus the explanation
                // on a new line when there is one.
                tmpSl.setLength(0);
                tmpSl.append("答案:");
                tmpSl.append(item.getAnswer());
                if (item.getExplain() != null
                        && !item.getExplain().equals("")) {
                    tmpSl.append("\n解析:");
                    tmpSl.append(item.getExplain());
                }
                holder.answerView.setText(
                        tmpSl.toString()
                );
                break;
            case 3:
                tmpSl = new StringBuffer();
                tmpSl.append("答案:");
                String ans;
                // For true/false questions, "A" maps to "正确" and any other answer to "错误". That
                // word is then highlighted inside the answer line.
                if (item.getAnswer().equals("A")) {
                    ans = "正确";
                } else {
                    ans = "错误";
                }
                tmpSl.append(ans);

                if (item.getExplain() != null
                        && !item.getExplain().equals("")) {
                    tmpSl.append("\n解析:");
                    tmpSl.append(item.getExplain());
                }
                holder.answerView.setText(
                        TextHighlighter.highlight(tmpSl.toString(), ans)
                );


                break;

            case 4:
            case 5:
            case 6:
                // Types 4 to 6 fall through to default, which only breaks. The options line is
                // never filled for them, and it stays hidden below.
                holder.answerView.setText("答案:" + item.getAnswer());
            default:
                break;
        }
        // Collapsed rows hide both lines. Expanded rows show the answer line, and also the options
        // line for types 1 and 2 only.
        if (selected[position]) {
            if (item.getClassify() == 1
                    || item.getClassify() == 2) {
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }
            holder.answerView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
            holder.answerView.setVisibility(View.GONE);
        }
    }

    public GeneralModel getItemAt(int position) {
        // Returns null for the footer position or any position past the end, and when no list is
        // set.
        if (items != null && items.size() > position) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Replaces the results and keyword. Rebuilding selected collapses every row and keeps the
     * array the same length as the new list.
     */
    public void setData(List<GeneralModel> data, String keyword) {
        this.items = data;
        this.keyword = keyword;
        if (this.items != null) {
            this.selected = new boolean[this.items.size()];
            for (boolean t : this.selected) {
                t = false;
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer: 5 results give 6 rows.
        if (items != null) {
            return items.size() + 1;
        } else {
            return 1;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // the last row is the "more" footer
        if (this.items == null || position >= this.items.size()) {
            // Type 2 picks the footer layout in onCreateViewHolder and type 1 the question layout.
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionViewHolder) {
            bindQuestion((QuestionViewHolder) holder, holder.getAdapterPosition());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag for the row's current position. notifyItemChanged then
                    // rebinds only that row, which applies the new visibility.
                    selected[holder.getAdapterPosition()] = !selected[holder.getAdapterPosition()];
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so it does not also expand or
                    // collapse the row.
                    if (listener != null) {
                        listener.onViewClick(holder.getAdapterPosition(), holder.itemView);
                    }

                    return true;
                }
            });
        } else {
            ((MoreViewHolder) holder).moreText.setText("没有更多数据");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_lv_search, parent, false);
            viewHolder = new QuestionViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_rv_more, parent, false);
            viewHolder = new QuestionListAdapter.MoreViewHolder(view);
        }
        return viewHolder;
    }

    private static class MoreViewHolder extends RecyclerView.ViewHolder {
        public TextView moreText;

        public MoreViewHolder(View itemView) {
            super(itemView);

            moreText = itemView.findViewById(R.id.tv_item_rv_more);
        }
    }

    private static class QuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView selectView;
        public TextView answerView;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_lvs_shiti);
            selectView = itemView.findViewById(R.id.tv_lvs_sel);
            answerView = itemView.findViewById(R.id.tv_lvs_answer);
        }
    }
}

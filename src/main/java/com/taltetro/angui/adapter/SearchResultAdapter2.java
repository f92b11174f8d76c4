/*
 * Feeds GeneralModel search results to a ListView. Each row shows the question with the keyword
 * highlighted, plus optional options and answer lines. setData stores the list, a mode and the
 * keyword. The mode, not any value on the item, picks the options and answer layout for every row.
 * getView reuses convertView with a ViewHolder kept in its tag, so each inflated row looks up its
 * views only once.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.angui.R;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.util.TextHighlighter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Untyped list; getView casts each element to GeneralModel.
     */
    private List items;
    /**
     * Sets the layout for all rows: 1 and 2 show options and answer, 3 a true/false answer, 4 to 6
     * the raw answer.
     */
    private int mode;
    private String keyword;

    public SearchResultAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Only stores the fields and does not call notifyDataSetChanged. The ListView sees the new
     * data when the caller notifies it or sets the adapter.
     */
    public void setData(List items, int mode, String keyword) {
        this.items = items;
        this.mode = mode;
        this.keyword = keyword;
    }


    @Override
    public int getCount() {
        // setData must run before the ListView asks for the count, because items is only assigned
        // there.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_search, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_lvs_shiti);
            holder.selectView = (TextView) convertView.findViewById(R.id.tv_lvs_sel);
            holder.answerView = (TextView) convertView.findViewById(R.id.tv_lvs_answer);
            // Keeps the holder as the tag so a recycled convertView skips findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GeneralModel item = (GeneralModel) items.get(position);
        // Shows only the text before the first "@": "Q1@ref" displays "Q1".
        String[] strs = item.getQuestion().split("@");
        if (this.keyword == null||this.keyword.isEmpty()){
            holder.titleView.setText(strs[0]);
        }else {
            holder.titleView.setText(TextHighlighter.highlight(strs[0],this.keyword));
        }


        StringBuffer tmpSl;
        switch (this.mode) {
            case 1:
            case 2:
                // Options A to C are always added; D to F only when not empty, each followed by
                // "|".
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
                // answer "BD" highlights options B and D.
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
                // "A" becomes "正确" and anything else "错误", and that word is highlighted in the
                // answer line.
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
                // Falls through to default, which only breaks. The options line is not filled for
                // modes 4 to 6.
                holder.answerView.setText("答案:" + item.getAnswer());
            default:
                break;
        }

        // Visibility follows holder.expanded, which belongs to the recycled view, not to an item.
        // While it is false, as set at creation, only the title shows.
        if (holder.expanded) {
            if (this.mode == 1
                    || this.mode == 2) {
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }
            holder.answerView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
            holder.answerView.setVisibility(View.GONE);
        }


        return convertView;
    }

    public class ViewHolder {
        public TextView titleView;
        public TextView selectView;
        public TextView answerView;

        /**
         * A boxed Boolean set to false, unboxed when getView reads it.
         */
        public Boolean expanded = false;
    }
}

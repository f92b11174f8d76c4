/*
 * Numbers the questions of one section for a navigator grid. The shared questions list holds all
 * sections in order: single choice, then multiple choice, then judgement. getView turns a position
 * within the section into an index in the whole list, using section sizes from the hosting
 * NavigateActivity. It colours the number red when that question has an answer. The context must
 * be a NavigateActivity when mode is 2 or 3.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.angui.R;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.angui.ui.NavigateActivity;

import java.util.ArrayList;

public class NumberGridAdapter extends BaseAdapter {

    private Context context;
    private int count = 0;
    private LayoutInflater inflater;
    private int mode = 0; //1:single 2:multi 3:judge

    /**
     * Answers for every section together, indexed across sections.
     */
    ArrayList<Udata> questions;



    public NumberGridAdapter(Context context, int count, int mode, ArrayList<Udata> questions) {
        this.context = context;
        // Number of cells in this section only.
        this.count = count;
        inflater = LayoutInflater.from(this.context);
        this.mode = mode;
        this.questions = questions;

    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_gv_nv,null);
            // Keeps the layout's original text colours in the tag, so a reused cell can be reset
            // when its question is unanswered.
            convertView.setTag(((TextView) convertView.findViewById(R.id.tv_nvgv_main)).getTextColors());
        }

        TextView tv_grid
                = convertView.findViewById(R.id.tv_nvgv_main);
        // Adds the sizes of earlier sections. For example, in mode 3 with 10 single and 5 multiple
        // questions, position 2 reads index 17.
        int temp = 0;
        switch (mode){
            case 1:
                temp = position;

                break;
            case 2:
                temp = ((NavigateActivity)context).getSingleCount() + position;

                break;
            case 3:
                temp = ((NavigateActivity)context).getSingleCount()
                        + ((NavigateActivity)context).getMultiCount() + position;

                break;
            default:
                break;
        }

        if (questions.get(temp).getAnswer() != null){
            tv_grid.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            tv_grid.setTextColor((ColorStateList) convertView.getTag());
        }
        // The label is 1-based within the section, not across the whole list.
        tv_grid.setText(String.valueOf(position + 1));
        return convertView;
    }
}

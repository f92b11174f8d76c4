/*
 * Lists exam records, each with a name, total score and date, followed by a footer row that always
 * says there is no more data. viewMode picks the name: 1 shows the user's name, and any other
 * value shows the exam's name.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.model.net.ExamDetail;

import java.util.List;

/**
 * @description 考试详情记录列表适配器，模式为1时显示用户名，否则显示考试名
 */
public class ExamDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<ExamDetail> details;
    private int viewMode;

    public ExamDetailAdapter(Context context, List<ExamDetail> details, int mode) {
        this.inflater = LayoutInflater.from(context);
        this.details = details;
        this.viewMode = mode;
    }

    private static class ExamDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView score;
        public TextView date;
        public ExamDetailViewHolder(@NonNull View view) {
            super(view);
            name = (TextView)view.findViewById(R.id.tv_rv_exam_detail_name);
            score = (TextView)view.findViewById(R.id.tv_rv_exam_detail_score);
            date = (TextView) view.findViewById(R.id.tv_rv_exam_detail_date);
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
        // One row per record plus the footer, e.g. 4 records give 5 rows with the footer at
        // position 4.
        return details != null ? 1+ details.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is type 2 and gets the item_rv_more layout; record rows are type 1.
        return position >= details.size() ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        // detail is null only at the footer position, which takes the MoreViewHolder branch.
        ExamDetail detail = position >= details.size() ? null : details.get(position);
        if (holder1 instanceof ExamDetailViewHolder) {
            // Mode 1 shows who took the exam and any other mode shows which exam it was, beside
            // the same score and date columns.
            if (viewMode == 1) {
                ((ExamDetailViewHolder)holder1).name.setText(detail.getUname());
            } else {
                ((ExamDetailViewHolder)holder1).name.setText(detail.getExamName());
            }
            ((ExamDetailViewHolder)holder1).score.setText(String.valueOf(detail.getSumScore()));
            ((ExamDetailViewHolder)holder1).date.setText(detail.getDate());
        } else {
            ((MoreViewHolder)holder1).message.setText("没有更多数据");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 1 is a record row; anything else gets the footer layout.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_rv_exam_detail, parent, false);
            viewHolder = new ExamDetailViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_rv_more, parent, false);
            viewHolder = new MoreViewHolder(view);
        }

        return viewHolder;
    }
}

/*
 * Lists exams in a RecyclerView, followed by one footer row that says either that loading is in
 * progress or that there is no more data. Positions below the list size use the exam layout. They
 * show the name, start and end times, the share code, the anti-cheat code, and a status worked out
 * from the current clock. The last position uses the footer layout. Row taps report (position, 1)
 * and copy-button taps report (position, 2), both to one IntPairListener. The caller changes the
 * shared list and calls refresh, or calls setNoMore when paging ends; both rebind every row.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.Exam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Sets the footer text: true shows "没有更多数据", false shows "正在加载....".
     */
    private boolean noMore = false;
    private List<Exam> exams;
    private IntPairListener listener;

    public ExamListAdapter(Context context, List<Exam> items, IntPairListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.exams = items;
        this.listener = listener;
        // A first batch of fewer than 10 exams, or none, is treated as complete. Example: 7 exams
        // set noMore to true; exactly 10 leave it false until setNoMore is called.
        if (items == null || items.size() < 10) {
            this.noMore = true;
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer: 3 exams give 4 rows, and position 3 is the footer.
        if (this.exams != null) {
            return this.exams.size() + 1;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the last row is the "more" footer
        if (this.exams == null || position >= this.exams.size()) {
            // Type 2 picks the footer layout in onCreateViewHolder and type 1 the exam layout. A
            // null list produces only the footer.
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Exam item = null;
        if (this.exams != null && position < this.exams.size()) {
            item = exams.get(position);
        }

        holder.itemView.setTag(position);

        if (holder instanceof ExamViewHolder) {
            ExamViewHolder viewHolder = (ExamViewHolder) holder;
            // item is not null here, because only positions below the list size get type 1 and so
            // an ExamViewHolder.
            viewHolder.nameView.setText(item.getExamName() == null ? "" : item.getExamName());

            // Start and end are epoch milliseconds, as Date(long) expects. They are formatted in
            // the device's default time zone, e.g. "2000-01-02 03:04:05".
            Date sd = new Date(item.getStartTime());
            Date ed = new Date(item.getEndTime());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String start = dateFormat.format(sd);
            String end = dateFormat.format(ed);
            viewHolder.startView.setText(start);
            viewHolder.endView.setText(end);
            viewHolder.shareCodeView.setText("考试码:" + item.getShareCode());
            viewHolder.activeCodeView.setText("防作弊码:" + item.getActiveCode());

            // Compares now with the exam window: before the start shows "未开始", after the end shows
            // the participant count plus "参考", and anything else shows "考试中". Both ends are
            // inclusive. Example: start 1000, end 2000, now 2000 gives "考试中".
            long time = new Date().getTime();
            if (time < item.getStartTime()) {
                viewHolder.statusView.setText("未开始");
            } else if (time > item.getEndTime()) {
                viewHolder.statusView.setText(item.getUsers() + "参考");
            } else {
                viewHolder.statusView.setText("考试中");
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read when the tap happens, so it reflects any changes
                        // since binding. Code 1 means the row itself was tapped.
                        int intTag = holder.getAdapterPosition();
                        listener.onValuesChanged(intTag, 1);
                    }
                }
            });
            viewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Code 2 tells the listener that the copy button was pressed, not the row.
                        int intTag = holder.getAdapterPosition();
                        listener.onValuesChanged(intTag, 2);
                    }
                }
            });

        } else {
            // Footer rows read only the noMore flag. Their text updates when refresh or setNoMore
            // rebinds them.
            if (noMore) {
                ((MoreViewHolder) holder).moreText.setText("没有更多数据");
            } else {
                ((MoreViewHolder) holder).moreText.setText("正在加载....");
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_rv_exam, parent, false);
            viewHolder = new ExamViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_rv_more, parent, false);
            viewHolder = new MoreViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Rebinds every row, the footer included. Call it after changing the shared exam list in
     * place.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * Also rebinds, so the footer text changes at once.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        this.notifyDataSetChanged();
    }

    private static class ExamViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView startView;
        public TextView endView;
        public TextView shareCodeView;
        public TextView activeCodeView;
        public TextView statusView;
        public Button copyButton;

        public ExamViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_rv_exam_name);
            startView = itemView.findViewById(R.id.tv_rv_exam_start);
            endView = itemView.findViewById(R.id.tv_rv_exam_end);
            statusView = itemView.findViewById(R.id.tv_rv_exam_status);
            shareCodeView = itemView.findViewById(R.id.tv_rv_exam_share_code);
            activeCodeView = itemView.findViewById(R.id.tv_rv_exam_active_code);
            copyButton = itemView.findViewById(R.id.bt_rv_exam_copy);
        }
    }

    private static class MoreViewHolder extends RecyclerView.ViewHolder {
        public TextView moreText;

        public MoreViewHolder(View itemView) {
            super(itemView);

            moreText = itemView.findViewById(R.id.tv_item_rv_more);
        }
    }
}

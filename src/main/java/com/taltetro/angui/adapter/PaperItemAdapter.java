/*
 * Shows exam questions as a scrolling list and picks a holder for each question from its classify
 * code. Codes 1, 2 and 3 get the single-choice, multi-choice and true/false holders, built with
 * the adapter's mode. Any other code gets the analysis holder, which is built without the mode.
 * Binding dispatches on the holder's class and hands it the position, the question and the
 * PaperControlListener, so the holder itself handles answers and reports them back.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.PaperControlListener;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.widgets.AnalysisViewHolder;
import com.taltetro.angui.widgets.JudgeViewHolder;
import com.taltetro.angui.widgets.PaperItemHolder;
import com.taltetro.angui.widgets.PaperViewHolder;
import com.taltetro.angui.widgets.SingleChoiceViewHolder;

import java.util.List;

public class PaperItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<GeneralModel> items;
    private LayoutInflater inflater;
    private PaperControlListener clickListener;
    private Context context;
    /**
     * Stays 0 with the three-argument constructor. The value is handed only to holders created
     * afterwards.
     */
    private int mode = 0;
    public PaperItemAdapter(Context context, List<GeneralModel> items, PaperControlListener clickListener) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.clickListener = clickListener;
    }

    public PaperItemAdapter(Context context, List<GeneralModel> items, int mode, PaperControlListener clickListener) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.clickListener = clickListener;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The classify code becomes the view type as it is, so it must match the branches in
        // onCreateViewHolder.
        return items.get(position).getClassify();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GeneralModel generalModel = items.get(position);
        // Each holder class has its own bind method, bindData or bindQuestion, so the bind call
        // needs a cast for each class.
        if (viewHolder instanceof SingleChoiceViewHolder) {
            ((SingleChoiceViewHolder) viewHolder).bindData(position, generalModel, clickListener);
        } else if (viewHolder instanceof PaperItemHolder) {
            ((PaperItemHolder) viewHolder).bindQuestion(position, generalModel, clickListener);
        } else if (viewHolder instanceof JudgeViewHolder) {
            ((JudgeViewHolder) viewHolder).bindQuestion(position, generalModel, clickListener);
        } else if (viewHolder instanceof AnalysisViewHolder) {
            ((AnalysisViewHolder) viewHolder).bindData(position, generalModel, clickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All four holder classes are assigned to a PaperViewHolder variable, so each of them is a
        // PaperViewHolder.
        PaperViewHolder viewHolder = null;
        if (viewType == 1) {
            View item = inflater.inflate(R.layout.fragment_single, parent, false);
            viewHolder = new SingleChoiceViewHolder(item, context, mode);
        } else if (viewType == 2) {
            View item = inflater.inflate(R.layout.fragment_multi, parent, false);
            viewHolder = new PaperItemHolder(item, context, mode);
        } else if (viewType == 3) {
            View item = inflater.inflate(R.layout.fragment_judge, parent, false);
            viewHolder = new JudgeViewHolder(item, context, mode);
        } else {
            // Any classify code other than 1 to 3, for example 4 or 0, lands here.
            View item = inflater.inflate(R.layout.fragment_discuss, parent, false);
            viewHolder = new AnalysisViewHolder(item, context);
        }

        return viewHolder;
    }
}

/*
 * Shows exam questions one slot per position, where a slot's question may not be loaded yet. A
 * slot without a model gets view type 5. That maps to a loading row, and binding it asks the
 * PaperControlListener for the missing model. When the model arrives and the adapter is notified,
 * the slot's count picks the question layout: 1 is single choice, 2 is multi-choice, 3 is
 * true/false. Loaded questions are handed to their holder's bind method with the position and the
 * listener.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.PaperControlListener;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.ModelSlot;
import com.taltetro.angui.model.tiku.PaperControlEnum;
import com.taltetro.angui.widgets.AnalysisViewHolder;
import com.taltetro.angui.widgets.JudgeViewHolder;
import com.taltetro.angui.widgets.PaperItemHolder;
import com.taltetro.angui.widgets.SingleChoiceViewHolder;

import java.util.List;

public class PaperPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<ModelSlot> items;
    private LayoutInflater inflater;
    private PaperControlListener clickListener;
    private Context context;
    private int mode = 0;

    public PaperPageAdapter(Context context, List<ModelSlot> items, int mode, PaperControlListener clickListener) {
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
        ModelSlot slot = items.get(position);
        // a slot whose model is not loaded yet shows the loading item
        if (slot.getModel() == null) return 5;
        // The slot's count, not the model's classify, chooses the layout. For example, a count of
        // 2 gives the multi-choice layout, and a count outside 1 to 3 gives the loading row.
        return slot.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GeneralModel generalModel = items.get(position).getModel();
        if (generalModel != null) {
            if (viewHolder instanceof SingleChoiceViewHolder) {
                ((SingleChoiceViewHolder) viewHolder).bindData(position, generalModel, clickListener);
            } else if (viewHolder instanceof PaperItemHolder) {
                ((PaperItemHolder) viewHolder).bindQuestion(position, generalModel, clickListener);
            } else if (viewHolder instanceof JudgeViewHolder) {
                ((JudgeViewHolder) viewHolder).bindQuestion(position, generalModel, clickListener);
            } else if (viewHolder instanceof AnalysisViewHolder) {
                ((AnalysisViewHolder) viewHolder).bindData(position, generalModel, clickListener);
            }
        } else {
            // A loaded model can still sit in a loading holder when its count is outside 1 to 3.
            // This check keeps the loading text only on loading rows.
            if (viewHolder instanceof LoadingViewHolder) {
                ((LoadingViewHolder) viewHolder).text.setText("正在加载....");
            }
            // The request is sent on every bind of an empty slot, including rebinds after
            // scrolling. The listener is called without a null check, so it must not be null.
            clickListener.onPaperControl(position, PaperControlEnum.GENERAL_MODEL_MISSED, null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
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
            // View type 5 and any unrecognised count both get the loading row.
            View item = inflater.inflate(R.layout.item_rv_loading, parent, false);
            viewHolder = new LoadingViewHolder(item);
        }

        return viewHolder;
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public LoadingViewHolder(View item) {
            super(item);
            text = (TextView) item.findViewById(R.id.tv_item_rv_loading);
        }
    }
}

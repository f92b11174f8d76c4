/*
 * Shows the score rules one per row, each with its item id followed by a period, its text and its
 * score text. Rows whose item type is 1 are shaded gray, and all others keep the layout's own
 * background. There is a single view type and no footer row.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.model.net.ScoreRule;

import java.util.List;

/**
 * @description 记分规则适配器
 */
public class ScoreRuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<ScoreRule> rules;
    /**
     * Kept to load the gray drawable while binding.
     */
    private Context context;

    public ScoreRuleAdapter(Context context, List<ScoreRule> rules) {
        this.inflater = LayoutInflater.from(context);
        this.rules = rules;
        this.context = context;
    }

    private static class ScoreRuleViewHolder extends RecyclerView.ViewHolder{
        public TextView index;
        public TextView content;
        public TextView score;
        /**
         * Captured when the holder is created, before any binding changes it, so it is the
         * layout's own background that is restored on recycled rows.
         */
        private final Drawable defaultBackground;
        public ScoreRuleViewHolder(@NonNull View view) {
            super(view);
            defaultBackground = view.getBackground();
            index = (TextView)view.findViewById(R.id.tv_rv_item_score_rule_id);
            content = (TextView) view.findViewById(R.id.tv_rv_item_score_rule_content);
            score = (TextView) view.findViewById(R.id.tv_rv_item_score_rule_score);
        }
    }


    @Override
    public int getItemCount() {
        // Exactly one row per rule, with no extra rows.
        return rules.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // rule is null only for a position past the list, and such a row is left unchanged.
        ScoreRule rule = (position >= rules.size()) ? null : rules.get(position);
        if (rule != null) {
            // Rows of item type 1 get the gray background; other rows get back the layout's own
            // background, so a recycled holder does not keep the gray one.
            if (rule.getItemType() == 1) {
                holder.itemView.setBackground(context.getDrawable(R.color.gray_light));
            } else {
                holder.itemView.setBackground(((ScoreRuleViewHolder)holder).defaultBackground);
            }
            ((ScoreRuleViewHolder)holder).index.setText(String.valueOf(rule.getItemId()) + ".");
            ((ScoreRuleViewHolder)holder).content.setText(rule.getContent());
            ((ScoreRuleViewHolder)holder).score.setText(rule.getScoreString());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rv_score_rule, parent, false);
        return new ScoreRuleViewHolder(view);
    }
}

/*
 * Shows review results for the user's submissions. For each detail, the row icon and the title
 * prefix are chosen from its type code, and the result text and its colour are chosen from its
 * result code. onBindViewHolder fetches the detail, runs it through the four helper methods and
 * writes their output into the holder's views. Taps report the row position, taken from the item
 * view's tag, to the SelectListener.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.CheckDetail;

import java.util.List;

public class CheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CheckDetail> details;
    private LayoutInflater inflater;
    private SelectListener clickListener;
    private Context context;

    public CheckAdapter(Context context, List<CheckDetail> details, SelectListener clickListener) {
        inflater = LayoutInflater.from(context);
        this.details = details;
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Maps type codes to icons: 9 gives fiction_1, 10 gives fiction_3, 11 and 12 give fiction_2,
     * and any other code falls back to fiction_1.
     */
    private int iconForType(CheckDetail detail) {
        // Every switch branch assigns icon, so this initial 0 is never returned.
        int icon = 0;
        switch (detail.getType()) {
            case 9:
                icon = R.drawable.fiction_1;
                break;
            case 10:
                icon = R.drawable.fiction_3;
                break;
            case 11:
            case 12:
                icon = R.drawable.fiction_2;
                break;
            default:
                icon = R.drawable.fiction_1;
                break;
        }
        return icon;
    }

    @Override
    public int getItemCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final CheckDetail detail;
        // A position past the end of the list leaves detail null instead of reading out of range.
        if (position >= details.size()) detail = null;
        else detail = details.get(position);
        CheckViewHolder holder = (CheckViewHolder) viewHolder;
        holder.icon.setImageResource(iconForType(detail));
        holder.title.setText(titleText(detail));
        holder.content.setText(resultText(detail));
        holder.content.setTextColor(resultColor(detail));
        // The tag is read back by the click listener, which makes a recycled row report its
        // current position.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    int pos = Integer.parseInt(String.valueOf(viewHolder.itemView.getTag()));
                    clickListener.onSelect(pos);
                }
            }
        });
    }

    /**
     * The prefix depends on the type: 9 is knowledge, 10 is article, 11 is goods, and every other
     * code, including 12, is material. A title longer than 10 characters keeps its first 10
     * characters plus "...". For example, a 14-character title becomes 13 characters after the
     * prefix.
     */
    String titleText(CheckDetail detail) {
        String prefix;
        if (detail.getType() == 9) prefix = "您的知识：";
        else if (detail.getType() == 10) prefix = "您的文章：";
        else if (detail.getType() == 11) prefix = "您的商品：";
        else prefix = "您的材料：";
        String title = detail.getObjectTitle();
        if (title.length() <= 10) return prefix + title;
        return prefix + title.substring(0, 10) + "...";
    }

    /**
     * Results 0 and 2 both count as rejected and include the reviewer's opinion, and 1 counts as
     * passed. Any other code returns null, which a TextView shows as empty text.
     */
    String resultText(CheckDetail detail) {
        if (detail.getResult() == 0 || detail.getResult() == 2)
            return "审核未通过：" + detail.getOpinion();
        if (detail.getResult() == 1) return "审核通过";

        return null;
    }

    /**
     * Red marks results 0 and 2. Every other code, including 1 and unknown codes, keeps the
     * primary colour.
     */
    int resultColor(CheckDetail detail) {
        int color = R.color.design_default_color_primary;
        if (detail.getResult() == 0 || detail.getResult() == 2) {
            color = R.color.red;
        }
        // Resolves the colour resource ID into an ARGB value. The two-argument getColor needs API
        // level 23 or higher.
        return context.getResources().getColor(color, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_rv_check, viewGroup, false);
        return new CheckViewHolder(view);
    }

    public class CheckViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView content;

        public CheckViewHolder(View item) {
            super(item);
            icon = (ImageView) item.findViewById(R.id.iv_item_rv_check);
            title = (TextView) item.findViewById(R.id.tv_item_rv_check_title);
            content = (TextView) item.findViewById(R.id.tv_item_rv_check_content);
        }
    }
}

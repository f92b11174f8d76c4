/*
 * Shows a list of Anguidb entries in a RecyclerView, with one extra footer row after the last
 * entry. Each item row shows the entry's description and a use button. The entry whose id matches
 * the app's current db id gets a gray icon with no click handler; every other entry gets a
 * primary-colored icon that reports its row position to the SelectListener. The footer text
 * depends on noMoreData, which the constructor sets from the size of the first batch and
 * setNoMoreData can change later. View type 1 marks an item and 2 the footer, and both
 * onCreateViewHolder and onBindViewHolder rely on that split.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.util.IconFontView;

import java.util.List;

public class AnguidbRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Holds the caller's list by reference, so changes the caller makes show up after refresh. A
     * null list is allowed and yields only the footer row.
     */
    private List<Anguidb> anguidbs;
    private LayoutInflater inflater;
    private SelectListener listener;
    private AnguiApp app;
    /**
     * Chooses the footer text: true shows the no-more-data text, false shows the loading text.
     */
    private boolean noMoreData = false;

    private static class AnguidbItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public IconFontView useButton;
        public AnguidbItemHolder (View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_item_lv_ib_name);
            useButton = (IconFontView) v.findViewById(R.id.tv_item_lv_ib_use);
        }
    }

    private static class AnguidbLoadMoreHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public AnguidbLoadMoreHolder (View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.tv_item_rv_more);
        }
    }

    public AnguidbRVAdapter(Context context, List<Anguidb> anguidbs, SelectListener listener) {
        inflater = LayoutInflater.from(context);
        this.anguidbs = anguidbs;
        this.context = context;
        this.listener = listener;
        // A first batch of fewer than 10 entries is treated as the last page. For example, 7
        // entries set noMoreData to true, while exactly 10 leave it false, so the footer shows the
        // loading text.
        if (anguidbs == null || anguidbs.size() < 10) {
            noMoreData = true;
        }
        app = (AnguiApp) context.getApplicationContext();   // 获取应用实例
    }

    @Override
    public int getItemCount () {
        // Adds one row for the footer. For example, 3 entries give 4 rows: positions 0 to 2 are
        // items and position 3 is the footer. A null list gives the footer alone.
        return anguidbs != null ? anguidbs.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or beyond the list size, or any position with a null list, map to the
        // footer holder.
        return anguidbs == null || position >= anguidbs.size() ? 2 : 1;
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
        // The value is null only for the footer position. The item branch below dereferences it
        // without a check and relies on getItemViewType sending that position to the footer
        // holder.
        Anguidb anguidb = anguidbs == null || position >= anguidbs.size() ? null : anguidbs.get(position);

        holder.itemView.setTag(position);   // 记录位置，点击时读取


        // The button state is reset on every bind, and the listener is cleared for the current db.
        // Without this, a recycled row could keep an old icon or a click handler from an entry it
        // showed earlier. This also requires app.getDbId() to be non-null.
        if (holder instanceof AnguidbItemHolder) {
            ((AnguidbItemHolder) holder).titleView.setText(anguidb.getDiscription());

            // 设置按钮状态
            if (app.getDbId().equals(String.valueOf(anguidb.getId()))) {
                ((AnguidbItemHolder) holder).useButton.setText("\ue851");
                ((AnguidbItemHolder) holder).useButton.setTextColor(context.getColor(R.color.gray));
                ((AnguidbItemHolder) holder).useButton.setOnClickListener(null);
            } else {
                ((AnguidbItemHolder) holder).useButton.setText("\ue707");
                ((AnguidbItemHolder) holder).useButton.setTextColor(context.getColor(R.color.colorPrimary));

                ((AnguidbItemHolder) holder).useButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reads the position back from the tag at click time, so the handler
                            // reports the position of the row's latest bind.
                            int position = Integer.parseInt(String.valueOf(holder.itemView.getTag()));
                            listener.onSelect(position);
                        }
                    }
                });
            }


        } else {
            // Only the footer holder reaches this branch.
            if (noMoreData) {
                ((AnguidbLoadMoreHolder) holder).textView.setText("没有更多数据");
            } else {
                ((AnguidbLoadMoreHolder) holder).textView.setText("正在加载....");
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 inflates the item layout. Any other type falls through to the footer layout.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.item_lv_interlbase, parent, false);
            holder = new AnguidbItemHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_rv_more, parent, false);
            holder = new AnguidbLoadMoreHolder(v);
        }
        return holder;
    }

    /**
     * Redraws every row. Call it after changing the shared list in place, because the adapter
     * keeps no copy of its own.
     */
    public void refresh () {
        notifyDataSetChanged();
    }

    /**
     * Changes the footer text and rebinds all rows so the footer updates at once.
     */
    public void setNoMoreData (boolean noMoreData) {
        this.noMoreData = noMoreData;
        notifyDataSetChanged();
    }

}

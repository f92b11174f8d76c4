/*
 * Lists NetDb entries in a RecyclerView and adds one footer row after them that shows a loading or
 * no-more-data hint. getItemCount counts the footer, getItemViewType marks it as type 2 against
 * type 1 for entries, and onCreateViewHolder inflates the matching holder. Each entry row has
 * three buttons that report the row position and an action code through IntPairListener. The
 * footer text follows noMoreData, which starts true for a short first page and is later changed
 * through setNoMoreData.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.NetDb;

import java.util.List;

public class NetDbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case only the footer row is shown.
     */
    private List<NetDb> items;
    private Context context;

    /**
     * Selects the footer text: true shows the no-more-data hint, false shows the loading hint.
     */
    private boolean noMoreData = false;

    private LayoutInflater inflater;

    /**
     * May be null, in which case button clicks do nothing.
     */
    private IntPairListener listener;

    public NetDbAdapter(Context ctx, List<NetDb> list, IntPairListener listener) {
        inflater = LayoutInflater.from(ctx);
        items = list;
        context = ctx;
        this.listener = listener;
        // Fewer than ten initial items count as the last page. For example, 7 items show the
        // no-more-data footer at once.
        if (list == null || list.size() < 10) {
            noMoreData = true;
        }

        AnguiApp app = (AnguiApp) context.getApplicationContext();
    }

    @Override
    public int getItemCount() {
        // One row more than the data. Ten items give 11 rows, with the footer at position 10. A
        // null list gives the footer alone.
        return items != null ? items.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // the last row is the "more" footer
        if (items == null || position >= items.size()) {
            return 2;
        } else {
            return 1;
        }

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        NetDb item = null;
        if (items == null || position >= items.size()) {
            item = null;
        } else {
            item = items.get(position);
        }


        // The tag holds the position from this bind, and the click handlers read it when clicked
        // to know which row was tapped.
        holder.itemView.setTag(position);

        if (holder instanceof NetDbViewHolder) {
            StringBuffer stringBuffer = new StringBuffer().append(item.getDiscription())
                    .append("(").append(item.getName()).append(")");
            // The button label is one of two strings, chosen by whether getActive() returns 1.
            String active = item.getActive() == 1 ? "下架" : "上架";
            ((NetDbViewHolder) holder).nameText.setText(stringBuffer.toString());
            ((NetDbViewHolder) holder).dateText.setText(item.getDate());

            ((NetDbViewHolder) holder).activeButton.setText(active);

            ((NetDbViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        String tag = String.valueOf(holder.itemView.getTag());
                        int index = Integer.parseInt(tag);
                        // Share reports code 1, update code 2 and the active button code 3. The
                        // first value is the row position.
                        listener.onValuesChanged(index, 1);
                    }
                }
            });
            ((NetDbViewHolder) holder).updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        String tag = String.valueOf(holder.itemView.getTag());
                        int index = Integer.parseInt(tag);
                        listener.onValuesChanged(index, 2);
                    }
                }
            });
            ((NetDbViewHolder) holder).activeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        String tag = String.valueOf(holder.itemView.getTag());
                        int index = Integer.parseInt(tag);
                        listener.onValuesChanged(index, 3);
                    }
                }
            });
        } else {
            // Only footer rows reach this branch, since type 2 always creates a MoreViewHolder.
            if (noMoreData) {
                ((MoreViewHolder) holder).hintText.setText("没有更多数据");
            } else {
                ((MoreViewHolder) holder).hintText.setText("正在加载....");
            }

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 1 inflates the entry layout. Any other type inflates the footer layout.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_rv_netdb4user, parent, false);
            viewHolder = new NetDbViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_rv_more, parent, false);
            viewHolder = new MoreViewHolder(view);
        }

        return viewHolder;
    }

    public void setNoMoreData(boolean noMoreData) {

        this.noMoreData = noMoreData;

        // Rebinds every row, not only the footer, so the hint text updates.
        this.notifyDataSetChanged();
    }

    /**
     * Caches the entry row's text views and its three action buttons.
     */
    private static class NetDbViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView dateText;
        public Button shareButton, updateButton, activeButton;

        public NetDbViewHolder(View view) {
            super(view);
            nameText
                    = (TextView) view.findViewById(R.id.tv_item_rv_db4user_name);
            dateText
                    = (TextView) view.findViewById(R.id.tv_item_rv_db4user_date);
            shareButton
                    = (Button) view.findViewById(R.id.bt_item_rv_db4user_share);
            updateButton
                    = (Button) view.findViewById(R.id.bt_item_rv_db4user_update);
            activeButton
                    = (Button) view.findViewById(R.id.bt_item_rv_db4user_active);
        }
    }

    private static class MoreViewHolder extends RecyclerView.ViewHolder {

        public TextView hintText;

        public MoreViewHolder(View view) {
            super(view);
            hintText
                    = (TextView) view.findViewById(R.id.tv_item_rv_more);
        }
    }
}

/*
 * Shows a list of NetDb entries in a RecyclerView, followed by one footer row. Each item row shows
 * "description(name)", the user, the date, and a use button. The entry whose id equals the app's
 * current db id gets a gray icon with no click handler. Every other entry gets a primary-colored
 * icon that reports the row position, read back from the row's tag, to the SelectListener. The
 * footer shows the no-more-data text or the loading text depending on noMoreData. That flag is set
 * when the first batch is null or has fewer than 10 entries, and can be changed later through
 * setNoMoreData. View type 1 marks an item and 2 the footer.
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
import com.taltetro.angui.model.net.NetDb;
import com.taltetro.angui.util.IconFontView;

import java.util.List;

public class NetDbRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list, held by reference. A null list yields only the footer row.
     */
    private List<NetDb> netDbs;
    private LayoutInflater inflater;
    private SelectListener listener;
    private AnguiApp app;
    private boolean noMoreData = false;
    private static class NetDbItemHolder extends RecyclerView.ViewHolder {
        public TextView descriptionView;
        public TextView userView;
        public TextView dateView;
        public IconFontView useButton;
        public NetDbItemHolder (View v) {
            super(v);
            descriptionView = (TextView) v.findViewById(R.id.tv_rv_item_netdb_discription);
            dateView = (TextView) v.findViewById(R.id.tv_rv_item_netdb_date);
            userView = (TextView) v.findViewById(R.id.tv_rv_item_netdb_user);
            useButton = (IconFontView) v.findViewById(R.id.tv_rv_item_netdb_use);
        }
    }
    private static class NetDbLoadMoreHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public NetDbLoadMoreHolder (View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.tv_item_rv_more);
        }
    }

    public NetDbRVAdapter (Context context, List<NetDb> netDbs, SelectListener listener) {
        inflater = LayoutInflater.from(context);
        this.netDbs = netDbs;
        this.context = context;
        this.listener = listener;
        // Fewer than 10 entries in the first batch is treated as the last page. For example, 6
        // entries set the flag, while 10 do not.
        if (netDbs == null || netDbs.size() < 10) {
            noMoreData = true;
        }
        app = (AnguiApp) context.getApplicationContext();   // 获取应用实例
    }

    @Override
    public int getItemCount () {
        // One row per entry plus the footer. For example, 2 entries give 3 rows, and position 2 is
        // the footer.
        return netDbs != null ? netDbs.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the list size, and every position when the list is null, map to the
        // footer.
        return netDbs == null || position >= netDbs.size() ? 2 : 1;
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
        // The value is null only for the footer. The item branch dereferences it and relies on the
        // view type matching.
        NetDb netDb = netDbs == null || position >= netDbs.size() ? null : netDbs.get(position);

        // Stores the bound position so the click handler can read back the row's latest position.
        holder.itemView.setTag(position);

        // The icon, color and listener are set again on every bind. For the current db the
        // listener is cleared, so a recycled row cannot fire a handler left over from another
        // entry. This branch also requires app.getDbId() to be non-null.
        if (holder instanceof NetDbItemHolder) {
            StringBuffer buffer = new StringBuffer();
            // For example, description "A" and name "b" give "A(b)".
            buffer.append(netDb.getDiscription()).append("(").append(netDb.getName()).append(")");
            ((NetDbItemHolder) holder).descriptionView.setText(buffer.toString());

            ((NetDbItemHolder) holder).userView.setText(netDb.getUname());
            ((NetDbItemHolder) holder).dateView.setText(netDb.getDate());

            // 设置按钮状态
            if (app.getDbId().equals(String.valueOf(netDb.getId()))) {
                ((NetDbItemHolder) holder).useButton.setText("\ue851");
                ((NetDbItemHolder) holder).useButton.setTextColor(context.getColor(R.color.gray));
                ((NetDbItemHolder) holder).useButton.setOnClickListener(null);
            } else {
                ((NetDbItemHolder) holder).useButton.setText("\ue707");
                ((NetDbItemHolder) holder).useButton.setTextColor(context.getColor(R.color.colorPrimary));

                ((NetDbItemHolder) holder).useButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        if (listener != null) {
                            // Parses the tag back to an int at click time.
                            int position = Integer.parseInt(String.valueOf(holder.itemView.getTag()));
                            listener.onSelect(position);
                        }
                    }
                });
            }

        } else {
            // Only the footer holder reaches this branch.
            if (noMoreData) {
                ((NetDbLoadMoreHolder) holder).textView.setText("没有更多数据");
            } else {
                ((NetDbLoadMoreHolder) holder).textView.setText("正在加载....");
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 inflates the NetDb row layout. Any other type gets the footer layout.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.item_rv_netdb, parent, false);
            holder = new NetDbItemHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_rv_more, parent, false);
            holder = new NetDbLoadMoreHolder(v);
        }
        return holder;
    }

    /**
     * Redraws every row after the caller has changed the shared list.
     */
    public void refresh () {
        notifyDataSetChanged();
    }

    /**
     * Changes the footer text and rebinds all rows.
     */
    public void setNoMoreData (boolean noMoreData) {
        this.noMoreData = noMoreData;
        notifyDataSetChanged();
    }
}

/*
 * Builds a menu in a RecyclerView from RvMenu entries, where each entry's type chooses between a
 * clickable item row and a plain divider. Item rows show an icon, a title and a tip marker that is
 * shown or hidden per entry. A click anywhere on an item row reports its position to the
 * SelectListener. The list belongs to the caller and is only read here.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.RvMenu;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<RvMenu> menus;
    private SelectListener listener;
    private LayoutInflater inflater;

    public MenuAdapter(Context context, List<RvMenu> menus, SelectListener listener) {
        inflater = LayoutInflater.from(context);
        this.menus = menus;
        this.listener = listener;
    }

    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public ImageView icon, tipIcon;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_item_rv_menu);
            label = itemView.findViewById(R.id.tv_item_rv_menu);
            tipIcon = itemView.findViewById(R.id.iv_item_rv_menu_tip);
        }
    }

    /**
     * Has no fields, and onBindViewHolder sets only its position tag.
     */
    public static class MenuDividerViewHolder extends RecyclerView.ViewHolder {

        public MenuDividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the type and bind methods are never called on it.
        return menus == null? 0:menus.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own type is the view type: 1 gives an item row, and any other value gives a
        // divider in onCreateViewHolder.
        return menus.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RvMenu data;
        if (position>=menus.size()) { data = null; } else {data = menus.get(position);}
        // The tag holds the position for the click listener to read.
        holder.itemView.setTag(position);

        if (holder instanceof MenuItemViewHolder) {
            ((MenuItemViewHolder)holder).icon.setImageResource(data.getIconRes());
            ((MenuItemViewHolder)holder).label.setText(data.getTitle());
            // INVISIBLE hides the tip marker but keeps its space in the layout, unlike GONE.
            if (data.getTip()) {
                ((MenuItemViewHolder)holder).tipIcon.setVisibility(View.VISIBLE);
            } else {
                ((MenuItemViewHolder)holder).tipIcon.setVisibility(View.INVISIBLE);
            }
            // The whole row is clickable; the position comes from the tag at click time and is
            // parsed back from its string form.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int p = Integer.parseInt(String.valueOf(holder.itemView.getTag()));
                        listener.onSelect(p);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        // Only type 1 gets the item layout; all other types get the divider layout.
        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_rv_menu, parent, false);
            viewHolder = new MenuItemViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_rv_divider, parent, false);
            viewHolder = new MenuDividerViewHolder(view);
        }

        return viewHolder;
    }
}

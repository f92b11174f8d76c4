/*
 * Shows a read-only list of VipPermission entries in a RecyclerView, one TextView per row labelled
 * with the entry's id and description. There are no click handlers, and the list is only read.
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
import com.taltetro.angui.model.net.VipPermission;

import java.util.ArrayList;

public class VipPermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    LayoutInflater inflater;
    ArrayList<VipPermission> permissions;

    private static class VipPermissionViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public VipPermissionViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_item_rv_vip_permission);
        }
    }

    /**
     * The list is kept by reference, so the caller's later changes show after the adapter is
     * notified.
     */
    public VipPermissionAdapter(Context context, ArrayList<VipPermission> permissions) {
        inflater = LayoutInflater.from(context);
        this.permissions = permissions;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (permissions == null) ? 0 : permissions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VipPermission p = permissions.get(position);
        VipPermissionViewHolder viewHolder = (VipPermissionViewHolder)holder;
        // Example: id 3 and description "X" give the label "3.X".
        viewHolder.label.setText(p.getId()+"."+p.getDescription());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rv_vip_permission, parent, false);
        RecyclerView.ViewHolder viewHolder = new VipPermissionViewHolder(view);
        return viewHolder;
    }
}

/*
 * Grid adapter that shows each Category's name in a navigator cell. It reuses the cell view when
 * one is offered and takes its inflater and data list from the base class.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetro.angui.R;
import com.taltetro.angui.model.tiku.Category;
import com.taltetro.mystudiolib.mybases.BaseListAdapter;

import java.util.List;

public class NavigatorAdapter extends BaseListAdapter {

    public NavigatorAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when no recycled view is given.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gv_navigator, null);
        }

        TextView name = (TextView) convertView.findViewById(R.id.tv_nvgv_main);

        // The cast assumes every element of dataList is a Category.
        name.setText(((Category) dataList.get(position)).getName());

        return convertView;
    }
}

/*
 * ListView adapter over Category objects that uses the base class's inflater and dataList. It
 * shows each name wrapped in arrow markers, reusing the row view when one is offered.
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

public class CategoryAdapter extends BaseListAdapter {

    public CategoryAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation happens only when there is no recycled view. The lookup and text set below
            // run in both cases.
            convertView = inflater.inflate(R.layout.item_lv_csel, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_item_lv_csel_name);
        // The cast assumes every element of dataList is a Category.
        name.setText(">->-> " + ((Category) dataList.get(position)).getName() + " <-<-<");
        return convertView;
    }
}

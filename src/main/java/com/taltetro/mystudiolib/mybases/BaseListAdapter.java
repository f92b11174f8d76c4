/*
 * Abstract list adapter that answers count, item and id queries from a raw List. Subclasses supply
 * getView using the shared inflater and context.
 */
package com.taltetro.mystudiolib.mybases;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected Context context;
    protected List dataList;

    public BaseListAdapter(Context context, List list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        dataList = list;
    }

    /**
     * Replacing the list does not redraw the view by itself; callers still need
     * notifyDataSetChanged.
     */
    public void setDataList(final List list) {
        this.dataList = list;
    }



    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter may be built with null and filled later.
        if (dataList == null) {
            return 0;
        } else {
            return dataList.size();
        }
    }

    @Override
    public Object getItem(int i) {
        if (dataList == null) {
            return null;
        } else {
            return dataList.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return i;
    }

}

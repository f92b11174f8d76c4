/*
 * Lists MyDocument entries through BaseListAdapter. Each getView call inflates a fresh
 * item_lv_documents row and writes the entry's getDescripe text into its name TextView.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetro.angui.R;
import com.taltetro.angui.model.net.MyDocument;
import com.taltetro.mystudiolib.mybases.BaseListAdapter;

import java.util.List;

public class DocumentAdapter extends BaseListAdapter {

    public DocumentAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_lv_documents, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_item_lv_doc_name);
        // The list must hold MyDocument objects, or this cast throws ClassCastException.
        MyDocument document = (MyDocument) getItem(position);
        tvContent.setText(document.getDescripe());
        return view;
    }
}

/*
 * Shows article channels in a list, one inflated text row per channel name. Positions double as
 * item ids, and a null channel list gives zero rows.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.angui.R;
import com.taltetro.angui.model.net.ArticleChannel;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {

    List<ArticleChannel> channels;
    LayoutInflater inflater;

    public ChannelListAdapter(Context context, List<ArticleChannel> channels) {
        inflater = LayoutInflater.from(context);
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and the passed convertView is replaced, so each
        // row is built from scratch.
        convertView = inflater.inflate(R.layout.item_lv_channel, null);
        ArticleChannel channel = channels.get(position);

        TextView nameText = (TextView)convertView.findViewById(R.id.tv_item_lv_channel);
        nameText.setText(channel.getName());
        return convertView;
    }
}

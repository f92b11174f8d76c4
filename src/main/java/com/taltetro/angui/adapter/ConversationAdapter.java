/*
 * Binds a conversation's messages to a list of chat bubbles, choosing an incoming or outgoing
 * layout for each message. A message counts as incoming when its convid equals its fuid.
 * getItemViewType and getView apply the same test, so a recycled view always has the layout for
 * its direction. Avatars and picture messages are filled from DiskCache.getCachedBitmap; a null
 * result leaves the avatar unchanged and clears the picture.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Bookmsg;
import com.taltetro.angui.model.net.Conversation;
import com.taltetro.mystudiolib.httputils.DiskCache;

import java.util.LinkedList;

public class ConversationAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_IN = 0;
    private static final int VIEW_TYPE_OUT = 1;

    Conversation conversation;
    LinkedList<Bookmsg> messages;

    Context context;
    LayoutInflater inflater;


    public ConversationAdapter(Context context, Conversation conversation) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.conversation = conversation;
        // getCount calls size on this list, so the conversation must supply a non-null list.
        this.messages = conversation.getmMsgList();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Bookmsg msg = messages.get(position);
        // Each message needs a non-null convid, because equals is called on it.
        if(msg.getConvid().equals(msg.getFuid())){
            return VIEW_TYPE_IN;
        }
        return VIEW_TYPE_OUT;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching VIEW_TYPE_IN and VIEW_TYPE_OUT, so the list only hands back a
        // convertView that was inflated for the same direction.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;

        Bookmsg msg = messages.get(position);

        // A recycled view carries its holder in the tag set below, so its views are found once per
        // inflation rather than on every bind.
        if(convertView != null){
            holder = (ChatViewHolder) convertView.getTag();
        }else {
            if(msg.getConvid().equals(msg.getFuid())){
                holder = new ChatViewHolder();
                convertView = inflater.inflate(R.layout.item_lv_chatin, null);
                holder.avatar = (ImageView)convertView.findViewById(R.id.iv_item_lv_chatin);
                holder.content = (TextView)convertView.findViewById(R.id.tv_item_lv_chatin);
                holder.picture = (ImageView)convertView.findViewById(R.id.iv_item_chatin_pic);
                holder.time = (TextView)convertView.findViewById(R.id.tv_item_lv_chatin_time);
            }else {
                holder = new ChatViewHolder();
                convertView = inflater.inflate(R.layout.item_lv_chatout, null);
                holder.avatar = (ImageView)convertView.findViewById(R.id.iv_item_lv_chatout);
                holder.content = (TextView)convertView.findViewById(R.id.tv_item_lv_chatout);
                holder.picture = (ImageView)convertView.findViewById(R.id.iv_item_chatout_pic);
                holder.time = (TextView)convertView.findViewById(R.id.tv_item_lv_chatout_time);
            }

            convertView.setTag(holder);
        }


        String url = msg.getFuportrait();
        // A null or empty portrait key skips the cache lookup.
        if(url != null && !url.equals("")){
            Bitmap b = DiskCache.getCachedBitmap(url);
            if(b!=null){
                holder.avatar.setImageBitmap(b);
            }
        }

        // A contype that fails to parse leaves 0, so a null or non-numeric value shows the message
        // as text. Values other than 0, 1 and 2 change neither view's visibility.
        int contype = 0;
        try {
            contype = Integer.parseInt(msg.getContype());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0: text, 1 and 2: picture content
        switch (contype){
            case 0:
                holder.content.setVisibility(View.VISIBLE);
                holder.picture.setVisibility(View.GONE);
                holder.content.setText(msg.getContent());
                break;
            case 1:
            case 2:
                holder.content.setVisibility(View.GONE);
                holder.picture.setVisibility(View.VISIBLE);
                // For picture messages the content field holds the image key; on a cache miss the
                // picture is cleared.
                Bitmap b = DiskCache.getCachedBitmap(msg.getContent());
                if(b!=null){
                    holder.picture.setImageBitmap(b);
                }else {
                    holder.picture.setImageDrawable(null);
                }
                break;
        }


        holder.time.setText(msg.getDate());

        return convertView;
    }

    /**
     * Holds the four views shared by both chat layouts and is stored as the row's tag.
     */
    public class ChatViewHolder {
        public ImageView avatar; //头像
        public TextView content;
        public ImageView picture;
        public TextView time;
    }
}

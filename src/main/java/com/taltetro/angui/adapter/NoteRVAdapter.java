/*
 * Shows Note entries in a RecyclerView. When a user is logged in, the constructor moves that
 * user's first note to the front of the caller's own list. Item rows show "我的" instead of the user
 * name for the user's own note, along with a liked or unliked thumb icon based on isThumbed, the
 * content, and the thumb count. Clicking the icon reports the row position with action 1 to the
 * IntPairListener. Unlike the other list adapters, no footer follows the items: the row count
 * equals the list size, and the footer layout appears only as the single row of an empty list.
 * Item rows use view type 1 and that footer uses type 2.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.Note;
import com.taltetro.mystudiolib.httpbase.UserSession;

import java.util.List;

public class NoteRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    Context context;
    LayoutInflater inflater;
    List<Note> notes;
    IntPairListener listener;
    /**
     * Used to look up the current user, both for the reorder and for labeling the user's own note.
     */
    AnguiApp app;

    private class NoteItemHolder extends RecyclerView.ViewHolder {
        ImageView thumbIcon;
        TextView nameView;
        TextView contentView;
        TextView thumbCountView;
        public NoteItemHolder (View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.tv_item_lvn_name);
            contentView = (TextView) v.findViewById(R.id.tv_item_lvn_content);
            thumbCountView = (TextView) v.findViewById(R.id.tv_item_lvn_thumb_number);
            thumbIcon = (ImageView) v.findViewById(R.id.iv_item_lvn_del);
        }
    }
    private class NoteLoadMoreHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public NoteLoadMoreHolder (View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.tv_item_rv_more);
        }
    }

    public NoteRVAdapter (Context context, List<Note> notes, IntPairListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.notes = notes;
        this.listener = listener;
        app = (AnguiApp) context.getApplicationContext();   // 获取应用实例
        // The reorder runs once, here, on the caller's list itself, so the positions the listener
        // later receives refer to that reordered list. Notes added afterwards are not reordered.
        moveOwnNoteToTop();
    }

    // 将自己的评论置顶
    private void moveOwnNoteToTop () {
        // 如果未登录，不执行该操作
        if (!UserSession.isLoggedIn()) {
            // Without a logged-in user there is no own note to look for.
            return;
        }
        // 查找自己的项，有则提前
        int len = notes.size();
        // n is the index of the match, note is the matched entry, and flag records whether a match
        // was found.
        int n = -1;
        Note note = null;
        Boolean flag = false;
        // Reached only when logged in. This assumes app.getCurrentUser() is then non-null.
        String uid = app.getCurrentUser().getId();
        // The scan stops at the first match, so only one note moves even if the user has several.
        // For example, [a, b, mine, c] becomes [mine, a, b, c].
        for (int i = 0; i < len; i++) {
            Note n1 = notes.get(i);
            // Each note's uid must be non-null, because equals is called on it.
            if (n1.getUid().equals(uid)) {
                flag = true;
                n = i;
                note = n1;
                break;
            }
        }
        if (flag) {
            // 移除并且置顶
            if (n != 0) {
                notes.remove(n);
                notes.add(0, note);
            }
        }
    }

    @Override
    public int getItemCount () {
        // An empty list still gets one row, which getItemViewType turns into the footer.
        if (notes.size() == 0) {
            return 1;
        } else {
            return notes != null ? notes.size() : 1;
        }
    }

    @Override
    public int getItemViewType (int position) {
        if (notes == null) {
            return  2;
        } else {
            // The position equals the size only for an empty list, at position 0. For a non-empty
            // list the row count equals the size, so no position reaches it.
            if (notes.size() == position) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Stores the bound position for the click handler to read back.
        holder.itemView.setTag(position);
        if (holder instanceof NoteItemHolder) {
            // Safe to index because item rows exist only at positions below the list size.
            Note note = notes.get(position);
            String uid = app.getCurrentUser() == null ? null : app.getCurrentUser().getId();   // 未登陆时该值为空
            // uid is null when no user is logged in, so no note is labeled as the user's own.
            if (uid != null && note.getUid().equals(uid)) {
                ((NoteItemHolder) holder).nameView.setText("我的");
            } else {
                ((NoteItemHolder) holder).nameView.setText(note.getUname());
            }
            // isThumbed decides whether the liked or the unliked icon is shown.
            if (note.isThumbed()) {
                ((NoteItemHolder) holder).thumbIcon.setImageResource(R.drawable.icon_like);
            } else {
                ((NoteItemHolder) holder).thumbIcon.setImageResource(R.drawable.icon_like_nor);
            }
            ((NoteItemHolder) holder).contentView.setText(note.getContent());
            ((NoteItemHolder) holder).thumbCountView.setText(  // thumnum 为空时显示 0
                    note.getThumbnum() == null ? "0" : note.getThumbnum());

            // 设置点赞监听器
            ((NoteItemHolder) holder).thumbIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position from the tag at click time, so the handler reports the
                    // row's latest bind.
                    int pos = Integer.parseInt(String.valueOf(holder.itemView.getTag()));
                    if (listener != null) {
                        listener.onValuesChanged(pos, 1);
                    }
                }
            });
        } else {
            ((NoteLoadMoreHolder) holder).textView.setText("没有更多数据");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 inflates the note layout. Type 2 gets the footer layout, which is used only when
        // the list is empty.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.item_lv_note, parent, false);
            holder = new NoteItemHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_rv_more, parent, false);
            holder = new NoteLoadMoreHolder(v);
        }
        return holder;
    }


}

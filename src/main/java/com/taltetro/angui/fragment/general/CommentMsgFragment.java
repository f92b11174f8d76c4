/*
 * Shows the unread comments from the CommentMessageManager singleton, newest first, under a
 * toolbar titled 评论, reusing the fragment_check layout and its ids. A "comment_msg" EventBus event
 * posts message 241 to the fragment handler, which refills the list. Tapping an item marks that
 * comment read and opens CommentActivity with it. The item stays listed until the next refresh.
 */
package com.taltetro.angui.fragment.general;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.CommentAdapter;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.message.CommentMessageManager;
import com.taltetro.angui.model.net.Comment;
import com.taltetro.angui.ui.CommentActivity;
import com.taltetro.mystudiolib.httpbase.BaseFragment;
import com.taltetro.mystudiolib.httpbase.BaseFragmentHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentMsgFragment extends BaseFragment {
    CommentMessageManager commentStore;
    RefreshListener messageListener;
    View rootView;
    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CommentAdapter adapter;
    SelectListener itemClickListener;
    private Comment selectedComment;

    /**
     * Shared with the adapter, so refreshList keeps this instance and only clears and refills it.
     */
    List<Comment> comments = new ArrayList<>();

    /**
     * Marks the comment read before CommentActivity starts, and the displayed list is not changed
     * here.
     */
    private void openComment(Comment comment) {
        commentStore.markRead(comment);

        Bundle b = new Bundle();
        b.putSerializable("comment", comment);
        startActivityWithBundle(CommentActivity.class, b);
    }

    private void refreshList() {
        List<Comment> unread = commentStore.getUnread();
        comments.clear();
        if (unread != null && unread.size() > 0) {
            // For unread [a, b, c] the page shows c, b, a.
            Collections.reverse(unread);
            comments.addAll(unread);
        }
        // Null on the first call from setupList, which fills the list before the adapter is built.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void setupList() {

        commentStore = CommentMessageManager.getInstance();

        // The listener is kept in messageListener so onDestroy can remove this same instance.
        EventBus.addListener("comment_msg",
                messageListener = new RefreshListener());
        refreshList();

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        itemClickListener = new SelectListener() {
            @Override
            public void onSelect(int position) {
                selectedComment = comments.get(position);
                openComment(selectedComment);
            }
        };

        adapter = new CommentAdapter(getContext(), comments, itemClickListener);
        recyclerView.setAdapter(adapter);

    }

    private void setupNavigation() {
        // 返回键
        toolbar
                .setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
    }

    private void bindViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.tb_fg_check);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_fg_check);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("评论");

    }


    private class RefreshListener implements EventBus.Listener {
        @Override
        public void call(Object data) {
            // The bus callback only posts 241, and the refresh itself runs in MessageHandler.
            getHandler().sendEmptyMessage(241);
        }
    }

    // 唯一处理器
    private class MessageHandler extends BaseFragmentHandler {

        public MessageHandler(BaseFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 241:
                    refreshList();
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    protected BaseFragmentHandler createHandler() {
        return new MessageHandler(this);
    }


    @Override
    public void onTaskComplete(int netWorkId, HttpResponse response) {
        // No request is sent from this page; results only go to the base class.
        super.onTaskComplete(netWorkId, response);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the earlier view unchanged so the list and the bus listener are not set up twice
        // while rootView is held.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_check, null);

        bindViews();
        setupList();
        setupNavigation();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener before dropping it, and the list gets a fresh empty instance.
        EventBus.removeListener("comment_msg", messageListener);

        comments = new ArrayList<>();
        commentStore = null;
        messageListener = null;
        rootView = null;
        toolbar = null;
        recyclerView = null;
        layoutManager = null;

        adapter = null;
        itemClickListener = null;
        selectedComment = null;

    }
}

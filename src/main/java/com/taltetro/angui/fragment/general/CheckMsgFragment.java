/*
 * Lists the unread review messages held by the CheckMessageManager singleton, newest first, under
 * a toolbar titled 审核. A "check_msg" EventBus event posts message 241 to the fragment handler,
 * which refills the list. Tapping an item either marks it read and drops it, or for type 9
 * requests the article, which is opened when onTaskComplete receives the reply. The tapped item is
 * kept in selectedDetail, and both paths mark it read from there.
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
import com.taltetro.angui.adapter.CheckAdapter;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.message.CheckMessageManager;
import com.taltetro.angui.model.net.Article;
import com.taltetro.angui.model.net.CheckDetail;
import com.taltetro.angui.ui.ArticleActivity;
import com.taltetro.angui.ui.ArticleActivity4Url;
import com.taltetro.mystudiolib.httpbase.BaseFragment;
import com.taltetro.mystudiolib.httpbase.BaseFragmentHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CheckMsgFragment extends BaseFragment {
    CheckMessageManager checkStore;
    RefreshListener messageListener;
    View rootView;
    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CheckAdapter adapter;
    SelectListener itemClickListener;
    /**
     * Set by the item listener before onDetailClick runs. markRead in onDetailClick and
     * openArticle reads this field, so the reply to the article request marks whichever item was
     * tapped last.
     */
    private CheckDetail selectedDetail;

    /**
     * Same list instance the adapter was given, so refreshList clears and refills it instead of
     * assigning a new list.
     */
    List<CheckDetail> details = new ArrayList<>();


    /**
     * Marks the item read before leaving. An article of type 3 opens in ArticleActivity4Url and
     * any other type in ArticleActivity, with the article passed as a serializable extra.
     */
    private void openArticle(Article article) {
        checkStore.markRead(selectedDetail);

        Bundle b = new Bundle();
        b.putSerializable("article", article);
        if (article.getType() == 3)
            startActivityWithBundle(ArticleActivity4Url.class, b);
        else
            startActivityWithBundle(ArticleActivity.class, b);
    }


    /**
     * 类型为9时先从服务器获取文章，其余消息直接标记已读并移出列表
     */
    private void onDetailClick(CheckDetail detail) {

        // Type 9 items stay in the list until the article is fetched; 1055 tags the request so
        // onTaskComplete can match its reply.
        if (detail.getType() == 9) {
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("aid", detail.getObjectId());
            param.put("uid", UserSession.userId);

            startTaskWithParams(1055, "article/getArticleById4User",
                    param);

        } else {
            // Non-article items are finished once read, so they leave the displayed list at once
            // without reloading from the store.
            checkStore.markRead(selectedDetail);
            details.remove(detail);
            adapter.notifyDataSetChanged();
        }
    }



    private void refreshList() {
        List<CheckDetail> unread = checkStore.getUnread();
        details.clear();
        if (unread != null && unread.size() > 0) {
            // Reversal puts the last unread item first, so for unread [a, b, c] the page shows c,
            // b, a.
            Collections.reverse(unread);
            details.addAll(unread);
        }
        // The adapter is still null during the first call from setupList, which fills the list
        // before the adapter is built.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void setupList() {

        checkStore = CheckMessageManager.getInstance();

        // The listener is kept in a field so onDestroy can unregister the same instance.
        EventBus.addListener("check_msg",
                messageListener = new RefreshListener());
        refreshList();

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        itemClickListener = new SelectListener() {
            @Override
            public void onSelect(int position) {
                selectedDetail = details.get(position);
                onDetailClick(selectedDetail);
            }
        };

        adapter = new CheckAdapter(getContext(), details, itemClickListener);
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
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("审核");

    }


    private class RefreshListener implements EventBus.Listener {
        @Override
        public void call(Object data) {
            // The bus callback does not touch the list itself. It posts 241 so that MessageHandler
            // performs the refresh.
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
            // 241 is the only code handled here, and other codes reach only the base handler.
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
        super.onTaskComplete(netWorkId, response);
        if (netWorkId == 1055) {
            // A response code other than 0 shows an error toast and opens nothing.
            int code = Integer.parseInt(response.getCode());
            if (code != 0) {
                showToast("获取信息出错，请重试");
                return;
            }

            try {
                // A null article opens nothing, and any exception while reading or opening it
                // shows the same toast as a bad code.
                Article article = response.getObject(Article.class);
                if (article != null) {
                    article.pic2List();
                    openArticle(article);
                }

            } catch (Exception e1) {
                showToast("获取信息出错，请重试");
                e1.printStackTrace();
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view kept from an earlier call is returned unchanged, so the list and the bus listener
        // are set up only once while rootView is held.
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
        // Removes the same listener instance that setupList registered, and the list is then
        // replaced with an empty one.
        EventBus.removeListener("check_msg", messageListener);

        details = new ArrayList<>();
        checkStore = null;
        messageListener = null;
        rootView = null;
        toolbar = null;
        recyclerView = null;
        layoutManager = null;

        adapter = null;
        itemClickListener = null;
        selectedDetail = null;

    }
}

/*
 * Shows a paged list of articles for one category in a pull-to-refresh RecyclerView and opens an
 * article when its row is tapped. onCreateView builds the views once, then setupViews asks for
 * page 1 and setupListeners asks for the page after pagesArticle's current page when the user
 * pulls down or scrolls to the end. Replies come back through onTaskComplete, where request 1041
 * stores the new page in pagesArticle and passes its data to showArticles. Request 1042 carries an
 * article detail whose content is opened as a URI. The flags noMoreData, firstLoad and refreshing
 * are shared by the listeners and the reply handler, and onDestroy puts them back to their
 * starting values.
 */
package com.taltetro.angui.fragment.general;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppLog;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.ArticleListAdapter;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.Article;
import com.taltetro.angui.model.net.ArticleDetail;
import com.taltetro.angui.model.net.PagesArticle;
import com.taltetro.angui.ui.ArticleActivity;
import com.taltetro.mystudiolib.httpbase.BaseFragment;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleListFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;

    View rootView;

    ArticleListAdapter adapter;
    SelectListener itemClickListener;
    LinearLayoutManager layoutManager;

    PagesArticle pagesArticle;
    List<Article> articles;

    /**
     * Set to true before each scroll or pull request, but nothing in this class reads it.
     */
    boolean loadingMore;
    /**
     * Once true, pulls and scroll-to-end no longer request pages, and the adapter is told to show
     * its end state.
     */
    boolean noMoreData = false;
    /**
     * Stays true until showArticles has created the layout manager and adapter; after that, calls
     * only update the existing adapter.
     */
    boolean firstLoad = true;
    /**
     * Set by a pull so that the next reply replaces the list instead of appending to it and stops
     * the spinner.
     */
    boolean refreshing = false;
    /**
     * Kept in the arguments as well as this field, so a fragment that the framework recreates with
     * the no-arg constructor gets the category back in onCreateView.
     */
    private int categoryId;

    /**
     * For the framework when it restores the fragment; the category comes back with the arguments.
     */
    public ArticleListFragment() {
    }

    /**
     * Stores the id under "categoryId", the key that onCreateView reads back.
     */
    public ArticleListFragment(int categoryId) {
        this.categoryId = categoryId;
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        setArguments(args);
    }

    /**
     * A null list adds nothing, but the adapter is still created or updated. On the first call the
     * adapter gets the same articles object, so later adds become visible through refresh().
     */
    private void showArticles(List<Article> articleList) {
        if (articles == null)
            articles = new ArrayList<>();
        if (articleList != null) {
            if (refreshing) {
                articles.clear();
                for (Article a : articleList) {
                    a.pic2List();
                    // The list is cleared first so only this page remains, in the response's order.
                    articles.add(a);
                }
            } else {
                for (Article a : articleList) {
                    a.pic2List();
                    articles.add(a);
                }
            }
        }
        // Cleared after every reply, so only the reply that follows a pull replaces the list.
        refreshing = false;
        if (firstLoad) {
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ArticleListAdapter(getContext(), articles, itemClickListener);
            recyclerView.setAdapter(adapter);
            firstLoad = false;
        } else {
            // When there is no more data the adapter gets setNoMoreData(true) instead of
            // refresh(). For example, a reply with code -1 calls showArticles(null) and ends up
            // here.
            if (noMoreData) {
                adapter.setNoMoreData(true);
            } else {
                adapter.refresh();
            }
        }
    }

    /**
     * pageNum is lastPage + 1. So loadPage(0) asks for page 1, and a current page of 3 asks for
     * page 4.
     */
    private void loadPage(int lastPage) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(categoryId));
        params.put("pageNum", String.valueOf((lastPage + 1)));
        // The request code 1041 routes the reply to the first case of onTaskComplete.
        startTaskWithParams(1041, "article/article4user", params);
    }

    /**
     * Must run after refreshLayout and recyclerView are assigned. The 24 dp spinner offset is
     * converted to pixels for the current screen density.
     */
    private void setupViews() {
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        //设置下拉进度条颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        //设置下拉进度条的开始和结束位置
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        itemClickListener = new SelectListener() {
            @Override
            public void onSelect(int position) {
                // A position equal to the list size, one past the last article, is ignored.
                if (articles == null || position == articles.size())
                    return;

                Article a = articles.get(position);
                int type = a.getType();
                Bundle bundle = new Bundle();
                bundle.putSerializable("article", a);
                // Type 3 articles first fetch their detail through request 1042, which later opens
                // a link. Other types open ArticleActivity with the article under "article".
                if (type == 3) {
                    loadArticleDetail(a);
                } else {
                    startActivityWithBundle(ArticleActivity.class, bundle);
                }
            }
        };
        loadPage(0);
    }

    private void setupListeners() {
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before the first page has come, a pull only stops the spinner.
                if (!noMoreData && pagesArticle != null) {
                    // For example, with current page 5 of 5 no request is sent: the end state is
                    // set and the spinner stops at once.
                    if (pagesArticle.getCurrentPage() >= pagesArticle.getTotalPage()) {
                        noMoreData = true;
                        adapter.setNoMoreData(true);
                        refreshLayout.setRefreshing(false);
                    } else {
                        // A pull asks for the page after the current one, not page 1. Because
                        // refreshing is set, that page's articles replace the whole list.
                        refreshing = true;
                        loadingMore = true;
                        loadPage(pagesArticle.getCurrentPage());
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        };
        scrollListener = new RecyclerView.OnScrollListener() {
            // Updated on every scroll step and read when scrolling comes to rest.
            int lastVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the last visible position equal to
                // articles.size(), the row after the last article. It reads pagesArticle, which
                // the first 1041 reply sets.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == articles.size()) {
                    if (!noMoreData) {
                        if (pagesArticle.getCurrentPage() >= pagesArticle.getTotalPage()) {
                            noMoreData = true;
                            adapter.setNoMoreData(true);
                        } else {
                            loadingMore = true;
                            loadPage(pagesArticle.getCurrentPage());
                        }
                    }
                }
            }
        };

        refreshLayout.setOnRefreshListener(refreshListener);

        recyclerView.addOnScrollListener(scrollListener);
    }


    /**
     * The detail's content is parsed as a URI and handed to the system with ACTION_VIEW, so the
     * system picks the app that opens it.
     */
    private void openArticleLink(ArticleDetail articleDetail) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(articleDetail.getContent()));
        this.startActivity(intent);
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        switch (requestCode) {
            case 1041: {
                // The response code is parsed with Integer.parseInt, which throws
                // NumberFormatException if the code is not numeric.
                AppLog.debug("message code:" + Integer.parseInt(response.getCode()));
                // The spinner is stopped before the code is checked, so it stops whatever the
                // outcome.
                if (refreshing) {
                    refreshLayout.setRefreshing(false);
                }
                if (Integer.parseInt(response.getCode()) == -1) {  //没有更多数据了
                    noMoreData = true;
                    showArticles(null);
                } else {
                    try {
                        // A null page or a parsing exception is treated the same as code -1: no
                        // more pages are requested.
                        PagesArticle pa = response.getObject(PagesArticle.class);
                        if (pa != null) {
                            pagesArticle = pa;
                            showArticles(pagesArticle.getData());
                        } else {
                            noMoreData = true;
                            showArticles(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        noMoreData = true;
                        showArticles(null);
                    }
                }
                break;
            }
            case 1042: {
                // Any code other than 0 shows the failure toast and opens nothing.
                if (Integer.parseInt(response.getCode()) != 0) {
                    showToast("获取信息失败");
                    return;
                }
                try {
                    ArticleDetail articleDetail = response.getObject(ArticleDetail.class);
                    if (articleDetail != null) {
                        openArticleLink(articleDetail);
                    } else {
                        showToast("获取信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("获取信息失败");
                }
                break;
            }
        }
    }

    /**
     * Sends the article's id and uid; the reply arrives in onTaskComplete under 1042.
     */
    protected void loadArticleDetail(Article article) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(article.getId()));
        params.put("uid", String.valueOf(article.getUid()));
        startTaskWithParams(1042, "article/getArticleDetail", params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("in articleList fragment on create view");
        // rootView is cached. If the view is created again for the same instance, the inflated
        // tree, the listeners and the loaded list are reused and no new first-page request is
        // sent.
        if (rootView == null) {
            categoryId = getArguments().getInt("categoryId");
            rootView = inflater.inflate(R.layout.fragment_article_list, null);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_fg_article_list);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sr_fg_article_list);
            setupViews();
            setupListeners();
        }
        return rootView;
    }

    /**
     * Detaches both listeners before dropping the views. It clears the data and resets noMoreData,
     * firstLoad and refreshing to their initial values.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("in articleList fragment on destroy");
        recyclerView.removeOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(null);
        scrollListener = null;
        rootView = null;
        itemClickListener = null;
        recyclerView = null;
        refreshLayout = null;
        pagesArticle = null;
        articles = null;

        noMoreData = false;
        firstLoad = true;
        refreshing = false;
        layoutManager = null;
        adapter = null;
    }
}

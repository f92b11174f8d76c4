/*
 * Searches articles by the text submitted in the toolbar SearchView and shows the matches in a
 * paged vertical list. A submitted query resets the list and paging state, then requests page one.
 * Each page arrives in onTaskComplete as task 1060, is appended to articles, and creates or
 * refreshes the adapter. Scrolling to the row after the last match fetches the next page for the
 * same searchText. Tapping a result opens ArticleActivity or, for type 3, fetches the detail as
 * task 1042 and opens its content as a URI.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.ArticleListAdapter;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.Article;
import com.taltetro.angui.model.net.ArticleDetail;
import com.taltetro.angui.model.net.PagesArticle;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleList4Search extends BaseUi{
    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArticleListAdapter adapter;
    SelectListener itemClickListener;
    RecyclerView.OnScrollListener scrollListener;

    List<Article> articles;
    PagesArticle pages;

    /**
     * noMore ends paging for the current query, loading marks a page request awaiting its
     * response, and firstLoad makes setupAdapter build the adapter only once. The submit handler
     * resets noMore for each new query.
     */
    boolean noMore  = false;
    boolean loading = false;
    boolean firstLoad = true;
    /**
     * Holds the last submitted query; the scroll listener reuses it for later pages and does
     * nothing while it is null.
     */
    String searchText;

    public ArticleList4Search(){
        articles= new ArrayList<>();
    }

    /**
     * Sends searchText with a one-based pageNum of i+1, so loadPage(0, text) asks for page 1. Once
     * the index reaches pages.getTotalPage(), paging stops and the adapter is marked as out of
     * data. On the first query adapter may still be null, but the end branch is skipped then
     * because the submit handler has just reset noMore to false and pages to null.
     */
    private void loadPage(int i,String searchText) {
        if(loading){
            showToast("正在加载，请稍后");
            return;
        }
        loading = true;
        if(noMore||pages!=null&&i>=pages.getTotalPage()){
            noMore = true;
            loading = false;
            adapter.setNoMoreData(true);
            return;
        }
        HashMap map = new HashMap();
        map.put("searchText",searchText);
        map.put("pageNum",i+1);
        startTaskWithParams(1060,"article/getArticle4UserBySearch",map);
    }

    private void setupScrollListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scrollListener = new RecyclerView.OnScrollListener() {

            int lastVisible;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                    int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                // Fires only when scrolling stops with the row after the last result visible. The
                // pages check is needed because getCurrentPage is read from it. Passing the
                // current page as the index asks for the next page, for example pageNum 3 after
                // page 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisible == articles.size()
                        && !noMore && searchText!=null &&pages!=null) {
                    loadPage(pages.getCurrentPage(),searchText);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView,
                    int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisible = layoutManager.findLastVisibleItemPosition();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void initViews() {
        recyclerView = (RecyclerView)findViewById(R.id.rv_activity_article_list);
        toolbar = (Toolbar)findViewById(R.id.toolbar_activity_article_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("查找");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Opens the detail's content as a URI with ACTION_VIEW. If no app handles it, the exception
     * from startActivity is caught in the 1042 branch and shown as the failure toast.
     */
    private void openContentUrl(ArticleDetail article) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse(article.getContent());
        intent.setData(contentUrl);
        startActivity(intent);
    }

    /**
     * The first page response builds the listener, layout manager and adapter. Each later
     * response, including those for a new query, only notifies the adapter.
     */
    private void setupAdapter() {
        if(firstLoad){
            firstLoad = false;
            itemClickListener = new SelectListener() {
                @Override
                public void onSelect(int position) {
                    // Skips a null list after onDestroy and the row after the last result, which
                    // holds no article.
                    if(articles==null||position==articles.size()) return;
                    Article article = articles.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("article",article);
                    if(article.getType()==3) {
                        loadArticleDetail(article);
                    }else {
                        startActivityWithBundle(ArticleActivity.class, bundle);
                    }
                }
            };
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            adapter = new ArticleListAdapter(this,articles,itemClickListener);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTaskComplete(int code, HttpResponse httpResponse) {
        super.onTaskComplete(code, httpResponse);

        switch (code){
            case 1042:
                if(Integer.parseInt(httpResponse.getCode())!=0){
                    showToast("获取信息失败");
                    return;
                }
                try {
                    ArticleDetail detail = httpResponse.getObject(ArticleDetail.class);
                    if(detail==null){
                        showToast("获取信息失败");
                        return;
                    }
                    openContentUrl(detail);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("获取信息失败");
                }
                break;
            case 1060:
                loading = false;
                // A non-zero code ends paging for this query and skips setupAdapter. A null body
                // or a parsing error also ends paging, but the adapter is still set up or
                // refreshed.
                if(Integer.parseInt(httpResponse.getCode())!=0){
                    showToast(httpResponse.getMessage());
                    noMore = true;
                    return;
                }
                try {
                    PagesArticle pgs = httpResponse.getObject(PagesArticle.class);
                    if(pgs==null){
                        noMore = true;
                    }else {
                        pages = pgs;
                        List<Article> articleList = pgs.getData();
                        for (Article article: articleList) {
                            article.pic2List();
                        }
                        articles.addAll(articleList);
                    }
                } catch (Exception e) {
                    noMore = true;
                    e.printStackTrace();
                }
                setupAdapter();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        AnguiApp application = (AnguiApp)getApplication();
        initViews();
        initSearch();
        setupScrollListener();
    }

    private void initSearch() {
    }

    /**
     * Inflates the menu holding the search action and configures its SearchView; returning true
     * shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser, menu);
        MenuItem menuItem = menu.findItem(R.id.action_browser_search);
        SearchView searchV = null;
        if (menuItem != null) {
            searchV = (SearchView) menuItem.getActionView();
        }

        searchV.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Set by any edit and cleared when a query runs, so submitting the same text again
            // without editing does nothing.
            private boolean queryChanged;

            @Override
            public boolean onQueryTextChange(String newText) {
                queryChanged = true;
                AppLog.debug("query text changed");
                // Returning false leaves the change to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // A changed query is refused while a page is loading, but queryChanged stays set,
                // so submitting again after the load finishes runs the query.
                if (queryChanged && loading){
                    showToast("正在加载，请稍后");
                    return false;
                }
                if (queryChanged){
                    queryChanged = false;
                    searchText = query;
                    // Clearing the list and resetting noMore and pages keeps the old query's
                    // results and total page count out of the new search.
                    articles.clear();
                    if(adapter!=null) adapter.notifyDataSetChanged();
                    noMore = false;
                    pages = null;
                    // No page request is in flight here, so this call is not refused by the
                    // loading guard.
                    loadPage(0,query);
                }
                // Returning false lets the SearchView carry out its default submit action.
                return false;
            }
        });
        searchV.setSubmitButtonEnabled(true);
        searchV.setQueryHint("查找");
        // The view stays an icon until the user expands it.
        searchV.setIconifiedByDefault(true);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView.removeOnScrollListener(scrollListener );
        pages = null;
        scrollListener = null;
        recyclerView = null;
        toolbar = null;
        articles = null;
        layoutManager = null;
        adapter = null;
        itemClickListener = null;
        searchText = null;
    }

    /**
     * Sends id and uid as strings; the reply is handled as task 1042.
     */
    protected void loadArticleDetail(Article article) {
        HashMap map = new HashMap();
        map.put("id",String.valueOf(article.getId()));
        map.put("uid",String.valueOf(article.getUid()));
        startTaskWithParams(1042,"article/getArticleDetail",map);
    }

}

/*
 * Shows the articles of the user passed in the launching intent under "user" in a paged vertical
 * list fetched from the server. onCreate builds the views, reads the user, requests page one and
 * then installs the scroll listener. Each page response reaches onTaskComplete as task 1054, which
 * appends to articles and then creates or refreshes the adapter. Reaching the row after the last
 * article asks for the next page, guarded by the loading and noMore flags. Tapping an article
 * opens ArticleActivity or, for type 3, fetches its detail and opens the content as a URI.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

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
import com.taltetro.angui.model.net.User;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleList4Other extends BaseUi{
    Toolbar toolbar;
    User user;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArticleListAdapter adapter;
    SelectListener itemClickListener;
    RecyclerView.OnScrollListener scrollListener;

    List<Article> articles;
    PagesArticle pages;

    /**
     * noMore stops paging once the last page is reached or a load fails. loading is true from a
     * page request until its response, so only one page is fetched at a time. firstLoad tells
     * setupAdapter whether it still has to build the adapter.
     */
    boolean noMore  = false;
    boolean loading = false;
    boolean firstLoad = true;

    public ArticleList4Other(){
        articles= new ArrayList<>();
    }

    /**
     * Takes a zero-based page index and sends it as a one-based pageNum, so loadPage(0) asks for
     * page 1. With totalPage 3, an index of 3 or more takes the end branch, which stops paging and
     * marks the adapter as out of data. The first call comes from initUser while adapter is still
     * null; that branch cannot run then, because noMore is false and pages is null.
     */
    private void loadPage(int i) {
        if(loading){
            showToast("正在加载，请稍后");
            return;
        }
        // loading is set before the end check, so the early return must undo it; otherwise loading
        // would stay true and block every later call.
        loading = true;
        if(noMore||pages!=null&&i>=pages.getTotalPage()){
            noMore = true;
            loading = false;
            adapter.setNoMoreData(true);
            return;
        }
        HashMap map = new HashMap();
        map.put("userId",user.getId());
        map.put("pageNum",i+1);
        startTaskWithParams(1054,"article/getAllOtherArticles",map);
    }

    /**
     * finish() does not cut onCreate short, so setupScrollListener still runs afterwards; it only
     * needs the views.
     */
    private void initUser() {
        user =(User) getIntent().getSerializableExtra("user");
        if(user==null){
            Toast.makeText(this,"获取信息失败",Toast.LENGTH_SHORT).show();
            finish();
        }else {
            loadPage(0);
        }
    }

    private void setupScrollListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scrollListener = new RecyclerView.OnScrollListener() {

            // lastVisible is refreshed on each scroll event, so the idle check sees where the list
            // stopped.
            int lastVisible;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                    int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(articles==null) return;
                // Positions are zero-based, so articles.size() is the row just after the last
                // article, and a page is requested only when scrolling stops with that row
                // visible. The current page is passed as the index, so after page 2 the request
                // carries pageNum 3.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisible == articles.size()
                        && !noMore) {
                    loadPage(pages.getCurrentPage());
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
        getSupportActionBar().setTitle("他的知识");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Parses the detail's content as a URI for ACTION_VIEW. If no app handles it, startActivity
     * throws ActivityNotFoundException, which the try in the 1042 branch catches and turns into
     * the failure toast.
     */
    private void openContentUrl(ArticleDetail article) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse(article.getContent());
        intent.setData(contentUrl);
        startActivity(intent);
    }

    /**
     * Runs after every page response. The first call builds the click listener, layout manager and
     * adapter over articles; later calls only notify the adapter that articles has grown.
     */
    private void setupAdapter() {
        if(firstLoad){
            firstLoad = false;
            itemClickListener = new SelectListener() {
                @Override
                public void onSelect(int position) {
                    // articles is null after onDestroy, and a position equal to its size is the
                    // row after the last article, which holds no article.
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
            case 1054:
                loading = false;
                // A non-zero code ends paging. On the first page this also means no adapter is
                // ever attached, because setupAdapter is skipped.
                if(Integer.parseInt(httpResponse.getCode())!=0){
                    showToast(httpResponse.getMessage());
                    noMore = true;
                    return;
                }
                try {
                    // A null body or a parsing error also ends paging, but setupAdapter still runs
                    // so the list shows what it has.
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        AnguiApp application = (AnguiApp)getApplication();
        initViews();
        initUser();
        setupScrollListener();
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
        user = null;
    }

    /**
     * Sends the article id and uid as strings; the reply is handled as task 1042 in
     * onTaskComplete.
     */
    protected void loadArticleDetail(Article article) {
        HashMap map = new HashMap();
        map.put("id",String.valueOf(article.getId()));
        map.put("uid",String.valueOf(article.getUid()));
        startTaskWithParams(1042,"article/getArticleDetail",map);
    }

}

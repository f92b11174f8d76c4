/*
 * Lists the signed-in user's own articles, found by UserSession.userId, in a paged vertical list
 * and lets the user delete them. onCreate builds the views, requests page one and then installs
 * the scroll listener. Page responses (task 1053) append to articles and create or refresh the
 * adapter, and reaching the row after the last article loads the next page. A row's long-click
 * listener opens a popup whose DeleteMenuListener and ConfirmDeleteListener end in deleteArticle.
 * Its reply (task 1056) removes the article, while either that reply or an error releases
 * pendingArticle.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.ArticleListAdapter;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.listener.ViewClickListener;
import com.taltetro.angui.model.net.Article;
import com.taltetro.angui.model.net.ArticleDetail;
import com.taltetro.angui.model.net.PagesArticle;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleList4User extends BaseUi{
    /**
     * The article whose delete request is still awaiting a reply; while this is non-null,
     * deleteArticle refuses to send another.
     */
    Article pendingArticle;
    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArticleListAdapter adapter;
    SelectListener itemClickListener;
    ViewClickListener menuListener;
    RecyclerView.OnScrollListener scrollListener;

    List<Article> articles;
    PagesArticle pages;

    /**
     * noMore stops paging after the last page or a failed load, loading covers one page request
     * until its response, and firstLoad makes setupAdapter build the adapter only once.
     */
    boolean noMore  = false;
    boolean loading = false;
    boolean firstLoad = true;

    public ArticleList4User(){
        articles= new ArrayList<>();
    }

    /**
     * Page indexes are zero-based here and one-based on the server, so loadPage(0) sends pageNum
     * 1. With totalPage 4, an index of 4 stops paging and marks the adapter as out of data.
     * loadFirstPage runs before any adapter exists, and the end branch cannot run then because
     * noMore is false and pages is null.
     */
    private void loadPage(int i) {
        if(loading){
            showToast("正在加载，请稍后");
            return;
        }
        // loading is raised before the end check, so the end branch must reset it; left true, it
        // would block every later page.
        loading = true;
        if(noMore||pages!=null&&i>=pages.getTotalPage()){
            noMore = true;
            loading = false;
            adapter.setNoMoreData(true);
            return;
        }
        HashMap map = new HashMap();
        map.put("userId",UserSession.userId);
        map.put("pageNum",i+1);
        startTaskWithParams(1053,"article/getAllUserArticles",map);
    }

    private void loadFirstPage() {
        loadPage(0);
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


                // articles.size() is the position right after the last article. When scrolling
                // stops there, the current page number is passed as the index, so after page 1 the
                // request carries pageNum 2.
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
        getSupportActionBar().setTitle("我的知识");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Anchors a popup with the article_user menu to the pressed row view; its item clicks go to a
     * DeleteMenuListener bound to this activity and the article.
     */
    private void showItemMenu(Article article,View v) {
        final PopupMenu popupMenu = new PopupMenu(this,v);
        popupMenu.getMenuInflater()
                .inflate(R.menu.article_user, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(
                new DeleteMenuListener(this,article));
        popupMenu.show();
    }

    /**
     * Opens the detail's content as a URI with ACTION_VIEW. An ActivityNotFoundException from
     * startActivity is caught by the 1042 branch and reported with the failure toast.
     */
    private void openContentUrl(ArticleDetail article) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse(article.getContent());
        intent.setData(contentUrl);
        startActivity(intent);
    }


    /**
     * The first call builds the tap listener, the long-click menu listener, the layout manager and
     * the adapter; later page responses only notify the adapter.
     */
    private void setupAdapter() {
        if(firstLoad){
            firstLoad = false;
            itemClickListener = new SelectListener() {
                @Override
                public void onSelect(int position) {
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
            menuListener = new ViewClickListener() {
                @Override
                public void onViewClick(int position, View v) {
                    // A null list after onDestroy, or the row past the last article, gets no menu.
                    if(articles==null||position==articles.size()) return;
                    Article article = articles.get(position);
                    showItemMenu(article,v);
                }
            };
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            adapter = new ArticleListAdapter(this,articles,itemClickListener);
            adapter.setLongClickListener(menuListener);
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
            case 1053:
                loading = false;
                // A non-zero code ends paging and leaves setupAdapter uncalled. A null body or a
                // parsing error also ends paging but still refreshes the list.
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
            // Only one delete is in flight at a time, so pendingArticle is the article this
            // response belongs to; it is cleared whatever the result.
            case 1056:
                Article deleted = pendingArticle;
                pendingArticle = null;
                // On success, the first element equal to the deleted article is removed and the
                // view refreshed; on failure the list is left unchanged.
                if(Integer.parseInt(httpResponse.getCode())!=0){
                    showToast("错误，请重试");
                    return;
                }
                if(deleted!=null){
                    articles.remove(deleted);
                    adapter.notifyDataSetChanged();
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
        loadFirstPage();
        setupScrollListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView.removeOnScrollListener(scrollListener );
        scrollListener = null;
        pages = null;
        recyclerView = null;
        toolbar = null;
        articles = null;
        layoutManager = null;
        adapter = null;
        itemClickListener = null;
        menuListener = null;
        pendingArticle = null;
    }

    /**
     * Sends id and uid as strings; the reply arrives as task 1042.
     */
    protected void loadArticleDetail(Article article) {
        HashMap map = new HashMap();
        map.put("id",String.valueOf(article.getId()));
        map.put("uid",String.valueOf(article.getUid()));
        startTaskWithParams(1042,"article/getArticleDetail",map);
    }

    @Override
    public void onTaskError(int task) {
        super.onTaskError(task);
        // A failed delete clears pendingArticle, so another delete can be sent.
        if(task==1056){
            pendingArticle = null;
            showToast("错误，请重试");
        }
    }

    /**
     * Called by ConfirmDeleteListener after the user confirms, and allows one delete at a time: a
     * call while pendingArticle is set only shows a wait toast. pendingArticle is set after the
     * request starts, and onTaskComplete or onTaskError clears it when task 1056 ends.
     */
    final void deleteArticle(Article article) {
        if(pendingArticle!=null){
            showToast("正在删除，请稍后");
            return;
        }
        HashMap map = new HashMap();
        map.put("id",article.getId());
        startTaskWithParams(1056,"article/delArticleById",map);
        pendingArticle = article;
    }
}

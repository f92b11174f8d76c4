/*
 * Displays an article whose content is a web address, by loading it into a MyWebView placed inside
 * an inflated ViewStub layout, with the shared comment, like and collect handling from
 * PubNewsActivity. The web view is built in code with the application context and added at the
 * front of its container. Its timers are paused in onStop and resumed in onRestart, and onDestroy
 * detaches and tears it down before the base class is destroyed.
 */
package com.taltetro.angui.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.CommentListRVAdapter;
import com.taltetro.angui.model.net.Article;
import com.taltetro.angui.pub.PubNewsActivity;
import com.taltetro.mystudiolib.myownutils.views.MyWebView;

public class ArticleActivity4Url extends PubNewsActivity {
    ViewStub webStub;
    View webContainer;
    MyWebView webView;

    private void loadArticle() {
        // A missing article extra shows a toast and finishes before any load starts.
        if ((article = (Article) getIntent().getSerializableExtra("article")) == null) {
            showToast("获取信息失败");
            finish();
            return;
        }
        loadArticleDetail();
        loadUserLikeState();
        loadCommentLikes();
        loadUserCollect();
    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        OnViewClickedListener listener = new OnViewClickedListener();
        //添加自定义的监听事件
        backText.setOnClickListener(listener);
        commentsIcon.setOnClickListener(listener);
        collectIcon.setOnClickListener(listener);
        likeIcon.setOnClickListener(listener);
        scrollView.setOnScrollChangeListener(new com.taltetro.angui.pub.PubNewsActivity.ScrollListener());

    }

    private void initViews() {
        webStub = findViewById(R.id.vs_activity_article_web);
        scrollView = findViewById(R.id.ns_activity_article);
        backText = findViewById(R.id.tv_activity_article_back);
        likeIcon = findViewById(R.id.iv_activity_article_like);
        collectIcon = findViewById(R.id.iv_activity_article_collect);
        commentsIcon = findViewById(R.id.iv_activity_article_comments);
        toolbar = findViewById(R.id.toolbar_activity_article);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("文章详情");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Inflates the stub only once. The web view is built in code with the application context
        // rather than the activity, then added at index 0 so it comes before the container's other
        // children.
        if (webContainer == null) {
            webContainer = webStub.inflate();
            webView = new MyWebView(getApplicationContext());
            LinearLayout layout = findViewById(R.id.if_activity_article_web);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);
            // Lets wide pages start zoomed out so the page fits the view width.
            webView.getSettings().setLoadWithOverviewMode(true);
            layout.addView(webView, 0);
            commentsList = findViewById(R.id.rv_activity_article_comments);
        }
        webContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindArticleDetail() {
        // For this activity the article content is a URL, not text, so it is loaded directly.
        webView.loadUrl(articleDetail.getContent());//加载网页
        pagesComment = articleDetail.getCommentPageMap();
        // With no comments the list gets no adapter and only noComments is set.
        if (pagesComment.getData() != null && pagesComment.getData().size() != 0) {
            //设置评论数据
            comments = pagesComment.getData();
            attachCommentLikes(pagesComment.getData());
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            commentsList.setLayoutManager(layoutManager);
            adapter = new CommentListRVAdapter(this, comments, itemClickListener);
            commentsList.setAdapter(adapter);
        } else {
            noComments = true;
        }
        updateCollectIcon();
        updateLikeIcon();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        initViews();
        loadArticle();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // The web view is removed from its parent before destroy, stopped and cleared, and only
        // then does super.onDestroy run.
        if (webView != null) {
            // 先从父布局移除，再销毁
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.resumeTimers();
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        webStub = null;
        webContainer = null;
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // pauseTimers and resumeTimers act on all web views in the process, not only this one.
        webView.resumeTimers();
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.pauseTimers();
    }
}

/*
 * Displays a text article with its author, pictures and comment list, on top of the shared
 * news-page behaviour in PubNewsActivity. onCreate inflates the text layout from a ViewStub, reads
 * the article from the intent and starts the detail, like, comment-like and collect loads. Once
 * details are available, the bindArticleDetail override fills the title, avatar, content, comments
 * and picture grid, then refreshes the collect and like icons. Tapping a picture opens a network
 * image browser at that position.
 */
package com.taltetro.angui.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.ArticleImageAdapter;
import com.taltetro.angui.adapter.CommentListRVAdapter;
import com.taltetro.angui.config.ServerUrls;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.Article;
import com.taltetro.angui.pub.PubNewsActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ArticleActivity extends PubNewsActivity {
    TextView titleView;
    TextView contentView;
    ViewStub textStub;
    View textView;

    private void loadArticle() {
        // The whole article comes as a Serializable intent extra. Without it the activity shows a
        // toast and finishes before any load starts.
        if ((article = (Article) getIntent().getSerializableExtra("article")) == null) {
            showToast("获取信息失败");
            finish();
            return;
        }
        // Starts the four loads that the shared base behaviour then uses to fill the page and its
        // icons.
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
        backText.setOnClickListener(listener);
        commentsIcon.setOnClickListener(listener);
        collectIcon.setOnClickListener(listener);
        likeIcon.setOnClickListener(listener);
        headLayout.setOnClickListener(listener);
        // Created here and passed to the picture adapter in bindArticleDetail, so any tap on a
        // picture reports its index to openImageBrowser.
        picClickListener = new SelectListener() {
            @Override
            public void onSelect(int pos) {
                openImageBrowser(pos);
            }
        };
        scrollView.setOnScrollChangeListener(new com.taltetro.angui.pub.PubNewsActivity.ScrollListener());

    }

    private void initViews() {
        textStub = findViewById(R.id.vs_activity_article_text);
        scrollView = findViewById(R.id.ns_activity_article);
        backText = findViewById(R.id.tv_activity_article_back);
        likeIcon = findViewById(R.id.iv_activity_article_like);
        collectIcon = findViewById(R.id.iv_activity_article_collect);
        commentsIcon = findViewById(R.id.iv_activity_article_comments);
        toolbar = findViewById(R.id.toolbar_activity_article);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("文章详情");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The stub can be inflated only once. The views below live inside the stub's layout, so
        // they can be found only after inflation.
        if (textView == null) {
            textView = textStub.inflate();
            picsList = findViewById(R.id.rv_activity_article_pics);
            commentsList = findViewById(R.id.rv_activity_article_comments);
            usernameView = findViewById(R.id.tv_activity_article_username);
            titleView = findViewById(R.id.tv_activity_article_title);
            contentView = findViewById(R.id.tv_activity_article_content);
            headImage = findViewById(R.id.iv_activity_article_head);
            headLayout = findViewById(R.id.ll_activity_article_head);
        }
        textView.setVisibility(View.VISIBLE);
    }
    /**
     * @todo  绑定文章详情
     */
    @Override
    protected void bindArticleDetail() {
        // pagesComment must be set before the comment check below, which reads its data.
        pagesComment = articleDetail.getCommentPageMap();
        titleView.setText(article.getTitle());

        if (articleDetail.getUserMap().getPortrait() != null) {
            // The portrait is a server-relative path appended to fileDownloadUrl. RGB_565 uses 2 bytes
            // per pixel instead of 4, which halves the bitmap's memory.
            String userHeadPath = ServerUrls.fileDownloadUrl + articleDetail.getUserMap().getPortrait();
            RequestCreator requestCreator = Picasso.with(this).load(userHeadPath);
            requestCreator.config(Bitmap.Config.RGB_565);
            requestCreator.into(headImage);
        } else {
            headImage.setImageResource(R.drawable.personal_ava_default);
        }
        usernameView.setText(articleDetail.getUserMap().getName());
        contentView.setText(articleDetail.getContent());
        // With no comments the list gets no adapter and only noComments is set.
        if (pagesComment.getData() != null && pagesComment.getData().size() != 0) {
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
        if (article.getPictureList() != null && article.getPictureList().size() != 0) {
            // Uses one column per picture up to three: 2 pictures give 2 columns, and 5 pictures
            // give 3 columns over two rows.
            if (article.getPictureList().size() < 3) {
                picLayoutManager = new GridLayoutManager(this, article.getPictureList().size());
            } else {
                picLayoutManager = new GridLayoutManager(this, 3);
            }
            picLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            picsList.setLayoutManager(picLayoutManager);
            picAdapter = new com.taltetro.angui.adapter.ArticleImageAdapter(this, article.getPictureList(), picClickListener);
            picsList.setAdapter(picAdapter);
        }
        updateCollectIcon();
        updateLikeIcon();
    }

    protected void openImageBrowser(int pos) {
        // Bundle needs a CharSequence list, so the picture paths are copied into one before being
        // passed along with the tapped position.
        ArrayList<CharSequence> pics = new ArrayList<>();
        pics.addAll(article.getPictureList());
        Bundle bundle = new Bundle();
        bundle.putCharSequenceArrayList("pics", pics);
        bundle.putInt("position", pos);
        startActivityWithBundle(ImageBrowActivity4Net.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        initViews();
        loadArticle();
        bindListeners();
    }

    RecyclerView picsList;
    TextView usernameView;
    ImageView headImage;
    LinearLayout headLayout;
    GridLayoutManager picLayoutManager;
    ArticleImageAdapter picAdapter;
    SelectListener picClickListener;

    @Override
    protected void onDestroy() {
        // Clears this subclass's view and adapter references after the base class has run its own
        // teardown.
        super.onDestroy();
        picsList = null;
        usernameView = null;
        titleView = null;
        contentView = null;
        headImage = null;
        picLayoutManager = null;
        picAdapter = null;
        picClickListener = null;
        textStub = null;
        textView = null;
        headLayout = null;
    }
}

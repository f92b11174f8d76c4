/*
 * Shows one parent comment of an article as a header with a paged list of its replies below, and
 * lets the user reply, like a reply, or report one. onCreate binds the views, reads the article
 * and parent comment from the intent, asks the server for page 1 and loads this article's comment
 * likes from the local database. Server replies come back through onTaskComplete, keyed by request
 * code. The first page that returns data fills the header and creates the adapter over that page's
 * list, and later pages are appended to it. mergeLikes links local like records to loaded
 * comments, and toggleCommentLike adds or deletes them.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.CommentListRVAdapter;
import com.taltetro.angui.config.ServerUrls;
import com.taltetro.angui.dao.ArticleCommentLikeDao;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.Article;
import com.taltetro.angui.model.net.ArticleCommentLike;
import com.taltetro.angui.model.net.Comment;
import com.taltetro.angui.model.net.PagesComment;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 二级评论
 */

public class SubCommentActivity extends BaseUi {

    RecyclerView                           recyclerView;
    CommentListRVAdapter                   commentAdapter;
    LinearLayoutManager                    layoutManager;
    private Toolbar                        toolbar;
    /**
     * Most recent page response; its currentPage and totalPage decide whether scrolling asks for
     * another page.
     */
    PagesComment                           pagesComment;
    /**
     * The list the adapter shows: the first page's own data list, with later pages appended. It
     * stays null until a first page with data arrives.
     */
    List<Comment>                          comments;
    Comment                                parentComment;
    Article                                article;
    /**
     * Set while a page request is in flight so that repeated scroll events cannot start a second
     * request for the same page.
     */
    boolean                                loading     = false;
    /**
     * Once true, the scroll listener stops asking for pages.
     */
    boolean                                noMoreData  = false;
    /**
     * Tells the page response handler whether to build the header and adapter or to append to the
     * existing list.
     */
    boolean                                firstLoad   = true;
    /**
     * Built in setListeners and handed to the adapter in bindArticleView, so setListeners must run
     * before the first page is bound.
     */
    IntPairListener                        itemListener;
    ArticleCommentLikeDao                  likeDao;
    /**
     * Local like records not yet matched to a loaded comment; mergeLikes removes each record it
     * matches.
     */
    List<ArticleCommentLike>               likes;
    AnguiApp                               app;

    /**
     * 第一条的评论
     */
    private ImageView                      headerImage;
    private TextView                       contentText;
    private ImageView                      thumbImage;
    private TextView                       thumbNumText;
    private TextView                       nameText;
    private TextView                       dateText;
    private TextView                       replyText;
    private TextView                       reportText;

    /**
     * initViews must run before readIntentExtras, because loadLikes reads app, which initViews
     * sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_comment);

        initViews();
        readIntentExtras();
        setListeners();
    }

    /**
     * 显示评论对话框
     * @param i -1 自己位置
     */
    private void showCommentDialog(final int i) {
        // Empty text only shows a toast and leaves the dialog open. Otherwise the dialog closes
        // and i goes to addComment, where -1 means the parent comment.
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_comment, null);
        final EditText editText = view.findViewById(R.id.et_dlg_comment);
        Button button = view.findViewById(R.id.bt_dlg_comment);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String t = editText.getText().toString();
                if (TextUtils.isEmpty(t)) {
                    showToast("内容不能为空");
                    return;
                }
                dialog.dismiss();
                addComment(i, t);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 显示举报
     * @param i 评论位置
     */
    protected void showReportDialog(final int i) {
        // Same flow as the reply dialog, but i here must be an index into comments, because
        // reportComment looks it up there.
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_report, null);
        final EditText editText = view.findViewById(R.id.et_dlg_report);
        Button button = view.findViewById(R.id.bt_dlg_report);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String t = editText.getText().toString();
                if (TextUtils.isEmpty(t)) {
                    showToast("内容不能为空");
                    return;
                }
                dialog.dismiss();
                reportComment(i, t);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void initViews() {
        app = (AnguiApp) getApplication();
        recyclerView = findViewById(R.id.rv_activity_sub_comment);
        toolbar = findViewById(R.id.tb_activity_sub_comment);
        headerImage = findViewById(R.id.iv_rv_item_comment_header);
        thumbImage = findViewById(R.id.iv_rv_item_comment_thumb);
        nameText = findViewById(R.id.tv_rv_item_comment_name);
        thumbNumText = findViewById(R.id.tv_rv_item_comment_thumb);
        contentText = findViewById(R.id.tv_rv_item_comment_comment);
        dateText = findViewById(R.id.tv_rv_item_comment_date);
        replyText = findViewById(R.id.tv_rv_item_comment_back);
        reportText = findViewById(R.id.tv_rv_item_comment_report);
        // The header reuses the list row's view ids. Report and like controls are hidden for the
        // parent comment, so only reply stays usable.
        reportText.setVisibility(View.GONE);
        thumbImage.setVisibility(View.GONE);
        thumbNumText.setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("评论详情");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void readIntentExtras() {
        Intent i = getIntent();
        article = (Article) i.getSerializableExtra("article");
        parentComment = (Comment) i.getSerializableExtra("comment");
        // Without both extras nothing can be loaded, so the screen closes and returns before any
        // request starts.
        if (parentComment == null || article == null) {
            showToast("获取数据出错");
            finish();
            return;
        }
        // Passing 0 requests pageNum 1, since loadSubComments adds one.
        loadSubComments(0);
        loadLikes();
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse rsp) {
        super.onTaskComplete(requestCode, rsp);
        switch (requestCode) {
            case 1049:
                /*评论文章*/
                if (Integer.parseInt(rsp.getCode()) != 0) {
                    showToast(rsp.getMessage());
                } else {
                    showToast("评论成功");
                }
                break;
            case 1050:
                /*加载二级评论*/
                loading = false;
                if (Integer.parseInt(rsp.getCode()) != 0) {
                    showToast("获取数据出错");
                    return;
                }
                try {
                    PagesComment p = rsp.getObject(PagesComment.class);
                    // A response with no page object is taken as the end of the list.
                    if (p != null) {
                        pagesComment = p;
                        // Likes are attached before binding or appending, so the rows first drawn
                        // already show the liked state.
                        mergeLikes(pagesComment.getData());
                        if (firstLoad) {
                            firstLoad = false;
                            bindArticleView();
                        } else {
                            comments.addAll(p.getData());
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        firstLoad = false;
                        noMoreData = true;
                    }
                } catch (Exception e) {
                    showToast("获取数据出错");
                    e.printStackTrace();
                }
                break;
            case 1062:
                /*提交举报*/
                if (Integer.parseInt(rsp.getCode()) != 0) {
                    showToast("错误，请重试");
                } else {
                    showToast("反馈成功");
                }
                break;
        }
    }

    private void setListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkLoginAndComment(-1);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when the last visible position is one past the last comment index.
                // For example, with 10 comments (positions 0 to 9), it needs position 10 to be
                // visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem == comments.size()
                        && !noMoreData) {
                    // currentPage is passed unchanged because loadSubComments adds one. Current
                    // page 2 of 5 requests pageNum 3, and current page 5 of 5 ends paging instead.
                    if (pagesComment.getCurrentPage() >= pagesComment.getTotalPage()) {
                        noMoreData = true;
                        commentAdapter.setNoMoreData(true);
                    } else {
                        loadSubComments(pagesComment.getCurrentPage());
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stored on every scroll so the idle check above can use the latest position.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition(); // 取到可见范围最下端的item index
            }
        });

        // position is an index into comments, not into the header.
        itemListener = new IntPairListener() {
            @Override
            public void onValuesChanged(int position, int action) {
                /*如果action==1则为点赞，action==2则为回复，否则为举报*/
                if (action == 1) {
                    toggleCommentLike(position);
                } else if (action == 2) {
                    checkLoginAndComment(position);
                } else {
                    showReportDialog(position);
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Drops references to views, data and the database helper once the activity is gone.
        super.onDestroy();
        recyclerView = null;
        commentAdapter = null;
        layoutManager = null;
        pagesComment = null;
        comments = null;
        parentComment = null;
        article = null;
        toolbar = null;
        loading = false;
        noMoreData = false;
        firstLoad = true;
        itemListener = null;
        likeDao = null;
        likes = null;
        app = null;
        headerImage = null;
        contentText = null;
        thumbImage = null;
        thumbNumText = null;
        nameText = null;
        dateText = null;
        replyText = null;
    }

    /**
     * Called once, for the first page that returns data. Header fields come from parentComment.
     * The like count is written only when it is nonzero, so zero leaves the text unchanged (and
     * the view is hidden anyway).
     */
    private void bindArticleView() {
        nameText.setText(parentComment.getUserName());
        dateText.setText(parentComment.getDate());
        contentText.setText(parentComment.getContent());
        if (parentComment.getThumbNum() != 0) {
            thumbNumText.setText(String.valueOf(parentComment.getThumbNum()));
        }
        replyText.setText("回复");
        // The stored portrait value is a path appended to the download base URL. RGB_565 decodes
        // two bytes per pixel instead of four.
        if (parentComment.getUserPortrait() != null) {
            String p = ServerUrls.fileDownloadUrl + parentComment.getUserPortrait();
            RequestCreator rqc = Picasso.with(this).load(p);
            rqc.config(Bitmap.Config.RGB_565);
            rqc.into(headerImage);
        } else {
            headerImage.setImageResource(R.drawable.personal_ava_default);
        }

        if (parentComment.fetchCommentLike() == null) {
            thumbImage.setImageResource(R.drawable.icon_like_nor);
        } else {
            thumbImage.setImageResource(R.drawable.icon_like);
        }

        // An empty first page marks the end and returns before the layout manager and adapter are
        // created, so comments stays null.
        if (pagesComment.getData() == null || pagesComment.getData().size() == 0) {
            noMoreData = true;
            return;
        }

        comments = pagesComment.getData();
        // Runs a second time on the same data; records already matched were removed from likes, so
        // nothing is linked twice.
        mergeLikes(pagesComment.getData());
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        commentAdapter = new CommentListRVAdapter(this, comments, itemListener);
        recyclerView.setAdapter(commentAdapter);
    }

    /**
     * 加载二级评论
     * @param cid 当前页号，请求其下一页
     */
    private void loadSubComments(int cid) {
        // While a request is pending, further calls do nothing until the 1050 response resets
        // loading.
        if (loading) {
            return;
        }
        loading = true;
        HashMap<String, String> p = new HashMap<>();
        p.put("parentId", String.valueOf(parentComment.getCid()));
        // cid is the current page number. Page numbers start at 1, so cid 0 asks for pageNum 1.
        p.put("pageNum", String.valueOf(cid + 1)/*页号是从1开始的*/);

        startTaskWithParams(1050, "article/getSubComment", p);
    }

    /**
     * 加载点赞
     */
    private void loadLikes() {
        // The query argument is a clause fragment that keeps only type 1 records for this
        // article's id.
        likeDao = new ArticleCommentLikeDao(getApplicationContext(), app.getDbHelper());
        likes = likeDao.query("and type=1 and article_id=" + article.getId());
    }

    /**
     * 点赞或取消点赞
     * @param i 评论位置
     */
    private void toggleCommentLike(int i) {
        // With no linked record, this builds one for the comment, asks the server to raise its
        // like count, saves the record locally and links it. With a record present, it deletes it
        // locally and unlinks it, and no request is sent. Request code 1048 has no case in
        // onTaskComplete, so only the base class sees its reply.
        Comment t = comments.get(i);
        ArticleCommentLike cl = t.fetchCommentLike();
        if (cl == null) {
            cl = new ArticleCommentLike();
            cl.setType(1);
            cl.setArticleType(article.getType());
            cl.setArticleId(article.getId());
            cl.setCommentId(t.getCid());
            showProgress();
            HashMap<String, String> p = new HashMap<>();
            p.put("commentId", String.valueOf(t.getCid()));
            startTaskWithParams(1048, "article/increaseCommentLikeNum", p);
            likeDao.save(cl);
            t.setCommentLike(cl);
        } else {
            likeDao.delete(cl.getId());
            t.setCommentLike(null);
        }
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * 判断登陆后评论
     * @param i 位置  -1表示自身
     */
    private void checkLoginAndComment(int i) {
        // A user who is not logged in goes to the login screen with request code 5002, and no
        // dialog is shown.
        if (!UserSession.isLoggedIn()) {
            openActivityForResult(LoginActivity.class, 5002);
        } else {
            showCommentDialog(i);
        }
    }

    /**
     * 如果i==-1则自身
     *
     * @param i 评论位置
     */
    private void addComment(int i, String content) {
        Comment c;
        // -1 means the user is replying to the parent comment in the header.
        if (i == -1) {
            c = parentComment;
        } else {
            c = comments.get(i);
        }
        HashMap<String, String> p = buildCommentParams(c, content);
        startTaskWithParams(1049, "article/addComment4Article", p);
    }

    /**
     * @param c 自身即parentComment
     * @return 评论请求参数
     */
    private HashMap<String, String> buildCommentParams(Comment c, String content) {
        // Fills the comment author fields from the current user. New comments start with zero
        // replies and zero likes. The date comes from the device clock in the default time zone,
        // for example "2020-01-02 03:04:05" in that pattern.
        HashMap<String, String> p = new HashMap<>();
        /*评论参数*/
        p.put("articleId", String.valueOf(article.getId()));
        p.put("userName", app.getCurrentUser().getName());
        p.put("userId", app.getCurrentUser().getId());
        p.put("userPortrait", app.getCurrentUser().getPortrait());
        p.put("content", content);
        p.put("sonNum", String.valueOf(0));
        p.put("thumbNum", String.valueOf(0));
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        p.put("date", sdf.format(now));
        // When c is given, the reply is tied to a comment, and tuId, tuName, tcId and tcContent
        // describe the comment being answered.
        if (c != null) {
            //是回复还是评论
            /*如果该评论的parentId为0，则以该评论的cid作为parentId*/
            if (c.getParentId() == 0) {
                p.put("parentId", String.valueOf(c.getCid()));
            } else {
                p.put("parentId", String.valueOf(c.getParentId()));
            }
            p.put("tuId", String.valueOf(c.getUserId()));
            p.put("tuName", c.getUserName());
            p.put("tcId", String.valueOf(c.getCid()));
            p.put("tcContent", c.getContent());
        }
        // The article's author and title are sent with each comment as well.
        p.put("authorId", String.valueOf(article.getUid()));
        p.put("articleTitle", article.getTitle());
        return p;
    }

    /**
     * 为评论匹配本地点赞记录，并移除已匹配的记录
     *
     * @param comments 评论列表
     */
    private void mergeLikes(List<Comment> comments) {
        // Returns at once if either side is null or empty, which includes the case where every
        // local like has already been matched.
        if (comments == null || likes == null || comments.size() == 0 ||
                likes.size() == 0) {
            return;
        }
        // Matches are collected first and removed only after both loops end, because removing from
        // likes while iterating over it would throw ConcurrentModificationException.
        List<ArticleCommentLike> rs = new ArrayList<>();
        for (Comment comment : comments) {
            for (ArticleCommentLike like : likes) {
                // Each comment is checked against each remaining like, so the cost is comments
                // times likes. If two likes share a comment id, the later one stays linked and
                // both are removed.
                if (comment.getCid() == like.getCommentId()) {
                    comment.setCommentLike(like);
                    rs.add(like);
                }
            }
        }
        for (ArticleCommentLike r : rs) {
            likes.remove(r);
        }
        rs.clear();
    }

    /**
     * 举报
     *
     * @param i 评论位置
     * @param content 举报原因
     */
    protected void reportComment(int i, String content) {
        // i indexes comments, so the parent comment in the header cannot be reported through here.
        // deal is sent as 0 along with the comment id and the reason.
        Comment r = comments.get(i);
        HashMap<String, Object> t = new HashMap<>();
        t.put("cid", r.getCid());
        t.put("why", content);
        t.put("deal", 0);
        startTaskWithParams(1062, "article/report/add", t);
    }
}

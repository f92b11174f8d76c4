/*
 * Base for article-detail screens: it loads one article's detail and its paged comments, and it
 * handles likes, collects, new comments, replies and reports. Each request goes out through
 * startTaskWithParams with a numeric id, and onTaskComplete switches on that id to fill
 * articleDetail, pagesComment and comments or to show a result toast. Like state for the article
 * and its comments lives in local DAOs and is merged into each comment page as it arrives, while
 * collect state comes from the app service's collect list. The fields article, comments, adapter
 * and the views are not assigned here, so they must be set before the methods that read them run.
 * Actions that need a login open LoginActivity with request code 5001 or 5002, and
 * onActivityResult resumes from there.
 */
package com.taltetro.angui.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.CommentListRVAdapter;
import com.taltetro.angui.dao.ArticleCommentLikeDao;
import com.taltetro.angui.dao.ArticleLikeDao;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.Article;
import com.taltetro.angui.model.net.ArticleCommentLike;
import com.taltetro.angui.model.net.ArticleDetail;
import com.taltetro.angui.model.net.ArticleLike;
import com.taltetro.angui.model.net.Comment;
import com.taltetro.angui.model.net.PagesComment;
import com.taltetro.angui.model.net.User;
import com.taltetro.angui.model.net.UserCollect;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.angui.ui.PersonActivity;
import com.taltetro.angui.ui.SubCommentActivity;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class PubNewsActivity extends BaseUi {
    protected AnguiApp app;

    protected Article article;
    protected ArticleDetail articleDetail;
    protected PagesComment pagesComment;
    protected List<Comment> comments;
    protected LinearLayoutManager layoutManager;
    protected CommentListRVAdapter adapter;
    protected IntPairListener itemClickListener;
    /**
     * Guards comment paging: loadComments sets it and the 1043 response clears it, so at most one
     * page request is pending at a time.
     */
    protected boolean isLoading = false;
    /**
     * Set when a page comes back empty or the current page reaches the total, after which the
     * scroll listener stops paging.
     */
    protected boolean isLastPage = false;
    /**
     * The current user's collect record for this article, or null until loadUserCollect finds one
     * or toggleCollect creates one; isDel 0 is drawn as the filled star.
     */
    protected UserCollect collect;
    protected ArticleCommentLikeDao commentLikeDao;
    /**
     * Local comment likes not yet matched to a loaded comment; attachCommentLikes removes each
     * entry once it matches.
     */
    protected List<ArticleCommentLike> commentLikes;
    protected ArticleLikeDao likeDao;

    protected TextView titleView;
    protected ImageView likeIcon;
    protected ImageView collectIcon;
    protected ImageView commentsIcon;
    protected TextView backText;
    /**
     * When true, the scroll listener never requests comment pages.
     */
    protected boolean noComments;
    protected RecyclerView commentsList;
    protected NestedScrollView scrollView;
    protected Toolbar toolbar;

    protected abstract void bindArticleDetail();


    /**
     * Uses the same endpoint and request id 1049 as a top-level comment; only the reply-target
     * fields added by buildCommentParams differ.
     */
    private void replyToComment(final int position, String content) {
        HashMap<String, String> params = buildCommentParams(comments.get(position), content);
        startTaskWithParams(1049, "article/addComment4Article", params);
    }


    private void postComment(String content) {
        HashMap<String, String> params = buildCommentParams(null, content);
        startTaskWithParams(1049, "article/addComment4Article", params);
    }


    /**
     * The request carries only the article id.
     */
    private HashMap<String, String> buildArticleLikeParams(ArticleLike like) {
        HashMap<String, String> params = new HashMap<>();
        params.put("articleId", String.valueOf(article.getId()));
        return params;
    }


    /**
     * The id is sent only when it is nonzero, which is the case once the 1045 response has stored
     * the server id; a new record omits it so the server can assign one.
     */
    private HashMap<String, String> buildCollectParams(UserCollect collect) {
        HashMap<String, String> params = new HashMap<>();
        if (collect.getId() != 0) {
            params.put("id", String.valueOf(collect.getId()));
        }
        params.put("userId", app.getCurrentUser().getId());
        params.put("title", article.getTitle());
        params.put("isDel", String.valueOf(collect.getIsDel()));
        // These fixed values match the ones toggleCollect sets on a new record.
        params.put("goodsId", "-1");
        params.put("collectType", "1");
        params.put("articleId", String.valueOf(article.getId()));
        params.put("interestId", "-1");
        params.put("date", collect.getDate());
        return params;
    }


    /**
     * A null comment builds a top-level comment, and a non-null one builds a reply to that
     * comment; an empty or null portrait is left out of the request.
     */
    private HashMap<String, String> buildCommentParams(Comment comment, String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("articleId", String.valueOf(article.getId()));
        params.put("userName", app.getCurrentUser().getName());
        params.put("userId", app.getCurrentUser().getId());
        if (app.getCurrentUser().getPortrait() != null && !app.getCurrentUser().getPortrait().equals("")) {
            params.put("userPortrait", app.getCurrentUser().getPortrait());
        }
        params.put("content", content);
        params.put("sonNum", "0");
        params.put("thumbNum", "0");

        Date date = new Date();
        // The timestamp is the device's local time, down to the second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.put("date", formatter.format(date));

        if (comment != null) {
            // Replies are grouped under one root: replying to top-level comment 7 sends parentId
            // 7, while replying to comment 9 whose parentId is 7 also sends parentId 7, with tcId
            // 9 naming the direct target.
            if (comment.getParentId() == 0) {
                params.put("parentId", String.valueOf(comment.getCid()));
            } else {
                params.put("parentId", String.valueOf(comment.getParentId()));
            }
            params.put("tuId", String.valueOf(comment.getUserId()));
            params.put("tuName", comment.getUserName());
            params.put("tcId", String.valueOf(comment.getCid()));
            params.put("tcContent", comment.getContent());
        }
        params.put("authorId", String.valueOf(article.getUid()));
        params.put("articleTitle", article.getTitle());
        return params;
    }


    /**
     * Opens the profile only for an active author (isActive 1); a null user does nothing and any
     * other value shows a toast.
     */
    private void openAuthorProfile() {
        Bundle bundle = new Bundle();
        User user = articleDetail.getUserMap();
        if (user != null) {
            if (user.getIsActive() == 1) {
                bundle.putSerializable("user", user);
                startActivityWithBundle(PersonActivity.class, bundle);
            } else {
                showToast("用户已注销");
            }
        }
    }


    /**
     * A comment with no sub-comments opens the reply dialog, first sending a logged-out user to
     * login with code 5002; a comment with sub-comments opens SubCommentActivity with the article
     * and the comment.
     */
    protected void onCommentClicked(final int position) {
        Comment itemComment = comments.get(position);
        if (itemComment.getSonNum() == 0) {
            if (!UserSession.isLoggedIn()) {
                openActivityForResult(LoginActivity.class, 5002);
                return;
            }
            showCommentDialog(position);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("article", article);
            bundle.putSerializable("comment", itemComment);
            startActivityWithBundle(SubCommentActivity.class, bundle);
        }
    }


    protected void reportComment(int position, String reason) {
        Comment comment = comments.get(position);
        HashMap params = new HashMap<>();
        params.put("cid", comment.getCid());
        params.put("why", reason);
        params.put("deal", 0);
        startTaskWithParams(1062, "article/report/add", params);
    }


    /**
     * currentPage is the page already shown, and the server's pageNum is one higher, so 0 asks for
     * page 1 and the scroll listener passes the last loaded page number to get the next.
     */
    protected void loadComments(int currentPage) {
        if (isLoading)
            return;
        isLoading = true;
        HashMap<String, String> params = new HashMap<>();
        AppLog.debug("articleID:" + article.getId());
        params.put("aId", String.valueOf(article.getId()));
        params.put("pageNum", String.valueOf(currentPage + 1));
        showProgress();
        startTaskWithParams(1043, "article/getComment4Article", params);
    }


    protected void loadArticleDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(article.getId()));
        params.put("uid", String.valueOf(article.getUid()));
        startTaskWithParams(1042, "article/getArticleDetail", params);
    }


    /**
     * Liking builds a local like, sends the increment (request 1048) and saves the like locally
     * without waiting for the response; unliking only deletes the local record and sends nothing.
     * The switch in onTaskComplete has no case for 1048.
     */
    protected void toggleCommentLike(int position) {
        Comment comment = comments.get(position);
        ArticleCommentLike commentLike = comment.fetchCommentLike();
        if (commentLike == null) {
            commentLike = new ArticleCommentLike();
            commentLike.setType(1);
            commentLike.setArticleType(article.getType());
            commentLike.setArticleId(article.getId());
            commentLike.setCommentId(comment.getCid());
            showProgress();
            HashMap<String, String> params = new HashMap<>();
            params.put("commentId", String.valueOf(comment.getCid()));
            startTaskWithParams(1048, "article/increaseCommentLikeNum", params);
            // commentLikeDao is created in loadCommentLikes, so that method must have run first.
            commentLikeDao.save(commentLike);
            comment.setCommentLike(commentLike);
        } else {
            commentLikeDao.delete(commentLike.getId());
            comment.setCommentLike(null);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * The liked flag comes only from the local database, looked up by article id; this method also
     * creates likeDao, which toggleArticleLike needs.
     */
    protected void loadUserLikeState() {
        likeDao = new ArticleLikeDao(getApplicationContext(), app.getDbHelper());
        ArticleLike like = likeDao.findLike(article.getId());
        if (like != null) {
            article.setUserLike(true);
        } else {
            article.setUserLike(false);
        }
    }


    protected void loadCommentLikes() {
        commentLikeDao = new ArticleCommentLikeDao(getApplicationContext(), app.getDbHelper());
        // This fragment is appended to the DAO's query and keeps type-1 likes for this article
        // only.
        String query = "and type=1 and article_id=" + article.getId();
        commentLikes = commentLikeDao.query(query);
    }


    /**
     * Leaves collect unchanged when the service list is empty or the user is logged out; otherwise
     * it takes the first entry whose article id and user id match, with the stored string user id
     * parsed as an int.
     */
    protected void loadUserCollect() {
        List<UserCollect> collects = app.getService().getCollects();
        if (collects == null || collects.size() == 0) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            return;
        }
        for (UserCollect col : collects) {
            if (col.getArticleId() == 0) {
                continue;
            }
            if (col.getArticleId() == article.getId() && col.getUserId() == Integer.parseInt(app.getCurrentUser().getId())) {
                collect = col;
                break;
            }
        }
    }


    protected void updateLikeIcon() {
        if (article.isUserLike()) {
            likeIcon.setImageResource(R.drawable.icon_like);
        } else {
            likeIcon.setImageResource(R.drawable.icon_like_nor);
        }
    }


    /**
     * Matches likes to comments by cid, then removes the matched likes from commentLikes so later
     * pages scan fewer entries. The removal happens after the loops so the list is not changed
     * while it is being iterated, and nothing happens when either list is null or empty.
     */
    protected void attachCommentLikes(List<Comment> remoteComments) {
        if (remoteComments == null || commentLikes == null || remoteComments.size() == 0 || commentLikes.size() == 0) {
            return;
        }
        List<ArticleCommentLike> activeLikes = new ArrayList<>();
        for (Comment comment : remoteComments) {
            for (ArticleCommentLike like : commentLikes) {
                if (comment.getCid() == like.getCommentId()) {
                    comment.setCommentLike(like);
                    activeLikes.add(like);
                }
            }
        }

        for (ArticleCommentLike dc : activeLikes) {
            commentLikes.remove(dc);
        }
        activeLikes.clear();
    }


    /**
     * A null collect leaves the icon as it is.
     */
    protected void updateCollectIcon() {
        if (collect != null) {
            if (collect.getIsDel() == 0) {
                collectIcon.setImageResource(R.drawable.icon_star_fill);
            } else {
                collectIcon.setImageResource(R.drawable.icon_star);
            }
        }
    }


    /**
     * Only liking sends an increment; the unlike branch changes the flag and deletes the local
     * like, with no server request.
     */
    protected void toggleArticleLike() {
        // likeDao must already be set by loadUserLikeState.
        if (article.isUserLike()) {
            article.setUserLike(false);
            likeDao.deleteLike(article.getId());
        } else {
            article.setUserLike(true);
            ArticleLike like = new ArticleLike();
            like.setType(1);
            like.setArticleId(article.getId());
            like.setArticleType(article.getType());
            Date date = new Date();
            // Article likes store only the day, unlike comments, which use seconds.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            like.setDate(formatter.format(date));
            showProgress();
            startTaskWithParams(1047, "article/increaseArticleLikeNum", buildArticleLikeParams(like));
            likeDao.saveLike(like);
        }
        updateLikeIcon();
    }


    /**
     * The first tap creates the record and inserts it (1045), and that response supplies its id;
     * later taps flip isDel between 0 and 1 and send an update (1046). The icon changes at once,
     * before any response.
     */
    protected void toggleCollect() {
        if (collect == null) {
            collect = new UserCollect();
            collect.setUserId(Integer.parseInt(app.getCurrentUser().getId()));
            collect.setTitle(article.getTitle());
            collect.setIsDel(0);
            collect.setGoodsId(-1);
            collect.setCollectType(1);
            collect.setArticleId(article.getId());
            collect.setInterestId(-1);
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            collect.setDate(formatter.format(date));
            startTaskWithParams(1045, "user/insertUserCollects", buildCollectParams(collect));
        } else {
            if (collect.getIsDel() == 0) {
                collect.setIsDel(1);
            } else {
                collect.setIsDel(0);
            }
            startTaskWithParams(1046, "user/updateUserCollects", buildCollectParams(collect));
        }
        updateCollectIcon();
    }


    /**
     * Position -1 posts a top-level comment, and any other position replies to
     * comments.get(position); empty text shows a toast and keeps the dialog open.
     */
    protected void showCommentDialog(final int position) {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetStyle);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_comment, null);
        final EditText editText = layout.findViewById(R.id.et_dlg_comment);
        final Button okBtn = layout.findViewById(R.id.bt_dlg_comment);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = editText.getText().toString();
                if (TextUtils.isEmpty(comment)) {
                    showToast("内容不能为空");
                    return;
                }
                dialog.dismiss();
                if (position == -1) {
                    postComment(comment);
                } else {
                    replyToComment(position, comment);
                }
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }


    /**
     * Same flow as the comment dialog, but the entered text is sent as the report reason for the
     * comment at position.
     */
    protected void showReportDialog(final int position) {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetStyle);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_report, null);
        final EditText editText = layout.findViewById(R.id.et_dlg_report);
        final Button okBtn = layout.findViewById(R.id.bt_dlg_report);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = editText.getText().toString();
                if (TextUtils.isEmpty(comment)) {
                    showToast("内容不能为空");
                    return;
                }
                dialog.dismiss();
                reportComment(position, comment);
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }


    @Override
    public void onTaskComplete(int requestId, HttpResponse response) {
        super.onTaskComplete(requestId, response);
        // The request ids here pair with the requests above: 1043 comments, 1042 detail, 1049
        // comment post, 1045/1046 collect insert/update, 1062 report.
        switch (requestId) {
            // A failed code closes the screen, and a null page means there is nothing more to
            // load. Likes are attached before addAll so the adapter draws the right state.
            case 1043:
                isLoading = false;
                if (Integer.parseInt(response.getCode()) != 0) {
                    showToast("获取信息失败");
                    finish();
                    return;
                }
                try {
                    PagesComment data = response.getObject(PagesComment.class);
                    if (data == null) {
                        isLastPage = true;
                        adapter.setNoMoreData(true);
                        return;
                    }
                    pagesComment = data;
                    attachCommentLikes(data.getData());
                    comments.addAll(data.getData());
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1042:
                if (Integer.parseInt(response.getCode()) != 0) {
                    showToast("获取信息失败");
                    finish();
                    return;
                }
                try {
                    // If articleDetail is null, finish() is called and bindArticleDetail is
                    // skipped.
                    articleDetail = response.getObject(ArticleDetail.class);
                    if (articleDetail == null) {
                        showToast("获取信息失败");
                        finish();
                        return;
                    }
                    bindArticleDetail();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("获取信息失败");
                    finish();
                }
                break;
            case 1049:
                // Only the server message is shown; the comment list is not reloaded here.
                showToast(response.getMessage());
                break;
            // The response data is the new record's server id, stored so later updates include it;
            // the record is then added to the service list that loadUserCollect reads.
            case 1045:
                if (Integer.parseInt(response.getCode()) != 0) {
                    showToast("错误，请重试");
                    return;
                }
                collect.setId(Integer.parseInt(response.getData()));
                app.getService().addCollect(collect);
                break;
            case 1046:
                if (Integer.parseInt(response.getCode()) != 0) {
                    showToast("错误，请重试");
                    return;
                }
                // The record is removed from the service's collect list whatever its isDel value.
                app.getService().removeCollect(collect);
                break;
            case 1062:
                if (Integer.parseInt(response.getCode()) != 0) {
                    showToast("错误，请重试");
                } else {
                    showToast("反馈成功");
                }
                break;
        }
    }


    /**
     * Code 5001 comes from the collect icon, so after login the collect state is reloaded and the
     * requested toggle is done. Code 5002 comes from comment actions and only reloads state, so
     * the user taps again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 5001:
                loadUserCollect();
                updateLikeIcon();
                toggleCollect();
                break;
            case 5002:
                loadUserCollect();
                updateLikeIcon();
                break;
        }
    }


    public class OnViewClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Collecting and writing a new comment require a login; liking the article does not.
            switch (v.getId()) {
                case R.id.ll_activity_article_head:
                    openAuthorProfile();
                    break;
                case R.id.iv_activity_article_like:
                    toggleArticleLike();
                    break;
                case R.id.iv_activity_article_collect:
                    if (!UserSession.isLoggedIn()) {
                        openActivityForResult(LoginActivity.class, 5001);
                    } else {
                        toggleCollect();
                    }
                    break;
                case R.id.iv_activity_article_comments:
                    // Scrolls so the top of the comment list sits at the top of the scroll view.
                    scrollView.scrollTo(commentsList.getLeft(), commentsList.getTop());
                    break;
                case R.id.tv_activity_article_back:
                    if (!UserSession.isLoggedIn()) {
                        openActivityForResult(LoginActivity.class, 5002);
                    } else {
                        showCommentDialog(-1);
                    }
                    break;
            }
        }
    }


    // Loads the next comment page once the view is scrolled to the bottom.
    public class ScrollListener implements NestedScrollView.OnScrollChangeListener {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (scrollY > oldScrollY) {
                AppLog.debug("Scroll DOWN");
            }
            if (scrollY < oldScrollY) {
                AppLog.debug("Scroll UP");
            }
            if (scrollY == 0) {
                AppLog.debug("TOP SCROLL");
            }
            // The bottom is reached when scrollY reaches child height minus viewport height; for
            // example, 3000 px of content in a 1000 px view triggers at 2000.
            if (scrollY >= (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                AppLog.debug("BOTTOM SCROLL");
                // An article without comments has no list to page.
                if (!isLastPage && !noComments) {
                    // No page has loaded yet, so there is no page number to continue from.
                    if (pagesComment == null) {
                        return;
                    }
                    // For example, page 3 of 3 marks the end, while page 2 of 3 calls
                    // loadComments(2), which requests pageNum 3.
                    if (pagesComment.getCurrentPage() >= pagesComment.getTotalPage()) {
                        isLastPage = true;
                        adapter.setNoMoreData(true);
                    } else {
                        loadComments(pagesComment.getCurrentPage());
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AnguiApp) getApplication();
        // Adapter events: 1 toggles the comment like, 2 opens or replies, and any other value
        // opens the report dialog.
        itemClickListener = new IntPairListener() {
            @Override
            public void onValuesChanged(int position, int event) {
                if (event == 1) {
                    toggleCommentLike(position);
                } else if (event == 2) {
                    onCommentClicked(position);
                } else {
                    showReportDialog(position);
                }
            }
        };
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        commentLikeDao = null;
        likeDao = null;
        commentLikes = null;
        collect = null;
        app = null;
        article = null;
        articleDetail = null;
        pagesComment = null;
        comments = null;
        layoutManager = null;
        adapter = null;
        itemClickListener = null;
        toolbar = null;
        isLoading = false;
        isLastPage = false;
        titleView = null;
        likeIcon = null;
        collectIcon = null;
        commentsIcon = null;
        commentsList = null;
        scrollView = null;
    }
}

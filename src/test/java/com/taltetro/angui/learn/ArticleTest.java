/*
 * Exercises the article reader screen against the test server: comments and replies, likes kept
 * both at the server and in local tables, collecting, the author page, reports, a link article and
 * scrolling. `open()` builds the reader for article 101 and waits for its text and its seeded
 * comment, so each test starts from a loaded screen. What each tap sent is then read back from the
 * server through `api`. Comment and report sheets are filled and sent with `sendSheet`, which
 * returns the toast.
 */
package com.taltetro.angui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taltetro.angui.R;
import com.taltetro.angui.dao.ArticleCommentLikeDao;
import com.taltetro.angui.dao.ArticleLikeDao;
import com.taltetro.angui.ui.ArticleActivity;
import com.taltetro.angui.ui.ArticleActivity4Url;
import com.taltetro.angui.ui.ArticleList4Collect;
import com.taltetro.angui.ui.ArticleList4Other;
import com.taltetro.angui.ui.PersonActivity;
import com.taltetro.angui.ui.SubCommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends LearnTestSupport {
    /**
     * This is the one comment article 101 starts with; its id is 201, the parent the reply checks
     * look under.
     */
    static final String SEED_COMMENT = "欢迎大家在这里讨论两票三制。";

    /** Opens article 101 as the article list does and waits for its detail and comments. */
    private ArticleActivity open() throws Exception {
        // The Article from `article(101)` goes in as the extra, the same way the list passes it.
        Intent intent = new Intent(app, ArticleActivity.class).putExtra("article", article(101));
        ArticleActivity screen = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // The content view may not exist yet, hence the null check before its text is read.
        waitFor(() -> screen.findViewById(R.id.tv_activity_article_content) != null
                && ((TextView) screen.findViewById(R.id.tv_activity_article_content)).getText().length() > 0);
        waitFor(() -> comment(screen, SEED_COMMENT) != null);
        return screen;
    }

    private static View comment(android.app.Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.rv_activity_article_comments);
        // Returns null until the list and its adapter exist, so callers can poll it with
        // `waitFor`.
        return list == null || list.getAdapter() == null ? null : row(list, text);
    }

    private JSONArray subComments(int parentId) throws Exception {
        // Reads page 1 of the replies under a top comment from the server.
        return ((JSONObject) api("article/getSubComment", "parentId", parentId, "pageNum", 1)).getJSONArray("data");
    }

    @Test
    public void articleShowsItsCommentsTakesACommentAReplyAndSubReplies() throws Exception {
        ArticleActivity screen = open();
        assertEquals("两票三制是什么", ((TextView) screen.findViewById(R.id.tv_activity_article_title)).getText().toString());
        assertEquals("安规编辑部", ((TextView) screen.findViewById(R.id.tv_activity_article_username)).getText().toString());

        screen.findViewById(R.id.tv_activity_article_back).performClick();
        // An empty comment is refused with a toast, so only the second send reaches the server.
        assertEquals("内容不能为空", sendSheet(R.id.et_dlg_comment, R.id.bt_dlg_comment, ""));
        assertEquals("评论成功", sendSheet(R.id.et_dlg_comment, R.id.bt_dlg_comment, "写得很清楚"));
        // `totalItem` 2 is the seed comment plus the one just sent.
        assertEquals(2, ((JSONObject) api("article/getComment4Article", "aId", 101, "pageNum", 1)).getIntValue("totalItem"));

        // A comment without replies is answered straight away.
        comment(screen, SEED_COMMENT).findViewById(R.id.tv_rv_item_comment_back).performClick();
        // With no replies yet, the reply button opens the comment sheet at once, and the reply is
        // stored with `tcId` 201, the seed comment.
        assertEquals("评论成功", sendSheet(R.id.et_dlg_comment, R.id.bt_dlg_comment, "同意"));
        JSONObject reply = subComments(201).getJSONObject(0);
        assertEquals("同意", reply.getString("content"));
        assertEquals(201, reply.getIntValue("tcId"));

        // Opened again, the comment has a reply and leads to its thread.
        ArticleActivity again = open();
        // Now that the seed comment has a reply, the same button opens the thread screen instead
        // of the sheet.
        comment(again, SEED_COMMENT).findViewById(R.id.tv_rv_item_comment_back).performClick();
        Intent thread = shadowOf(again).getNextStartedActivity();
        assertEquals(SubCommentActivity.class.getName(), thread.getComponent().getClassName());
        SubCommentActivity sub = Robolectric.buildActivity(SubCommentActivity.class, thread).setup().get();
        RecyclerView replies = sub.findViewById(R.id.rv_activity_sub_comment);
        waitFor(() -> replies.getAdapter() != null && row(replies, "同意") != null);

        // A reply to a reply still hangs off the top comment, and names the reply it answers.
        row(replies, "同意").findViewById(R.id.tv_rv_item_comment_back).performClick();
        assertEquals("评论成功", sendSheet(R.id.et_dlg_comment, R.id.bt_dlg_comment, "补充一点"));
        // The second reply is still found under parent 201, but its `tcId` is the first reply's
        // `cid` rather than 201.
        JSONObject subReply = subComments(201).getJSONObject(1);
        assertEquals("补充一点", subReply.getString("content"));
        assertEquals(reply.getIntValue("cid"), subReply.getIntValue("tcId"));
    }

    @Test
    public void likesAreCountedOnceAndKeptLocallyAndACommentIsReported() throws Exception {
        ArticleActivity screen = open();
        screen.findViewById(R.id.iv_activity_article_like).performClick();
        waitFor(() -> {
            try {
                // The server's like count must reach 4 from this single tap; any failed call while
                // polling just counts as not yet.
                return ((JSONObject) api("article/getArticleById4User", "aid", 101, "uid", 1)).getIntValue("likes") == 4;
            } catch (Exception e) {
                return false;
            }
        });
        ArticleLikeDao likes = new ArticleLikeDao(app, app.getDbHelper());
        // The like is also written to the local table, keyed by the article id.
        assertNotNull(likes.findLike(101));

        View row = comment(screen, SEED_COMMENT);
        row.findViewById(R.id.iv_rv_item_comment_thumb).performClick();
        waitFor(() -> {
            try {
                return ((JSONObject) api("article/getComment4Article", "aId", 101, "pageNum", 1))
                        .getJSONArray("data").getJSONObject(0).getIntValue("thumbNum") == 3;
            } catch (Exception e) {
                return false;
            }
        });
        // The query takes an extra clause on the local table, and one row is expected after one
        // thumb on this article.
        assertEquals(1, new ArticleCommentLikeDao(app, app.getDbHelper()).query("and type=1 and article_id=101").size());

        // Opened again, the like shows from the local record; taking a comment's like back sends nothing.
        ArticleActivity again = open();
        // The filled icon on reopening comes from the local like record.
        assertEquals(R.drawable.icon_like, shadowOf(((android.widget.ImageView) again.findViewById(R.id.iv_activity_article_like)).getDrawable()).getCreatedFromResId());
        // Taken back, the like is gone from the local record, so the next opening shows none.
        again.findViewById(R.id.iv_activity_article_like).performClick();
        assertNull(likes.findLike(101));
        comment(again, SEED_COMMENT).findViewById(R.id.iv_rv_item_comment_thumb).performClick();
        // The local comment-like row is gone after the second thumb.
        assertTrue(new ArticleCommentLikeDao(app, app.getDbHelper()).query("and type=1 and article_id=101").isEmpty());

        comment(again, SEED_COMMENT).findViewById(R.id.tv_rv_item_comment_report).performClick();
        assertEquals("反馈成功", sendSheet(R.id.et_dlg_report, R.id.bt_dlg_report, "与文章无关"));
    }

    @Test
    public void collectedArticleIsListedUntilTakenBack() throws Exception {
        ArticleActivity screen = open();
        screen.findViewById(R.id.iv_activity_article_collect).performClick();
        // A non-zero id means the server has answered and the local collect list holds the record
        // it returned.
        waitFor(() -> app.getService().getCollects().stream().anyMatch(c -> c.getArticleId() == 101 && c.getId() != 0));

        ArticleList4Collect collects = Robolectric.buildActivity(ArticleList4Collect.class).setup().get();
        RecyclerView list = collects.findViewById(R.id.rv_activity_article_list);
        waitFor(() -> list.getAdapter() != null && row(list, "两票三制是什么") != null);

        // The second tap takes it back: the same record is marked deleted, here and on the server.
        screen.findViewById(R.id.iv_activity_article_collect).performClick();
        waitFor(() -> {
            try {
                JSONArray onServer = (JSONArray) api("user/getUserCollectsByUid", "uid", 1);
                // Polled until the server lists a single collect for uid 1, flagged `isDel` 1.
                return onServer.size() == 1 && onServer.getJSONObject(0).getIntValue("isDel") == 1;
            } catch (Exception e) {
                return false;
            }
        });
        ArticleList4Collect after = Robolectric.buildActivity(ArticleList4Collect.class).setup().get();
        RecyclerView empty = after.findViewById(R.id.rv_activity_article_list);
        waitFor(() -> empty.getAdapter() != null);
        // A list screen built after the take-back no longer shows the article.
        assertNull(row(empty, "两票三制是什么"));
    }

    @Test
    public void authorPageListsTheirArticlesAndTakesAReport() throws Exception {
        ArticleActivity screen = open();
        // Tapping the author's header starts the person screen, which is then built from that
        // intent.
        screen.findViewById(R.id.ll_activity_article_head).performClick();
        Intent person = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        PersonActivity page = Robolectric.buildActivity(PersonActivity.class, person).setup().get();
        assertEquals("安规编辑部", ((TextView) page.findViewById(R.id.tv_activity_person_name)).getText().toString());

        row(page.findViewById(R.id.rv_activity_person), "他的知识").performClick();
        Intent theirs = shadowOf(page).getNextStartedActivity();
        assertEquals(ArticleList4Other.class.getName(), theirs.getComponent().getClassName());
        ArticleList4Other list = Robolectric.buildActivity(ArticleList4Other.class, theirs).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_activity_article_list);
        // Both of the author's articles are listed, the one open here and the other channel's.
        waitFor(() -> rows.getAdapter() != null && row(rows, "安规考试复习方法") != null);
        assertNotNull(row(rows, "两票三制是什么"));

        page.findViewById(R.id.ll_activity_person_report).performClick();
        assertEquals("反馈成功", sendSheet(R.id.et_dlg_report, R.id.bt_dlg_report, "头像不当"));
    }

    @Test
    public void linkArticleLoadsItsAddress() throws Exception {
        Intent intent = new Intent(app, ArticleActivity4Url.class).putExtra("article", article(103));
        ArticleActivity4Url screen = Robolectric.buildActivity(ArticleActivity4Url.class, intent).setup().get();
        // The web view sits as the first child of the container, so it is taken by index;
        // `getLastLoadedUrl` gives the address the screen loaded.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.if_activity_article_web)).getChildAt(0);
        waitFor(() -> "https://www.server.example/anquan.html".equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void articleWithoutCommentsScrollsToItsEnd() throws Exception {
        Intent intent = new Intent(app, ArticleActivity.class).putExtra("article", article(102));
        ArticleActivity screen = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // Article 102 has no comments, so only its content is awaited.
        waitFor(() -> ((TextView) screen.findViewById(R.id.tv_activity_article_content)).getText().length() > 0);
        NestedScrollView scroll = screen.findViewById(R.id.ns_activity_article);
        // Laying out at 1080 by 50 gives the scroll view a small window; NestedScrollView clamps
        // `scrollTo(0, 10000)` to the content's end, so any positive scroll shows the content is
        // taller than the window.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 1080, 50);
        scroll.scrollTo(0, 10000);
        assertTrue(scroll.getScrollY() > 0);
    }
}

/*
 * Follows a comment pushed by the test server from arrival until it is read. On arrival it must
 * turn on four markers: the Mine tab's badge, CommentMessageManager's unread list, the new-comment
 * notify flag and the comment tab tip in the notification centre. Opening the comment's row must
 * turn all of them off. The test signs in and selects the fifth home tab to find the Mine
 * fragment's badge, then pushes a JSON comment. It then opens the notification centre, lays out
 * the comment list by hand and clicks the first row, which must start the comment screen with the
 * comment as an extra.
 */
package com.taltetro.angui.mine;

import static com.taltetro.angui.mine.MineTestSupport.idle;
import static com.taltetro.angui.mine.MineTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.taltetro.angui.MainTabActivity;
import com.taltetro.angui.R;
import com.taltetro.angui.ServerTestBase;
import com.taltetro.angui.fragment.general.CommentMsgFragment;
import com.taltetro.angui.fragment.general.MineFragment;
import com.taltetro.angui.message.CommentMessageManager;
import com.taltetro.angui.model.net.Comment;
import com.taltetro.angui.ui.CommentActivity;
import com.taltetro.angui.ui.NotifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesCentreTest extends ServerTestBase {

    /**
     * Returns the tip view from the custom view of the given tab, so each tab of the notify layout
     * is assumed to carry a custom view holding tab_content_tip.
     */
    private static View tip(TabLayout tabs, int index) {
        return tabs.getTabAt(index).getCustomView().findViewById(R.id.tab_content_tip);
    }

    @Test
    public void pushedCommentShowsInTheMessagesCentreAndClearsWhenOpened() throws Exception {
        MineTestSupport.login(EDITOR, EDITOR_PWD);
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.nav_view)).getTabAt(4).select();
        // Idling after selecting the fifth tab runs pending fragment work, so the Mine fragment's
        // view exists when the loop below searches for it.
        idle();
        View badge = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                badge = f.getView().findViewById(R.id.iv_fg_mine_msg_tip);
            }
        }
        assertEquals(View.GONE, badge.getVisibility());
        // The pushed JSON has type comment; its data carries the article title, commenter name and
        // content that the row text and the opened comment are checked against below.
        server.push("1", "{\"type\":\"comment\",\"data\":{\"id\":2001,\"cid\":2001,\"articleId\":101,\"articleTitle\":\"两票三制是什么\","
                + "\"userId\":2,\"userName\":\"学员\",\"parentId\":0,\"content\":\"讲得很清楚\",\"type\":1,\"isRead\":0,"
                + "\"date\":\"2024-05-01 10:00:00\"}}");
        waitUntil(() -> CommentMessageManager.getInstance().getUnread().size() == 1);
        assertTrue(app.getSettings().getProfile().getNotify().ismNewComment());
        // The comment is stored before its event is sent on the push thread, so the badge is
        // waited for in its own right.
        View shownBadge = badge;
        waitUntil(() -> shownBadge.getVisibility() == View.VISIBLE);

        NotifyActivity centre = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        TabLayout tabs = centre.findViewById(R.id.nav_activity_notify);
        assertEquals(View.VISIBLE, tip(tabs, 1).getVisibility());
        tabs.getTabAt(1).select();
        idle();
        Fragment comments = null;
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommentMsgFragment) {
                comments = f;
            }
        }
        RecyclerView list = comments.getView().findViewById(R.id.rv_fg_check);
        // RecyclerView creates its child rows only on layout, so the list is measured and laid out
        // at a fixed size before its first row is read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);
        assertEquals("学员:评论了我的:两票三制是什么",
                ((TextView) row.findViewById(R.id.tv_item_rv_check_title)).getText().toString());
        row.performClick();
        idle();

        // Opening the row must start CommentActivity with the Serializable comment and mark it
        // read: the unread list empties, and the notify flag, tab tip and Mine badge all go back
        // to off.
        Intent opened = shadowOf(centre).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("讲得很清楚", ((Comment) opened.getSerializableExtra("comment")).getContent());
        assertTrue(CommentMessageManager.getInstance().getUnread().isEmpty());
        assertFalse(app.getSettings().getProfile().getNotify().ismNewComment());
        assertEquals(View.GONE, tip(tabs, 1).getVisibility());
        assertEquals(View.GONE, badge.getVisibility());
    }
}

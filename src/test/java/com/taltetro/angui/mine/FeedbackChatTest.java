/*
 * Checks that an administrator reply waiting on the test server is fetched when the background
 * services start. Feedback typed in the chat screen must then join it in one conversation, both in
 * the list adapter and in the local message table. Saved credentials in preferences let the login
 * service sign in, and the second started service, GetMsgService, fetches the messages. The
 * adapter gives the received reply view type 0 and the sent feedback view type 1.
 */
package com.taltetro.angui.mine;

import static com.taltetro.angui.mine.MineTestSupport.click;
import static com.taltetro.angui.mine.MineTestSupport.type;
import static com.taltetro.angui.mine.MineTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.taltetro.angui.R;
import com.taltetro.angui.ServerTestBase;
import com.taltetro.angui.adapter.ConversationAdapter;
import com.taltetro.angui.dao.BookmsgDao;
import com.taltetro.angui.model.net.Bookmsg;
import com.taltetro.angui.services.GetMsgService;
import com.taltetro.angui.services.LoginService;
import com.taltetro.angui.ui.ChatActivity;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackChatTest extends ServerTestBase {
    @Test
    public void replyFetchedAtStartAndFeedbackSentAreKeptInTheConversation() throws Exception {
        server.adminReply("1", "题库已更新");
        HttpUtil.getPreferences(app).edit().putString("uid", "1").putString("userEmail", EDITOR)
                .putString("pwd", EDITOR_PWD).commit();

        // startLoginService only records the service starts under Robolectric, so the test takes
        // the two intents in start order and runs each service by hand, the login one first.
        app.startLoginService();
        Intent loginIntent = shadowOf(app).getNextStartedService();
        Intent msgIntent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LoginService.class, loginIntent).create().startCommand(0, 1);
        Robolectric.buildService(GetMsgService.class, msgIntent).create().startCommand(0, 1);
        // The conversation holds exactly one message once the reply is fetched, and the
        // new-conversation notify flag is raised with it.
        waitUntil(() -> app.getConversation().getmMsgList().size() == 1);
        assertTrue(app.getSettings().getProfile().getNotify().ismNewConversation());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        type(chat, R.id.et_activity_chat, "第3题答案有误");
        click(chat, R.id.bt_activity_chat_send);
        ConversationAdapter adapter = (ConversationAdapter) ((ListView) chat.findViewById(R.id.lv_activity_chat)).getAdapter();
        waitUntil(() -> adapter.getCount() == 2);
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));

        // Reading back from the table rather than the adapter shows the sent feedback was
        // persisted as well as displayed.
        List<Bookmsg> kept = new BookmsgDao(app, app.getDbHelper()).queryPage("0", 0);
        assertEquals(2, kept.size());
        assertEquals("题库已更新", ((Bookmsg) adapter.getItem(0)).getContent());
        assertEquals("第3题答案有误", ((Bookmsg) adapter.getItem(1)).getContent());
    }
}

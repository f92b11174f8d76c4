/*
 * Shows the feedback conversation that AnguiApp holds in a ListView, and sends new feedback. A
 * send posts the content, uid and uname. Only when the reply code is "0" is the text stored
 * through app.saveMessage as a message to the administrator, after which the list is redrawn.
 * EventBus "conversation" events are turned into MSG_REFRESH messages on the handler, and stopping
 * at the top of the list pulls older messages while keeping the visible row in place. The listener
 * is added in onCreate and removed in onDestroy.
 */
package com.taltetro.angui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.ConversationAdapter;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.model.net.Bookmsg;
import com.taltetro.angui.model.net.User;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.util.HashMap;

/**
 * 意见反馈: the conversation "0" with the administrator that AnguiApp keeps. A message typed here
 * goes to tiku/msgs/feedBack and is then kept in the conversation; replies come in as
 * "conversation" events. Scrolling to the top loads older messages.
 */
public class ChatActivity extends BaseUi {
    /**
     * Passed to startTaskWithParams and checked in onTaskComplete to pick out the reply to a send.
     */
    private static final int TASK_SEND = 1021;
    /**
     * The only message code this screen's handler intercepts; every other what value goes to
     * BaseUiHandler.
     */
    private static final int MSG_REFRESH = 241;

    private Toolbar toolbar;
    private ListView messageList;
    private EditText contentInput;
    private Button sendButton;
    private AnguiApp app;
    private ConversationAdapter adapter;
    private EventBus.Listener conversationListener;
    /**
     * Holds the text of the latest send until its reply arrives; the saved message uses this
     * value, not the input box.
     */
    private String sentContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_chat);
        app = (AnguiApp) getApplication();

        toolbar = findViewById(R.id.tb_activity_chat);
        messageList = findViewById(R.id.lv_activity_chat);
        contentInput = findViewById(R.id.et_activity_chat);
        sendButton = findViewById(R.id.bt_activity_chat_send);
        setSupportActionBar(toolbar);
        // Non-null here because the toolbar was just made the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(app.getConversation().getmName());

        adapter = new ConversationAdapter(this, app.getConversation());
        messageList.setAdapter(adapter);
        // loadOlderMessages inserts rows at the top, so the last index holds the newest message.
        messageList.setSelection(adapter.getCount() - 1);
        bindListeners();
    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once when scrolling stops with the first row in view, not on every scroll
                // frame, so each stop at the top makes at most one load.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
                    loadOlderMessages();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        conversationListener = new EventBus.Listener() {
            @Override
            public void call(Object data) {
                // events may come from the push thread
                sendMessageWhat(MSG_REFRESH);
            }
        };
        // The listener object is kept in a field so onDestroy can remove exactly this one under
        // the same key.
        EventBus.addListener("conversation", conversationListener);
    }

    private void loadOlderMessages() {
        int before = adapter.getCount();
        app.loadMoreMessages();
        // The count is read straight after the call, so the rows must already be in the list the
        // adapter counts. For example, 20 rows before and 35 after gives added = 15.
        int added = adapter.getCount() - before;
        // When nothing was added there is no redraw or jump, and the list stays at the top.
        if (added > 0) {
            adapter.notifyDataSetChanged();
            // The new rows take indices 0 to added-1, so selecting index added keeps the former
            // top row on top; with added = 15, the old first row is now at 15.
            messageList.setSelection(added);
        }
    }

    private void sendMessage() {
        // Trimmed first, so input of only spaces counts as empty and is rejected with a toast.
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空");
            return;
        }
        sentContent = content;
        User user = app.getCurrentUser();
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        // The id is already a String in User, so it goes into the params unconverted.
        params.put("uid", user.getId());
        params.put("uname", user.getName());
        startTaskWithParams(TASK_SEND, "tiku/msgs/feedBack", params);
    }

    @Override
    public void onTaskComplete(int task, HttpResponse response) {
        // The superclass handles the reply first; this screen then acts only on its own task.
        super.onTaskComplete(task, response);
        if (task != TASK_SEND) {
            return;
        }
        // The code is compared as the string "0". Any other code, including null, shows the
        // server's message and saves nothing.
        if (!"0".equals(response.getCode())) {
            showToast(response.getMessage());
            return;
        }
        // kept as a message to the administrator, as FeedBackActivity keeps a question report
        User user = app.getCurrentUser();
        Bookmsg bookmsg = new Bookmsg();
        bookmsg.setFuid(user.getId());
        bookmsg.setFuname(user.getName());
        bookmsg.setFuportrait(user.getPortrait());
        bookmsg.setTuid("0");
        bookmsg.setTuname("管理员");
        bookmsg.setContype("0");
        bookmsg.setContent(sentContent);
        bookmsg.setConvid("0");
        bookmsg.setUid("0");
        bookmsg.setType(5);
        bookmsg.setDate(app.getCurrentTime());
        // The message is saved only after the server accepts it, so a failed send leaves no local
        // copy. The input is cleared only at this point, so the text stays available for a retry.
        app.saveMessage(bookmsg);
        contentInput.setText("");
        refreshMessages();
    }

    @Override
    public void onTaskError(int task) {
        super.onTaskError(task);
        // TASK_SEND is the only task this class starts, so every error here is reported as a
        // failed send.
        showToast("发送失败，请重试");
    }

    private void refreshMessages() {
        // Notifying first gives the list its new count before it jumps to the last row.
        adapter.notifyDataSetChanged();
        messageList.setSelection(adapter.getCount() - 1);
    }

    @Override
    protected BaseUiHandler createHandler() {
        return new BaseUiHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                // Redrawing here, in the handler, avoids touching views from the listener's call,
                // which may run on the push thread.
                if (msg.what == MSG_REFRESH) {
                    refreshMessages();
                } else {
                    super.handleMessage(msg);
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal stops later events from reaching this destroyed screen; nulling the field drops
        // the reference this class holds.
        EventBus.removeListener("conversation", conversationListener);
        conversationListener = null;
    }
}

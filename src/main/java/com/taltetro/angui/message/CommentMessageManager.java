package com.taltetro.angui.message;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.localdal.general.CommentDao;
import com.taltetro.angui.model.net.Comment;

import java.util.List;

/**
 * Comments and replies on the user's articles and comments, pushed to the user and kept in table
 * comment. Unread ones are listed in the message centre and flagged on the Mine tab.
 */
public class CommentMessageManager {
    private static CommentMessageManager instance;
    private final AnguiApp app;
    private final CommentDao dao;

    private CommentMessageManager(AnguiApp app) {
        this.app = app;
        dao = new CommentDao(app, app.getDbHelper());
    }

    public static void init(AnguiApp app) {
        instance = new CommentMessageManager(app);
    }

    public static CommentMessageManager getInstance() {
        return instance;
    }

    /**
     * A new list on each call, oldest first.
     */
    public List<Comment> getUnread() {
        return dao.queryList("and is_read=0 order by id");
    }

    public void markRead(Comment comment) {
        comment.setIsRead(1);
        dao.getDatabase().execSQL("Update comment Set is_read=1 Where id=?", new Object[]{comment.getId()});
        if (getUnread().isEmpty()) {
            app.getSettings().setNotifyComment(false);
            EventBus.notifyListeners("comment_msg", false);
        }
    }

    public void clearUnread() {
        dao.getDatabase().execSQL("Update comment Set is_read=1 Where is_read=0");
        app.getSettings().setNotifyComment(false);
        EventBus.notifyListeners("comment_msg", false);
    }

    /**
     * A pushed comment: stored unread under a local id (cid keeps the server's), flagged and
     * announced as "comment_msg".
     */
    public void receive(Comment comment) {
        comment.setId(0);
        comment.setIsRead(0);
        dao.insertComment(comment);
        app.getSettings().setNotifyComment(true);
        EventBus.notifyListeners("comment_msg", true);
    }
}

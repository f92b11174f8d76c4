package com.taltetro.angui.message;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.localdal.general.BookmsgDao;
import com.taltetro.angui.model.net.Bookmsg;

import java.util.List;

/**
 * Error reports on questions of the user's shared banks (Bookmsg of type 3), pushed to the user and
 * kept in table BookMsg until they are read.
 */
public class VerifyMessageManager {
    private static VerifyMessageManager instance;
    private final AnguiApp app;
    private final BookmsgDao dao;

    private VerifyMessageManager(AnguiApp app) {
        this.app = app;
        dao = new BookmsgDao(app, app.getDbHelper());
    }

    public static void init(AnguiApp app) {
        instance = new VerifyMessageManager(app);
    }

    public static VerifyMessageManager getInstance() {
        return instance;
    }

    /**
     * A new list on each call, oldest first.
     */
    public List<Bookmsg> getUnread() {
        return dao.queryMsgs("and type=3 order by id");
    }

    public void markRead(Bookmsg msg) {
        dao.getDatabase().delete("BookMsg", "id=?", new String[]{msg.getId()});
        if (getUnread().isEmpty()) {
            app.getSettings().setNotifyVerify(false);
            EventBus.notifyListeners("verify_msg", false);
        }
    }

    public void clearUnread() {
        dao.getDatabase().delete("BookMsg", "type=3", null);
        app.getSettings().setNotifyVerify(false);
        EventBus.notifyListeners("verify_msg", false);
    }

    /**
     * A pushed report: stored, flagged and announced as "verify_msg".
     */
    public void receive(Bookmsg msg) {
        dao.insertMsg(msg);
        app.getSettings().setNotifyVerify(true);
        EventBus.notifyListeners("verify_msg", true);
    }
}

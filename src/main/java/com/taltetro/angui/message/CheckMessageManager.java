package com.taltetro.angui.message;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.localdal.general.CheckDetailDao;
import com.taltetro.angui.model.net.CheckDetail;

import java.util.List;

/**
 * Review results pushed to the user, kept in table check_detail. Unread ones are listed in the
 * message centre and flagged on the Mine tab.
 */
public class CheckMessageManager {
    private static CheckMessageManager instance;
    private final AnguiApp app;
    private final CheckDetailDao dao;

    private CheckMessageManager(AnguiApp app) {
        this.app = app;
        dao = new CheckDetailDao(app, app.getDbHelper());
    }

    public static void init(AnguiApp app) {
        instance = new CheckMessageManager(app);
    }

    public static CheckMessageManager getInstance() {
        return instance;
    }

    /**
     * A new list on each call, oldest first.
     */
    public List<CheckDetail> getUnread() {
        return dao.queryList("and is_read=0 order by id");
    }

    public void markRead(CheckDetail detail) {
        detail.setIsRead(1);
        dao.getDatabase().execSQL("Update check_detail Set is_read=1 Where id=?", new Object[]{detail.getId()});
        if (getUnread().isEmpty()) {
            app.getSettings().setNotifyCheck(false);
            EventBus.notifyListeners("check_msg", false);
        }
    }

    public void clearUnread() {
        dao.getDatabase().execSQL("Update check_detail Set is_read=1 Where is_read=0");
        app.getSettings().setNotifyCheck(false);
        EventBus.notifyListeners("check_msg", false);
    }

    /**
     * A pushed review result: stored unread, flagged and announced as "check_msg".
     */
    public void receive(CheckDetail detail) {
        detail.setIsRead(0);
        dao.insertDetail(detail);
        app.getSettings().setNotifyCheck(true);
        EventBus.notifyListeners("check_msg", true);
    }
}

package com.taltetro.angui.message;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.model.net.Bookmsg;

/**
 * Replies of the administrator, pushed to the user: kept in the administrator conversation (table
 * BookMsg), flagged on the Mine tab and announced as "conversation".
 */
public class BookMessageManager {
    private static BookMessageManager instance;
    private final AnguiApp app;

    private BookMessageManager(AnguiApp app) {
        this.app = app;
    }

    public static void init(AnguiApp app) {
        instance = new BookMessageManager(app);
    }

    public static BookMessageManager getInstance() {
        return instance;
    }

    public void receive(Bookmsg msg) {
        app.saveMessage(msg);
        app.getSettings().setNotifyConversation(true);
        EventBus.notifyListeners("conversation", true);
    }
}

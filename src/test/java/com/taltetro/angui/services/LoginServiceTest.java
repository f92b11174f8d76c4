/*
 * Robolectric tests that run the app's login flow against a BackendServer started in a temporary
 * folder, with credentials saved in the app preferences as an earlier login would leave them. Each
 * test starts the login service through AnguiApp, takes the intents it sent from the shadow
 * application and drives the services by hand, then polls with sleeps because the network work
 * finishes on other threads. tearDown resets the connection, the session and the server so the
 * next test starts logged out.
 */
package com.taltetro.angui.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.common.ImConnection;
import com.taltetro.angui.message.CheckMessageManager;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private BackendServer server;

    @After
    public void tearDown() {
        // ImConnection and UserSession hold static state, so without this reset a timer, a
        // connection or a user id from one test would carry into the next.
        ImConnection.cancelTimer();
        ImConnection.disconnect();
        UserSession.userId = null;
        server.stop();
    }

    @Test
    public void savedLoginSignsInAndReceivesPushedReviewResults() throws Exception {
        server = BackendServer.start(dir.getRoot());
        AnguiApp.setServer(server.baseUrl(), server.wsUrl());
        AnguiApp app = (AnguiApp) RuntimeEnvironment.getApplication();
        HttpUtil.getPreferences(app).edit().putString("userEmail", "editor@angui.example").putString("pwd", "Angui2024").commit();
        // The check result is handed to the server before the service starts, so the assertions
        // rely on the server keeping it for user 1 and delivering it once the app connects.
        server.push("1", "{\"type\":\"check\",\"data\":{\"id\":7,\"userId\":1,\"type\":9,\"objectId\":3,\"objectType\":1,"
                + "\"objectTitle\":\"停电作业要点\",\"result\":1,\"opinion\":\"\",\"adminName\":\"管理员\",\"isRead\":0,\"date\":1700000000000}}");

        app.startLoginService();
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric records started services without running them, so the login service is
        // created and given one start command here.
        Robolectric.buildService(LoginService.class, started).create().startCommand(0, 1);
        // Polls for up to 100 × 100 ms, about ten seconds, and stops as soon as the unread list
        // holds the pushed message.
        for (int i = 0; i < 100 && CheckMessageManager.getInstance().getUnread().isEmpty(); i++) {
            Thread.sleep(100);
        }

        assertEquals("安规编辑部", app.getCurrentUser().getName());
        assertEquals("停电作业要点", CheckMessageManager.getInstance().getUnread().get(0).getObjectTitle());
        assertTrue(app.getSettings().getProfile().getNotify().ismNewCheck());
    }

    @Test
    public void messageServiceStopsWhenTheSavedLoginIsRefused() throws Exception {
        server = BackendServer.start(dir.getRoot());
        AnguiApp.setServer(server.baseUrl(), server.wsUrl());
        AnguiApp app = (AnguiApp) RuntimeEnvironment.getApplication();
        // The saved password differs from the server's, so the login is refused; with a saved uid,
        // startLoginService also starts the message service, whose intent is taken second below.
        HttpUtil.getPreferences(app).edit().putString("uid", "1").putString("userEmail", "editor@angui.example")
                .putString("pwd", "changed").commit();

        app.startLoginService();
        Intent login = shadowOf(app).getNextStartedService();
        Intent messages = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LoginService.class, login).create().startCommand(0, 1);
        GetMsgService waiting = Robolectric.buildService(GetMsgService.class, messages).create().startCommand(0, 1).get();
        // it waits a minute for the login before it gives up
        for (int i = 0; i < 700 && !shadowOf(waiting).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }

        assertTrue(shadowOf(waiting).isStoppedBySelf());
        assertFalse(UserSession.isLoggedIn());
    }
}

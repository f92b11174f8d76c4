package com.taltetro.angui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltetro.angui.common.ImConnection;
import com.taltetro.angui.services.LoginService;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.ApiClient;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The backend stand-in on 127.0.0.1 with the app pointed at it; signing in, waiting and reading screens. */
public abstract class ServerTestBase {
    /** Seed users: the editor (author of the seed articles and materials, no points), the examiner (1300 points). */
    protected static final String EDITOR = "editor@angui.example", EDITOR_PWD = "Angui2024";
    protected static final String EXAMINER = "examiner@angui.example", EXAMINER_PWD = "Exam2024";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    protected BackendServer server;
    protected AnguiApp app;

    @Before
    public void startServer() throws Exception {
        ShadowEnvironment.addExternalDir(dir.newFolder("sdcard").getPath());
        server = BackendServer.start(dir.newFolder("server"));
        AnguiApp.setServer(server.baseUrl(), server.wsUrl());
        app = (AnguiApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ImConnection.cancelTimer();
        ImConnection.disconnect();
        UserSession.userId = null;
        UserSession.sid = null;
        server.stop();
    }

    /** Signs the user in through LoginService, as the app does at its start. */
    protected void signIn(String email, String pwd) throws InterruptedException {
        HttpUtil.getPreferences(app).edit().putString("userEmail", email).putString("pwd", pwd).commit();
        app.startLoginService();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LoginService.class, started).create().startCommand(0, 1);
        waitFor(() -> app.getCurrentUser() != null && email.equals(app.getCurrentUser().getEmail()));
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Clicks the view and waits for the toast that tells the outcome. */
    protected static String clickForToast(View view) throws InterruptedException {
        ShadowToast.reset();
        view.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts on screen after a layout pass, so lists bind their rows. */
    protected static List<String> texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Calls the stand-in directly (setting data up, or reading what reached it); its whole envelope. */
    protected JSONObject call(String api, Object... keyValues) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        return JSON.parseObject(new ApiClient(api, app).postForm(params));
    }
}

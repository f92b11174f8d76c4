package com.taltetro.angui.learn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.common.ImConnection;
import com.taltetro.angui.model.net.Article;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in and signs the seed editor (author of the seed articles) in. */
public abstract class LearnTestSupport {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    protected BackendServer server;
    protected AnguiApp app;

    @Before
    public void startServerAndSignIn() throws Exception {
        ShadowEnvironment.addExternalDir(dir.newFolder("sdcard").getPath());
        server = BackendServer.start(dir.newFolder("server"));
        AnguiApp.setServer(server.baseUrl(), server.wsUrl());
        app = (AnguiApp) RuntimeEnvironment.getApplication();
        HttpUtil.getPreferences(app).edit().putString("userEmail", "editor@angui.example").putString("pwd", "Angui2024").commit();
        app.startLoginService();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LoginService.class, started).create().startCommand(0, 1);
        waitFor(() -> app.getCurrentUser() != null);
    }

    @After
    public void tearDown() {
        ImConnection.cancelTimer();
        ImConnection.disconnect();
        UserSession.userId = null;
        server.stop();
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

    /** Types into the comment or report sheet just opened and sends it; returns the toast. */
    protected static String sendSheet(int inputId, int buttonId, String text) throws InterruptedException {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(inputId)).setText(text);
        return clickForToast(sheet.findViewById(buttonId));
    }

    /** The row of a laid-out list that shows the text, or null. */
    protected static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** What the server answers now (the data of its envelope). */
    protected Object api(String path, Object... keyValues) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        return JSON.parseObject(new ApiClient(path, app).postForm(params)).get("data");
    }

    /** An article as the lists hand it on, read from the server. */
    protected Article article(int id) throws Exception {
        Article a = JSON.toJavaObject((JSONObject) api("article/getArticleById4User", "aid", id, "uid", 1), Article.class);
        a.pic2List();
        return a;
    }
}

package com.taltetro.angui.materials;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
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

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in, signs the seed editor (0 points) in and drives the material screens. */
public abstract class MaterialsTestBase {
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

    /** The list row showing a material's name, after the list has been laid out. */
    protected static View row(Activity activity, int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(R.id.tv_rv_item_material_discription);
            if (title != null && name.equals(title.getText().toString())) return child;
        }
        return null;
    }

    /** Answers the file picker the screen has just opened. */
    protected static void answerPicker(Activity activity, Intent result) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** The materials the server lists now, by name. */
    protected Map<String, JSONObject> serverMaterials() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNum", 1);
        String body = new ApiClient("material/material4user", app).postForm(params);
        Map<String, JSONObject> byName = new HashMap<>();
        for (Object m : JSON.parseObject(body).getJSONObject("data").getJSONArray("data")) {
            byName.put(((JSONObject) m).getString("name"), (JSONObject) m);
        }
        return byName;
    }
}

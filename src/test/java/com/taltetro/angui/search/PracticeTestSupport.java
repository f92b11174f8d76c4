package com.taltetro.angui.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.common.ImConnection;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.mystudiolib.httpbase.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The stand-in, waiting on the app's request threads, reading screens, the bank and the user the practice tab has. */
final class PracticeTestSupport {
    private PracticeTestSupport() {
    }

    static AnguiApp app() {
        return (AnguiApp) RuntimeEnvironment.getApplication();
    }

    static BackendServer startServer(File dir) throws IOException {
        BackendServer server = BackendServer.start(dir);
        AnguiApp.setServer(server.baseUrl(), server.wsUrl());
        return server;
    }

    static void stop(BackendServer server) {
        ImConnection.cancelTimer();
        ImConnection.disconnect();
        UserSession.userId = null;
        UserSession.sid = null;
        server.stop();
    }

    static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The current bank loaded into memory, as the practice tab does when it opens. */
    static void loadCurrentBank() {
        List<Integer> replies = new ArrayList<>();
        app().startDataSync(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        });
        await(() -> replies.contains(241));
    }

    /** Signs the stand-in's editor (id 1, 安规编辑部) in through the login screen. */
    static void login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_activity_login_username, "editor@angui.example");
        type(login, R.id.et_activity_login_pwd, "Angui2024");
        ((CheckBox) login.findViewById(R.id.cb_activity_login_protocol)).setChecked(true);
        login.findViewById(R.id.bt_activity_login_login).performClick();
        await(login::isFinishing);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the activity that the screen asked for, with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The visible texts after a layout pass, so lists bind their rows. */
    static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The list row (a child of the list with this id) that shows the text. */
    static View row(Activity activity, int listId, String text) {
        texts(activity);
        ViewGroup list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> rowTexts = new ArrayList<>();
            collect(list.getChildAt(i), rowTexts);
            if (rowTexts.contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(activity));
    }
}

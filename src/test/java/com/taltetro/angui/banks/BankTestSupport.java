package com.taltetro.angui.banks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.util.AnguidbManager;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** What the bank tests share: waiting, reading the screen, the stand-in's banks. */
final class BankTestSupport {
    /** Messages the bank pages send to their host (243: a bank was chosen). */
    static final List<Message> hostMessages = new ArrayList<>();
    static final Handler host = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            hostMessages.add(Message.obtain(msg));
        }
    };

    private BankTestSupport() {
    }

    static AnguiApp app() {
        return (AnguiApp) RuntimeEnvironment.getApplication();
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
    }

    /** Hosts a bank page in a plain activity, as the bank tab's pager does. */
    static View host(Fragment page) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page.getView();
    }

    /** The texts on screen after a layout pass, so lists bind their rows. */
    static List<String> texts(View root) {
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

    /** The view with this id in the list row that shows the given text. */
    static View inRow(View root, int listId, String rowText, int id) {
        texts(root);
        ViewGroup list = root.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> rowTexts = new ArrayList<>();
            collect(list.getChildAt(i), rowTexts);
            if (rowTexts.contains(rowText)) return list.getChildAt(i).findViewById(id);
        }
        throw new AssertionError("no row " + rowText + " in " + texts(root));
    }

    /** A bank of the stand-in as the online list hands it over. */
    static Anguidb onlineBank(String id, String res, String description) {
        Anguidb db = new Anguidb();
        db.setId(id);
        db.setRes(res);
        db.setName(res);
        db.setDiscription(description);
        db.setVersion("3");
        db.setDate("2024-03-01");
        db.setIsactive("1");
        return db;
    }

    /** A bank downloaded and used before: the stand-in's file in facesDir, listed in loadedDbs, copied among the databases. */
    static Anguidb downloaded(BackendServer server, String id, String res, String description) throws Exception {
        Anguidb db = onlineBank(id, res, description);
        File file = new File(StoragePaths.facesDir, HttpUtil.md5(res));
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(server.baseUrl() + "file/download4Tiku?filename=" + res).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        AnguidbManager.getInstance().useDB(db);
        app().switchDatabase(db);
        app().resetToTestDb();
        return db;
    }
}

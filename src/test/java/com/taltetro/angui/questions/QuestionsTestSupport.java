package com.taltetro.angui.questions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.dao.CollectDao;
import com.taltetro.angui.model.tiku.Collect;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The built-in test bank loaded as the practice tab loads it, and reading the question screens. */
final class QuestionsTestSupport {
    private QuestionsTestSupport() {
    }

    static AnguiApp app() {
        return (AnguiApp) RuntimeEnvironment.getApplication();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads the free test bank (type "10") as PracticeFragment does; 241 is the loader's success reply. */
    static void loadTestBank() throws InterruptedException {
        final List<Integer> replies = new ArrayList<>();
        app().startDataSync(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        });
        waitUntil(() -> !replies.isEmpty());
        assertEquals(Integer.valueOf(241), replies.get(0));
    }

    /** Starts a screen with the intent its caller builds and lays it out so pagers bind their pages. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        layout(activity);
        return activity;
    }

    static Intent intentFor(Class<?> screen) {
        return new Intent(app(), screen);
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the paper screens (ViewPager2 of question holders) at this position, swiped to. */
    static View paperPage(Activity activity, int position) {
        ViewPager2 pager = activity.findViewById(R.id.vp_activity_pager);
        pager.setCurrentItem(position, false);
        layout(activity);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> texts(View root) {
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

    /** The marks of the test bank as stored in the app database. */
    static Collect storedMark(int classify, int num) {
        for (Collect c : new CollectDao(app(), app().getDbHelper()).listByType(10)) {
            if (c.getnClass() == classify && c.getnNum() == num) return c;
        }
        return null;
    }
}

/*
 * Checks that each of the general settings screen's three clear rows resets one mark flag for the
 * loaded question bank. The reset must show in the database and in the app's in-memory collect
 * cache. Two rows of bank type 10 are inserted with all three flags set, and the data sync is
 * started and awaited. Then each row is clicked in turn and the flags are read back.
 */
package com.taltetro.angui.mine;

import static com.taltetro.angui.mine.MineTestSupport.click;
import static com.taltetro.angui.mine.MineTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.dao.CollectDao;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.ui.GenSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    /**
     * Encodes each row as its wrong, collect and hidden flags, rows separated by spaces; the two
     * fully marked rows give "111 111".
     */
    private static String marks(List<Collect> rows) {
        StringBuilder sb = new StringBuilder();
        for (Collect c : rows) {
            sb.append(c.getIsWrong()).append(c.getIsCollect()).append(c.getM_nIsHidden()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void eachClearRowClearsOneMarkOfTheCurrentBank() throws Exception {
        AnguiApp app = (AnguiApp) RuntimeEnvironment.getApplication();
        CollectDao dao = new CollectDao(app, app.getDbHelper());
        for (int num = 1; num <= 2; num++) {
            Collect c = new Collect();
            c.setnDbType(10);
            c.setnClass(1);
            c.setnNum(num);
            c.setIsWrong(1);
            c.setIsCollect(1);
            c.setM_nIsHidden(1);
            dao.insert(c);
        }
        List<Integer> replies = new ArrayList<>();
        app.startDataSync(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        });
        // The settings screen is opened only after the sync handler has received a message whose
        // what is 241.
        waitUntil(() -> replies.contains(241));

        GenSetActivity screen = Robolectric.buildActivity(GenSetActivity.class).setup().get();
        click(screen, R.id.ly_gs_clearwrong);
        // Clearing wrong marks turns 111 into 011 in both rows and leaves the other two flags set.
        assertEquals("011 011", marks(dao.listByType(10)));
        click(screen, R.id.ly_gs_clearcollect);
        assertEquals("001 001", marks(dao.listByType(10)));
        click(screen, R.id.ly_gs_clearhidden);
        assertEquals("000 000", marks(dao.listByType(10)));
        assertEquals("000 000", marks(app.getCollectCache().getAllItems()));
    }
}

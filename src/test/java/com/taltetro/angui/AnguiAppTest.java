/*
 * Runs AnguiApp under Robolectric to check the bank it starts with (id "10") and what
 * startDataSync replies through a main-thread Handler. The reply is 241 when the bank loads, with
 * fixed question counts per list, and 244 when the database file holds no valid database.
 */
package com.taltetro.angui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnguiAppTest {

    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final List<Integer> replies = new ArrayList<>();

    /**
     * Polls at most 100 times, 50 ms apart (about 5 seconds), idling the main looper so the
     * handler can record the reply. If no reply arrives, replies.get(0) throws
     * IndexOutOfBoundsException.
     */
    private int loadCurrentBank(AnguiApp app) throws InterruptedException {
        app.startDataSync(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        });
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.get(0);
    }

    @Test
    public void startPreparesTheTestBankAndLoadsItsQuestions() throws Exception {
        AnguiApp app = (AnguiApp) RuntimeEnvironment.getApplication();
        assertEquals("10", app.getDbId());
        assertEquals("测试题库", app.getDbDescription());

        assertEquals(241, loadCurrentBank(app));
        assertEquals(7, app.getExerciseList().size());
        assertEquals(40, app.getGeneralListD().size());
        assertEquals(20, app.getGeneralListA().size());
        assertEquals(20, app.getGeneralListY().size());
        assertEquals(2, app.getGeneralListM().size());
        assertEquals(2, app.getGeneralListN().size());
        assertEquals(2, app.getGeneralListR().size());
        assertEquals(2, app.getGeneralListC().size());
        assertEquals("B", app.getGeneralListY().get(1).getAnswer());
    }

    @Test
    public void unreadableBankGives244() throws Exception {
        AnguiApp app = (AnguiApp) RuntimeEnvironment.getApplication();
        // Plain text written over angui.db makes the load fail with 244.
        FileOutputStream out = new FileOutputStream(app.getDatabasePath("angui.db"));
        out.write("not a database".getBytes());
        out.close();

        assertEquals(244, loadCurrentBank(app));
    }
}

/*
 * Checks that a note written to the test server for the saved user is fetched at start and stored
 * in the local note table beside notes already there. The fetched note must also be attached to
 * the loaded questions. The note is posted first, then the data sync loads the bank and the
 * credentials are saved. The login and note services are then run by hand from the intents
 * startLoginService recorded. A local note is inserted before the services run, and the fetch must
 * add to it rather than replace it.
 */
package com.taltetro.angui.mine;

import static com.taltetro.angui.mine.MineTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taltetro.angui.ServerTestBase;
import com.taltetro.angui.dao.NoteDao;
import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.services.GetNoteService;
import com.taltetro.angui.services.LoginService;
import com.taltetro.mystudiolib.httputils.ApiClient;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteSyncTest extends ServerTestBase {
    @Test
    public void notesOfTheSavedUserOnTheCurrentBankAreWrittenAndShownAtStart() throws Exception {
        HashMap<String, String> note = new HashMap<>();
        note.put("qid", "2");
        note.put("uid", "1");
        note.put("uname", "安规编辑部");
        note.put("dbtype", "10");
        note.put("classify", "1");
        note.put("content", "先验电后接地");
        new ApiClient("tiku/note/writeNote", app).postForm(note);
        // the practice tab loads the current bank at start
        List<Integer> replies = new ArrayList<>();
        app.startDataSync(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        });
        waitUntil(() -> replies.contains(241));
        HttpUtil.getPreferences(app).edit().putString("uid", "1").putString("userEmail", EDITOR)
                .putString("pwd", EDITOR_PWD).commit();

        app.startLoginService();
        Intent loginIntent = shadowOf(app).getNextStartedService();
        // The second recorded service is not run here; only the first and third intents, login and
        // notes, are used.
        shadowOf(app).getNextStartedService();
        Intent noteIntent = shadowOf(app).getNextStartedService();
        // a note kept from an earlier sync, which this one does not send again
        NoteDao dao = new NoteDao(app, app.getDbHelper());
        Note earlier = new Note();
        earlier.setId(90000);
        earlier.setQid(3);
        earlier.setUid(1);
        earlier.setUname("安规编辑部");
        earlier.setDbtype(10);
        earlier.setClassify(2);
        earlier.setContent("先停电后验电");
        dao.insert(earlier);
        Robolectric.buildService(LoginService.class, loginIntent).create().startCommand(0, 1);
        Robolectric.buildService(GetNoteService.class, noteIntent).create().startCommand(0, 1);
        // The wait ends when both the pre-inserted note and the fetched one are listed for type 10
        // and user "1".
        waitUntil(() -> dao.listByTypeAndUser(10, "1").size() == 2);

        List<Note> notes = dao.listByTypeAndUser(10, "1");
        // The fetched note comes first in the list and the earlier local one second; the qid
        // posted as "2" reads back as the string "2".
        assertEquals("先停电后验电", notes.get(1).getContent());
        assertEquals("先验电后接地", notes.get(0).getContent());
        assertEquals("2", notes.get(0).getQid());
        // Element 1 of getGeneralListD carries the fetched note in its note list, and the sync has
        // saved a "date" preference.
        assertEquals("先验电后接地", app.getGeneralListD().get(1).getNoteList().get(0).getContent());
        assertNotNull(HttpUtil.getPreferences(app).getString("date", null));
    }
}

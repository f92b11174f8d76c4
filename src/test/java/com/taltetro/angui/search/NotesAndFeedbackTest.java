/*
 * Exercises the note screens and the error report screen against the server reached through call
 * and server, with EDITOR signed in before each test. The first test writes a note and then edits
 * it. It checks each version in the server's getNotes reply, in the NoteDao rows and in the
 * in-memory question's note list. The second test puts a note on the server, lists a question's
 * notes and thumbs one up. The third sends a report on a question and expects it among the
 * server's feedbacks and as the last message of the app's conversation. waitFor polls until each
 * screen's background work shows.
 */
package com.taltetro.angui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taltetro.angui.R;
import com.taltetro.angui.dao.NoteDao;
import com.taltetro.angui.model.net.Bookmsg;
import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.model.net.User;
import com.taltetro.angui.ui.FeedBackActivity;
import com.taltetro.angui.ui.NetNoteActivity;
import com.taltetro.angui.ui.NoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesAndFeedbackTest extends PracticeTestBase {

    @Before
    public void signInEditor() throws Exception {
        // Signing in first gives getCurrentUser a user whose id and name the written notes carry.
        signIn(EDITOR, EDITOR_PWD);
    }

    /** The notes of a question on the stand-in, as tiku/note/getNotes answers. */
    private JSONArray notesOnServer(String qid) {
        // Bank 10 and classify 1 match the notes the tests write. Any failure is rethrown
        // unchecked so callers need no handling.
        try {
            return call("tiku/note/getNotes", "dbId", "10", "classify", "1", "num", qid).getJSONArray("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void noteWrittenOnAQuestionIsSentKeptAndThenEdited() throws Exception {
        // The bank must be in memory so the saved note can be attached to getGeneralListD's
        // question.
        loadCurrentBank();
        // the blank note a question screen hands over for its third single-choice question
        User user = app.getCurrentUser();
        Note blank = new Note();
        // Number 3 is the third single-choice question, which is index 2 of getGeneralListD below.
        blank.setQid(3);
        blank.setUid(user.getId());
        blank.setUname(user.getName());
        blank.setDbtype(app.getDbId());
        blank.setClassify(1);
        NoteActivity write = Robolectric.buildActivity(NoteActivity.class,
                new Intent(app, NoteActivity.class).putExtra("note", blank)).setup().get();
        // Saving with empty text is refused with a toast and the screen stays open.
        write.findViewById(R.id.iv_activity_note_tbsave).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        type(write, R.id.et_activity_note, "先验电");
        write.findViewById(R.id.iv_activity_note_tbsave).performClick();
        // The save goes to the server, so the test waits until the screen finishes, and RESULT_OK
        // marks the success.
        waitFor(write::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
        assertEquals("先验电", notesOnServer("3").getJSONObject(0).getString("content"));
        NoteDao dao = new NoteDao(app, app.getDbHelper());
        // The first local note of bank 10 for user "1" is the one just written; it is reused below
        // to open the editor.
        Note kept = dao.listByTypeAndUser(10, "1").get(0);
        assertEquals("先验电", kept.getContent());
        assertEquals("先验电", app.getGeneralListD().get(2).getNoteList().get(0).getContent());

        // Opening with the kept note instead of a blank one takes the edit path, after which the
        // first entry in all three places must show the new text.
        NoteActivity edit = Robolectric.buildActivity(NoteActivity.class,
                new Intent(app, NoteActivity.class).putExtra("note", kept)).setup().get();
        assertTrue(texts(edit).contains("先验电"));
        type(edit, R.id.et_activity_note, "先验电后接地");
        edit.findViewById(R.id.iv_activity_note_tbsave).performClick();
        waitFor(edit::isFinishing);
        assertEquals("先验电后接地", notesOnServer("3").getJSONObject(0).getString("content"));
        assertEquals("先验电后接地", dao.listByTypeAndUser(10, "1").get(0).getContent());
        assertEquals("先验电后接地", app.getGeneralListD().get(2).getNoteList().get(0).getContent());
    }

    @Test
    public void netNotesOfAQuestionAreListedAndOneIsThumbedUp() throws Exception {
        // Puts a note by user 1 on question 2 straight onto the server, so the list has something
        // to show.
        call("tiku/note/writeNote", "qid", "2", "uid", "1", "uname", "安规编辑部", "dbtype", "10", "classify", "1",
                "content", "室内4米，室外8米");
        // what a question screen hands over: the question, no user
        Note question = new Note();
        question.setQid(2);
        question.setDbtype("10");
        question.setClassify(1);
        // The screen fetches the notes of question 2 itself, so the test waits until the note's
        // text is listed.
        NetNoteActivity screen = Robolectric.buildActivity(NetNoteActivity.class,
                new Intent(app, NetNoteActivity.class).putExtra("note", question)).setup().get();
        waitFor(() -> texts(screen).contains("室内4米，室外8米"));
        // The "我的" label shows even though no user was handed over.
        assertTrue(texts(screen).contains("我的"));

        // In these rows the iv_item_lvn_del image is the thumb button.
        ImageView thumb = row(screen, R.id.rv_activity_note_list, "室内4米，室外8米").findViewById(R.id.iv_item_lvn_del);
        thumb.performClick();
        // The row is looked up afresh on each poll because the list may rebind its rows after the
        // server replies; the icon_like drawable marks the liked state.
        waitFor(() -> shadowOf(((ImageView) row(screen, R.id.rv_activity_note_list, "室内4米，室外8米")
                .findViewById(R.id.iv_item_lvn_del)).getDrawable()).getCreatedFromResId() == R.drawable.icon_like);
        // One thumb-up must raise the server's count for the note to "1".
        assertEquals("1", notesOnServer("2").getJSONObject(0).getString("thumbnum"));
    }

    @Test
    public void questionErrorReportReachesTheStandInAndIsKeptAsAMessage() throws Exception {
        // The extras name the question, classify 2 and number 5, which the header shows as 多选 and
        // 第5题 under the bank's name.
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(app, FeedBackActivity.class).putExtra("classify", 2).putExtra("num", 5)).setup().get();
        List<String> shown = texts(screen);
        assertTrue(shown.contains("测试题库"));
        assertTrue(shown.contains("多选"));
        assertTrue(shown.contains("第5题"));
        // An empty report is refused with the same toast as an empty note.
        screen.findViewById(R.id.iv_activity_feedback_tbsave).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());

        // The report is later appended to the conversation's messages, so the test waits until the
        // conversation exists.
        waitFor(() -> app.getConversation() != null);
        type(screen, R.id.et_activity_fcontent, "答案应为ABC");
        screen.findViewById(R.id.iv_activity_feedback_tbsave).performClick();
        waitFor(screen::isFinishing);
        assertEquals("反馈成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        JSONObject report = server.feedbacks().getJSONObject(0);
        // The six fields are joined with slashes and compared in one assertion, so a failure shows
        // all of them together.
        assertEquals("10/2/5/1/安规编辑部/答案应为ABC", report.getString("dbtype") + "/" + report.getString("classify") + "/"
                + report.getString("num") + "/" + report.getString("uid") + "/" + report.getString("uname") + "/" + report.getString("content"));
        List<Bookmsg> kept = app.getConversation().getmMsgList();
        // The kept message joins bank name, question type, number and text with "--".
        assertEquals("测试题库--多选--第5题--答案应为ABC", kept.get(kept.size() - 1).getContent());
    }
}

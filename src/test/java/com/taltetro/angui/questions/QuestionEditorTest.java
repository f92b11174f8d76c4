/*
 * Tests DbItemUpdateActivity, the editor that receives a question of the user's own bank in the
 * "Model" extra. One test edits the question and answer and saves. It expects the edited model in
 * the result intent with refreshed initials, and the same text read back from the bank's database.
 * The other test clears the answer and expects a refusal toast with the editor left open. Both
 * load the test bank first so that getGeneralListY has questions to pass in.
 */
package com.taltetro.angui.questions;

import static com.taltetro.angui.questions.QuestionsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.taltetro.angui.R;
import com.taltetro.angui.db.QuestionDao;
import com.taltetro.angui.db.TikuDbHelper;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.ui.DbItemUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionEditorTest {

    /** The editor as the practice screens open it for a question of the user's own bank ("Model"). */
    private DbItemUpdateActivity editor(GeneralModel model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Model", model);
        return start(DbItemUpdateActivity.class, intentFor(DbItemUpdateActivity.class).putExtras(bundle));
    }

    @Test
    public void editedQuestionIsWrittenToTheBankAndHandedBack() throws Exception {
        loadTestBank();
        // The second question of list Y is edited; its database row is the one read back below as
        // id 62.
        DbItemUpdateActivity editor = editor(app().getGeneralListY().get(1));
        ((EditText) editor.findViewById(R.id.et_activity_db_item_question)).setText("装设接地线应由两人进行。");
        ((EditText) editor.findViewById(R.id.et_activity_db_item_answer)).setText("A");
        editor.findViewById(R.id.bt_activity_db_item_save).performClick();

        // RESULT_OK with the model in the result intent is how the editor hands the change back to
        // the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        GeneralModel returned = (GeneralModel) shadowOf(editor).getResultIntent().getSerializableExtra("Model");
        assertEquals("装设接地线应由两人进行。", returned.getQuestion());
        // The expected initials follow the new text one letter per character, 装Z 设S 接J 地D 线X 应Y 由Y
        // 两L 人R 进J 行X, with the full stop giving none; toUpperCase makes the check independent of
        // letter case.
        assertEquals("ZSJDXYYLRJX", returned.getPinyinFirst().toUpperCase());
        // A separate helper opens the current bank's file by name at version 2, so the check reads
        // what was written to disk rather than the in-memory model, and it is closed after the one
        // query.
        TikuDbHelper helper = new TikuDbHelper(app(), app().getCurrentDb().getName(), 2);
        GeneralModel stored = new QuestionDao(app(), helper).queryQuestions("and id = 62").get(0);
        helper.close();
        assertEquals("装设接地线应由两人进行。", stored.getQuestion());
        assertEquals("A", stored.getAnswer());
    }

    @Test
    public void questionWithoutAnswerIsNotSaved() throws Exception {
        loadTestBank();
        DbItemUpdateActivity editor = editor(app().getGeneralListY().get(0));
        ((EditText) editor.findViewById(R.id.et_activity_db_item_answer)).setText("");
        editor.findViewById(R.id.bt_activity_db_item_save).performClick();
        assertEquals("题目和答案不能为空", ShadowToast.getTextOfLatestToast());
        // The editor must stay open after the refusal so the user can fill in the answer.
        assertEquals(false, editor.isFinishing());
    }
}

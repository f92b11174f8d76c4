/*
 * Runs mock exams on the test bank through ExamActivity2 and checks the screens around them. These
 * are the score on the answers screen, the wrong-question mark, the record list with its popup
 * menu, and the answer sheet. Paper size is set through the "exam_settings" preferences before an
 * exam starts. The record tests save records straight into ExamRecordStore. One of them names a
 * question past the end of the bank, so reviewing it must be refused with a toast.
 */
package com.taltetro.angui.questions;

import static com.taltetro.angui.questions.QuestionsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taltetro.angui.R;
import com.taltetro.angui.model.tiku.ExamRecord;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.angui.ui.AnswerActivity;
import com.taltetro.angui.ui.ExamActivity2;
import com.taltetro.angui.ui.ExamRecordActivity;
import com.taltetro.angui.ui.NavigateActivity;
import com.taltetro.angui.util.ExamRecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MockExamTest {
    /**
     * Radio button ids of options A to D in order, so an answer letter minus 'A' indexes the
     * button to click; for answer C, 'C' - 'A' is 2 and rd_selc is clicked.
     */
    private static final int[] OPTIONS = {R.id.rd_sela, R.id.rd_selb, R.id.rd_selc, R.id.rd_seld};

    @Test
    public void handedInExamIsScoredItsWrongAnswerMarkedAndItIsListedInTheRecords() throws Exception {
        loadTestBank();
        // the default settings (40 single, 20 multiple, 20 judge) draw a full paper from the test bank
        ExamActivity2 full = start(ExamActivity2.class, intentFor(ExamActivity2.class));
        // The counter reads current question over total; 40 + 20 + 20 gives 80.
        assertEquals("1/80", ((TextView) full.findViewById(R.id.tv_pager_tbnow)).getText().toString());
        // the exam settings screen's values: one single choice and all twenty judgements
        app().getSharedPreferences("exam_settings", 0).edit()
                .putString("Single", "1").putString("Multi", "0").putString("Judge", "20").commit();
        ExamActivity2 exam = start(ExamActivity2.class, intentFor(ExamActivity2.class));
        // With 1 single, 0 multiple and 20 judgements, the paper has 21 questions.
        assertEquals("1/21", ((TextView) exam.findViewById(R.id.tv_pager_tbnow)).getText().toString());

        // the single choice is answered right
        View page = paperPage(exam, 0);
        // The single choice's model is found by matching its question text among the texts shown
        // on page 0.
        GeneralModel single = null;
        for (GeneralModel m : app().getGeneralListD()) {
            if (texts(page).contains(m.getQuestion())) single = m;
        }
        // The button comes from the answer of the model's Randadapter, so the click follows the
        // shuffled option order on screen.
        page.findViewById(OPTIONS[single.getmRandAdapter().getstrAnswer().charAt(0) - 'A']).performClick();
        // every judgement is answered right but the second one (answer B), answered 正确 (A)
        for (int i = 1; i <= 20; i++) {
            View judge = paperPage(exam, i);
            List<String> shown = texts(judge);
            for (GeneralModel m : app().getGeneralListY()) {
                if (!shown.contains(m.getQuestion())) continue;
                // Element 1 of getGeneralListY gets A whatever its answer; every other judgement
                // gets its stored answer, and A or B picks the matching radio button.
                String pick = m == app().getGeneralListY().get(1) ? "A" : m.getAnswer();
                judge.findViewById("A".equals(pick) ? R.id.rd_jfg_panduana : R.id.rd_jfg_panduanb).performClick();
            }
        }
        // Hand-in is on the last page, index 20; the confirmation dialog's positive button submits
        // the paper.
        paperPage(exam, 20).findViewById(R.id.bt_shijuan_answer).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout(exam);

        Intent answers = shadowOf(exam).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answers.getComponent().getClassName());
        AnswerActivity result = start(AnswerActivity.class, answers);
        TextView score = result.findViewById(R.id.tv_answer_score);
        // The score text is not filled in at once, so the test waits until it begins with the
        // total label.
        waitUntil(() -> score.getText().toString().startsWith("总分"));
        // One right single choice plus 19 right judgements gives 1.0 + 19.0 = 20.0, one point per
        // right answer on this paper.
        assertEquals("总分:20.0\n单选:1.0--多选:0.0--判断:19.0", score.getText().toString());
        // the wrong answer is kept in the wrong-question bank
        assertEquals(1, storedMark(3, 2).getIsWrong());
        // the wrong answers of the paper open for review from the record
        result.findViewById(R.id.bt_activity_answer_error).performClick();
        // The review exam holds only the one wrong answer, so its counter reads 1/1 and its page
        // shows that question with answer B.
        ExamActivity2 review = start(ExamActivity2.class, shadowOf(result).getNextStartedActivity());
        assertEquals("1/1", ((TextView) review.findViewById(R.id.tv_pager_tbnow)).getText().toString());
        List<String> reviewed = texts(paperPage(review, 0));
        assertTrue(reviewed.toString(), reviewed.containsAll(List.of("装设接地线可以由一人单独进行。", "答案：B")));

        ExamRecordActivity records = start(ExamRecordActivity.class, intentFor(ExamRecordActivity.class));
        ListView list = records.findViewById(R.id.lv_activity_erecord);
        assertEquals(1, list.getAdapter().getCount());
        // Each record is listed by its saved name, which ends with the total after the separator.
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("------总分：20.0"));
    }

    @Test
    public void deletedExamRecordLeavesTheList() {
        // Records are kept per bank: the store and its preferences are both keyed by the bank id.
        String dbId = app().getDbId();
        ExamRecordStore.getInstance(dbId, app().getSharedPreferences(dbId + "_exam_settings", 0))
                .saveRecord("2024-05-01 09:00:00------总分：3.0", new ExamRecord());
        ExamRecordActivity records = start(ExamRecordActivity.class, intentFor(ExamRecordActivity.class));
        ListView list = records.findViewById(R.id.lv_activity_erecord);
        // Clicking a record opens a popup menu; its delete item is invoked directly through the
        // shadow's listener.
        list.performItemClick(list.getChildAt(0), 0, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_erecord_del));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void recordNamingAQuestionBeyondTheBankIsRefusedWithoutACrash() throws Exception {
        loadTestBank();
        Udata beyond = new Udata();
        beyond.setClassify(1);
        // If getGeneralListD holds N questions, this names question N + 1, one past its end.
        beyond.setNum(app().getGeneralListD().size() + 1);
        ExamRecord record = new ExamRecord();
        record.setmUdataList(new ArrayList<>(List.of(beyond)));
        String dbId = app().getDbId();
        ExamRecordStore.getInstance(dbId, app().getSharedPreferences(dbId + "_exam_settings", 0))
                .saveRecord("2024-05-01 09:00:00------总分：0.0", record);
        ExamRecordActivity records = start(ExamRecordActivity.class, intentFor(ExamRecordActivity.class));
        ListView list = records.findViewById(R.id.lv_activity_erecord);
        list.performItemClick(list.getChildAt(0), 0, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The view-all item starts ExamActivity2 for the record, and that screen must toast and
        // finish itself instead of opening the record.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_erecord_all));
        ExamActivity2 review = start(ExamActivity2.class, shadowOf(records).getNextStartedActivity());
        assertEquals("该记录存在错误，请删除", ShadowToast.getTextOfLatestToast());
        assertTrue(review.isFinishing());
    }

    @Test
    public void answerSheetMovesTheExamToTheChosenQuestionAndKeepsTheAnswers() throws Exception {
        loadTestBank();
        app().getSharedPreferences("exam_settings", 0).edit()
                .putString("Single", "8").putString("Multi", "0").putString("Judge", "3").commit();
        ExamActivity2 exam = start(ExamActivity2.class, intentFor(ExamActivity2.class));
        View first = paperPage(exam, 0);
        first.findViewById(R.id.rd_sela).performClick();
        first.findViewById(R.id.bt_shijuan_tree).performClick();
        // The answer sheet is started for a result; the test starts it from that same intent and
        // later hands the sheet's result intent back to the exam.
        Intent sheetIntent = shadowOf(exam).getNextStartedActivityForResult().intent;
        NavigateActivity sheet = start(NavigateActivity.class, sheetIntent);
        GridView singles = sheet.findViewById(R.id.gv_anv_single);
        GridView judges = sheet.findViewById(R.id.gv_anv_judge);
        // The judge grid's adapter is not set at once, so the test waits for it before laying the
        // sheet out to create the cells.
        waitUntil(() -> judges.getAdapter() != null);
        layout(sheet);
        // every number has its cell on the sheet, the answered one in red
        assertEquals(8, singles.getChildCount());
        assertEquals(3, judges.getChildCount());
        assertEquals(sheet.getColor(R.color.red), ((TextView) singles.getChildAt(0).findViewById(R.id.tv_nvgv_main)).getCurrentTextColor());
        // Position 2 of the judge grid is the third judgement, which comes after the 8 singles as
        // question 11.
        judges.performItemClick(null, 2, 2);
        shadowOf(exam).receiveResult(sheetIntent, Activity.RESULT_OK, shadowOf(sheet).getResultIntent());
        layout(exam);

        assertEquals("11/11", ((TextView) exam.findViewById(R.id.tv_pager_tbnow)).getText().toString());
        // The answer chosen on page 0 before the jump is still checked.
        assertTrue(((RadioButton) paperPage(exam, 0).findViewById(R.id.rd_sela)).isChecked());
    }
}

/*
 * Takes online exams end to end through the exam manager, find and paper screens, using the server
 * helpers inherited through ExamsTestBase. exam creates an exam over the server API. find enters
 * its share code on the manager screen and builds the find screen from the intent it starts, and
 * join fills in name and phone there and returns the paper's intent. Each controller the tests
 * build goes into opened, so closeScreens can destroy it. The tests cover the join window, the
 * active-code check after a return from the background, submission and score, refusal of
 * incomplete intents, and resending after a server refusal.
 */
package com.taltetro.angui.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Exam;
import com.taltetro.angui.model.net.ExamCatalog;
import com.taltetro.angui.ui.ExamActivityOnline;
import com.taltetro.angui.ui.ExamFindActivity;
import com.taltetro.angui.ui.ExamOnlineManActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoinExamTest extends ExamsTestBase {
    /** Screens with timers running until they are destroyed. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) screen.destroy();
    }

    @Test
    public void examFoundByShareCodeIsJoinedOnlyWithinItsWindow() throws Exception {
        // "later" starts in one hour and ends in two; "ended" started two hours ago and ends 1.5 s
        // from now.
        long now = System.currentTimeMillis();
        JSONObject later = exam(now + 3600000, now + 7200000);
        // the stand-in takes no exam that has already ended, so this one ends shortly
        JSONObject ended = exam(now - 7200000, now + 1500);

        // Before its start the find screen shows "未开始" with the join button disabled, and a direct
        // joinExam call is refused with "不在考试时间内".
        ExamFindActivity find = find(later.getString("shareCode"));
        assertTrue(screen(find).contains("未开始"));
        assertFalse(find.findViewById(R.id.bt_activity_exam_find_copy).isEnabled());
        // Outside the window the stand-in refuses the join too.
        assertEquals("不在考试时间内", call("tiku/exam/joinExam", "examId", later.getIntValue("id"),
                "uname", "李明", "phone", "13800000001").getString("message"));

        // A running exam, started a minute ago and ending in an hour. The paper intent must carry
        // the name, the phone and an ExamCatalog whose db name is "安规通用考试题".
        Intent toExam = join(exam(now - 60000, now + 3600000), "李明", "13800000001");
        assertEquals("李明", toExam.getStringExtra("uname"));
        assertEquals("13800000001", toExam.getStringExtra("phone"));
        assertEquals("安规通用考试题", ((ExamCatalog) toExam.getSerializableExtra("ExamCatalog")).getDbName());

        // Past its end the exam shows as expired although the server still sends exceed false.
        waitFor(() -> System.currentTimeMillis() > ended.getLongValue("endTime"));
        ExamFindActivity past = find(ended.getString("shareCode"));
        assertTrue(screen(past).contains("已过期"));
        assertFalse(past.findViewById(R.id.bt_activity_exam_find_copy).isEnabled());
    }

    @Test
    public void examIsTakenWithTheActiveCodeAfterTheBackgroundAndSubmitted() throws Exception {
        long now = System.currentTimeMillis();
        JSONObject running = exam(now - 60000, now + 3600000);
        ActivityController<ExamActivityOnline> paper = Robolectric.buildActivity(ExamActivityOnline.class,
                join(running, "王强", "13800000002")).setup();
        opened.add(paper);
        ExamActivityOnline online = paper.get();
        // Questions load asynchronously. The counter "1/7" counts 3 single, 2 multi and 2 judge
        // questions.
        waitFor(() -> currentPage(online).findViewById(R.id.tv_sfg_shiti) != null);
        assertEquals("1/7", ((TextView) online.findViewById(R.id.tv_pager_tbnow)).getText().toString());

        // The first page is a single choice: pick the right option (options are shuffled).
        View page = currentPage(online);
        String question = ((TextView) page.findViewById(R.id.tv_sfg_shiti)).getText().toString();
        String right = rightOption(question);
        // Options are shuffled, so the one whose text ends with the right answer is clicked; a
        // correct single choice advances the pager to "2/7".
        for (int id : new int[]{R.id.rd_sela, R.id.rd_selb, R.id.rd_selc, R.id.rd_seld}) {
            RadioButton option = page.findViewById(id);
            if (option.getText().toString().endsWith(right)) option.performClick();
        }
        waitFor(() -> "2/7".equals(((TextView) online.findViewById(R.id.tv_pager_tbnow)).getText().toString()));

        // Back from the background, the active code is asked; a wrong one is refused.
        paper.pause().stop().restart().start().resume();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        assertTrue(codeDialog.isShowing());
        String activeCode = running.getString("activeCode");
        ((EditText) codeDialog.findViewById(R.id.et_dlg_active_code)).setText(activeCode.equals("1234") ? "4321" : "1234");
        assertEquals("激活码错误", clickForToast(codeDialog.findViewById(R.id.bt_dlg_active_code)));
        assertTrue(codeDialog.isShowing());
        ((EditText) codeDialog.findViewById(R.id.et_dlg_active_code)).setText(activeCode);
        codeDialog.findViewById(R.id.bt_dlg_active_code).performClick();
        waitFor(() -> !codeDialog.isShowing());

        // Submitting after one correct single choice worth 10 points must finish the screen and
        // store a sumScore of 10 under the candidate's name.
        currentPage(online).findViewById(R.id.bt_shijuan_answer).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提交成功", clickForToast(confirm.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(online.isFinishing());
        JSONObject result = call("tiku/exam/getExamDetails", "examId", running.getIntValue("id")).getJSONArray("data").getJSONObject(0);
        assertEquals("王强", result.getString("uname"));
        assertEquals(10f, result.getFloatValue("sumScore"), 0.001f);
    }

    @Test
    public void paperWithoutItsExamOrAskingMoreThanTheCatalogHoldsClosesWithANotice() throws Exception {
        // An intent with no extras must close the paper at once.
        ActivityController<ExamActivityOnline> bare = Robolectric.buildActivity(ExamActivityOnline.class,
                new Intent(app, ExamActivityOnline.class)).setup();
        opened.add(bare);
        assertTrue(bare.get().isFinishing());

        // The exam asks for 5 single questions while the catalog allows 3, so the paper closes
        // with "数据有误，请重试".
        Exam exam = new Exam();
        exam.setSingleCount(5);
        ExamCatalog catalog = new ExamCatalog();
        catalog.setSingleBound(3);
        ActivityController<ExamActivityOnline> tooMany = Robolectric.buildActivity(ExamActivityOnline.class,
                new Intent(app, ExamActivityOnline.class).putExtra("Exam", exam).putExtra("ExamCatalog", catalog)
                        .putExtra("uname", "李明").putExtra("phone", "13800000001")).setup();
        opened.add(tooMany);
        assertTrue(tooMany.get().isFinishing());
        assertEquals("数据有误，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitRefusedByTheServerCanBeSentAgain() throws Exception {
        long now = System.currentTimeMillis();
        Intent toExam = join(exam(now - 60000, now + 3600000), "王强", "13800000002");
        Exam gone = (Exam) toExam.getSerializableExtra("Exam");
        // Id -1 makes the server answer "考试不存在"; the paper must stay usable after that refusal.
        gone.setId(-1);
        ActivityController<ExamActivityOnline> paper = Robolectric.buildActivity(ExamActivityOnline.class,
                toExam.putExtra("Exam", gone)).setup();
        opened.add(paper);
        ExamActivityOnline online = paper.get();
        waitFor(() -> currentPage(online).findViewById(R.id.bt_shijuan_answer) != null);

        currentPage(online).findViewById(R.id.bt_shijuan_answer).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("考试不存在", clickForToast(confirm.getButton(DialogInterface.BUTTON_POSITIVE)));
        currentPage(online).findViewById(R.id.bt_shijuan_answer).performClick();
        // the confirmation opens again and the paper is sent again
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog again = shown.get(shown.size() - 1);
        assertNotSame(confirm, again);
        assertEquals("考试不存在", clickForToast(((AlertDialog) again).getButton(DialogInterface.BUTTON_POSITIVE)));
    }

    /** An exam of the examiner on the public catalog (3 single, 2 multi, 2 judge questions). */
    private JSONObject exam(long start, long end) throws Exception {
        // Initiator 2 on catalog 401, with 3 single, 2 multi and 2 judge questions at 10 points
        // each; returns the created exam's data object.
        return call("tiku/exam/addExam", "initiatorId", 2, "examName", "安规抽考", "examCatalogId", 401,
                "startTime", start, "endTime", end, "singleCount", 3, "multiCount", 2, "judgeCount", 2,
                "singleScore", 10, "multiScore", 10, "judgeScore", 10).getJSONObject("data");
    }

    /** 参与考试 on the online exam page with the share code; returns the exam page it opens. */
    private ExamFindActivity find(String shareCode) throws Exception {
        ExamOnlineManActivity man = Robolectric.buildActivity(ExamOnlineManActivity.class).setup().get();
        // Waits until the manager screen shows "所需积分:100分" before joining, so its data is loaded.
        waitFor(() -> screen(man).contains("所需积分:100分"));
        man.findViewById(R.id.ly_activity_exam_online_man_join).performClick();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.et_dlg_share_code)).setText(shareCode);
        codeDialog.findViewById(R.id.bt_dlg_share_code).performClick();
        waitFor(() -> shadowOf(man).peekNextStartedActivity() != null);
        Intent toFind = shadowOf(man).getNextStartedActivity();
        // The started intent must carry the exam with exactly the entered share code.
        assertEquals(shareCode, ((Exam) toFind.getSerializableExtra("Exam")).getShareCode());
        ActivityController<ExamFindActivity> find = Robolectric.buildActivity(ExamFindActivity.class, toFind).setup();
        opened.add(find);
        return find.get();
    }

    /** Finds the running exam and joins it with name and phone; returns the intent of the exam paper. */
    private Intent join(JSONObject exam, String name, String phone) throws Exception {
        // Joining requires the find screen to show "进行中".
        ExamFindActivity find = find(exam.getString("shareCode"));
        assertTrue(screen(find).contains("进行中"));
        find.findViewById(R.id.bt_activity_exam_find_copy).performClick();
        Dialog joinDialog = ShadowDialog.getLatestDialog();
        ((EditText) joinDialog.findViewById(R.id.et_dlg_exam_join_name)).setText(name);
        ((EditText) joinDialog.findViewById(R.id.et_dlg_exam_join_phone)).setText(phone);
        joinDialog.findViewById(R.id.bt_dlg_exam_join).performClick();
        // The paper intent is started asynchronously after the join, so the method waits for it
        // before returning it.
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        return shadowOf(find).getNextStartedActivity();
    }

    /** The page the pager shows, after a layout pass so it is bound. */
    private static View currentPage(ExamActivityOnline online) {
        texts(online.getWindow().getDecorView());
        ViewPager2 pager = online.findViewById(R.id.vp_activity_pager);
        // findViewHolderForAdapterPosition returns null while the page is unbound. The pager is
        // returned then, so the caller's findViewById gives null and waitFor tries again.
        RecyclerView.ViewHolder shown = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
        return shown == null ? pager : shown.itemView;
    }

    /** The text of the right option of a seed catalog question. */
    private static String rightOption(String question) throws Exception {
        // Reads the first catalog's questions from the seed resource and matches the one whose
        // name the shown text contains. The answer letter is lowercased to pick its option field,
        // so answer "B" reads "selb". An AssertionError is thrown when no question matches.
        String seed = new String(JoinExamTest.class.getResourceAsStream("/backend/seed.json").readAllBytes(), StandardCharsets.UTF_8);
        for (Object q : JSON.parseObject(seed).getJSONArray("examCatalogs").getJSONObject(0).getJSONArray("_questions")) {
            JSONObject row = (JSONObject) q;
            if (question.contains(row.getString("name"))) return row.getString("sel" + row.getString("answer").toLowerCase());
        }
        throw new AssertionError("no question " + question);
    }
}

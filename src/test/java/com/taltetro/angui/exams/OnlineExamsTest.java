/*
 * Drives the online-exam screens end to end under Robolectric, using the sign-in, `call`,
 * `waitFor`, `nextForResult` and `screen` helpers inherited from ExamsTestBase. The first test
 * walks an examiner from the exam form through the catalog picker and an Excel upload, back to a
 * submitted exam. It then checks the points charge and the share code in the exam list. The second
 * test seeds an exam and two takers through `call`, then reads the results screen and the sheet it
 * exports. Child screens are never launched for real: their intents are captured and their answers
 * handed back with `receiveResult`, so each step must follow the order in which the screens start
 * one another.
 */
package com.taltetro.angui.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Exam;
import com.taltetro.angui.ui.ExamAddActivity;
import com.taltetro.angui.ui.ExamCatalogActivity;
import com.taltetro.angui.ui.ExamDatabaseAddActivity;
import com.taltetro.angui.ui.ExamDetailsActivity;
import com.taltetro.angui.ui.ExamOnlieActivity;
import com.taltetro.angui.ui.Help4ExamOnlineActivity;
import com.taltetro.mystudiolib.myownutils.office.RWExcel_jxl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineExamsTest extends ExamsTestBase {

    @Test
    public void examIsCreatedOnAnUploadedCatalogAndListedWithItsShareCode() throws Exception {
        signIn(EXAMINER, EXAMINER_PWD);
        // `setup()` runs the activity through create, start and resume, so its buttons are wired
        // by the time they are clicked.
        ExamAddActivity add = Robolectric.buildActivity(ExamAddActivity.class).setup().get();

        // Own catalogs (type 2): the examiner uploads one from an Excel sheet.
        add.findViewById(R.id.bt_activity_exam_add_private).performClick();
        // The intent started for a result is kept because the same intent must be passed back to
        // `receiveResult` later, so the add screen can match the answer to its request.
        Intent toCatalogs = nextForResult(add);
        assertEquals(2, toCatalogs.getIntExtra("type", 0));
        ExamCatalogActivity catalogs = Robolectric.buildActivity(ExamCatalogActivity.class, toCatalogs).setup().get();
        RecyclerView catalogList = catalogs.findViewById(R.id.rv_activity_exam_catalog);
        // Waiting for the adapter means the catalog list has loaded before the add button opens
        // the upload screen.
        waitFor(() -> catalogList.getAdapter() != null);
        catalogs.findViewById(R.id.fab_activity_exam_catalog).performClick();
        Intent toUpload = nextForResult(catalogs);
        ExamDatabaseAddActivity upload = Robolectric.buildActivity(ExamDatabaseAddActivity.class, toUpload).setup().get();
        ((EditText) upload.findViewById(R.id.et_name_activity_dbadd)).setText("变电运维考试题");
        upload.findViewById(R.id.bt_search_activity_dbadd).performClick();
        // The file chooser never runs; its answer is handed in directly as a result carrying the
        // sheet built by `sheetOfFour` under the `paths` key.
        shadowOf(upload).receiveResult(nextForResult(upload), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(sheetOfFour()))));
        upload.findViewById(R.id.bt_sure_activity_dbadd).performClick();
        waitFor(upload::isFinishing);
        // Answering OK to the catalog screen makes it reload, and the counts 4, 4 and 4 are the
        // four copies `sheetOfFour` makes of one question of each type.
        shadowOf(catalogs).receiveResult(toUpload, Activity.RESULT_OK, null);
        waitFor(() -> screen(catalogs).contains("单选:4  多选:4  判断:4  "));

        // Picking the first row finishes the picker with a result intent, which is forwarded to
        // the add screen so it fills in the catalog name.
        catalogList.getChildAt(0).performClick();
        assertTrue(catalogs.isFinishing());
        shadowOf(add).receiveResult(toCatalogs, Activity.RESULT_OK, shadowOf(catalogs).getResultIntent());
        assertEquals("变电运维考试题", ((EditText) add.findViewById(R.id.et_activity_exam_add_database)).getText().toString());

        type(add, R.id.et_activity_exam_add_name, "五月安规考试");
        // The counts 4, 3 and 3 stay within the four questions of each type that the uploaded
        // catalog holds.
        type(add, R.id.et_activity_exam_add_single_size, "4");
        type(add, R.id.et_activity_exam_add_multi_size, "3");
        type(add, R.id.et_activity_exam_add_judge_size, "3");
        type(add, R.id.et_activity_exam_add_single_score, "10");
        type(add, R.id.et_activity_exam_add_multi_score, "10");
        type(add, R.id.et_activity_exam_add_judge_score, "10");
        // Start and end are set one and two years ahead, so the exam has not begun, which is the
        // state the list row is checked for.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        pickYear(add, R.id.bt_activity_exam_add_start, year + 1);
        pickYear(add, R.id.bt_activity_exam_add_end, year + 2);
        add.findViewById(R.id.bt_activity_exam_add_submit).performClick();
        waitFor(add::isFinishing);
        Exam exam = (Exam) shadowOf(add).getResultIntent().getSerializableExtra("Exam");
        // Only the share code's length, 19 characters, is checked; its content is not.
        assertEquals(19, exam.getShareCode().length());

        // Creating it cost the points getSetting names.
        JSONObject score = call("user/score/getScore", "id", 2).getJSONObject("data");
        // The examiner's balance before creating the exam is 1300, the same figure
        // PointsAndVipTest reads, so 1200 left means a charge of 100.
        assertEquals(1300 - 100, score.getIntValue("score"));

        ExamOnlieActivity mine = Robolectric.buildActivity(ExamOnlieActivity.class).setup().get();
        // Waiting on the share code text ties the list row to the exam just created rather than to
        // any earlier one.
        waitFor(() -> screen(mine).contains("考试码:" + exam.getShareCode()));
        assertTrue(screen(mine).contains("五月安规考试") && screen(mine).contains("未开始"));
        RecyclerView examList = mine.findViewById(R.id.rv_activity_exam_online);
        // The copy button on the first row puts the share code on the system clipboard, and the
        // clipboard is read back through ClipboardManager.
        examList.getChildAt(0).findViewById(R.id.bt_rv_exam_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) mine.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(exam.getShareCode(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void resultsOfAnExamAreListedAndExportedToExcel() throws Exception {
        signIn(EXAMINER, EXAMINER_PWD);
        long now = System.currentTimeMillis();
        // The exam is seeded straight at the server: it began a minute ago and ends in an hour, so
        // it is under way, and it draws on catalog 401.
        JSONObject exam = call("tiku/exam/addExam", "initiatorId", 2, "examName", "安规抽考", "examCatalogId", 401,
                "startTime", now - 60000, "endTime", now + 3600000, "singleCount", 3, "multiCount", 2, "judgeCount", 2,
                "singleScore", 10, "multiScore", 10, "judgeScore", 10).getJSONObject("data");
        // Each row is uid, name, phone and total score; the judge part is the total minus 60, so
        // the parts add up, e.g. 80 gives 30 + 30 + 20.
        for (Object[] taker : new Object[][]{{0, "李明", "13800000001", 80}, {2, "王强", "13800000002", 60}}) {
            call("tiku/exam/joinExam", "examId", exam.getIntValue("id"), "uname", taker[1], "phone", taker[2]);
            call("tiku/exam/submitExam", "examId", exam.getIntValue("id"), "uid", taker[0], "uname", taker[1], "phone", taker[2],
                    "singleScore", 30, "multiScore", 30, "judgeScore", (int) taker[3] - 60, "sumScore", taker[3]);
        }

        // The exam's row in the examiner's list opens its results.
        ExamOnlieActivity mine = Robolectric.buildActivity(ExamOnlieActivity.class).setup().get();
        waitFor(() -> screen(mine).contains("安规抽考"));
        ((RecyclerView) mine.findViewById(R.id.rv_activity_exam_online)).getChildAt(0).performClick();
        // The row click only records the start of the details screen, and that intent is then used
        // to build the screen by hand.
        Intent toDetails = shadowOf(mine).getNextStartedActivity();
        ExamDetailsActivity details = Robolectric.buildActivity(ExamDetailsActivity.class, toDetails).setup().get();
        waitFor(() -> screen(details).contains("王强"));
        // A result shows as name and score joined by "|", with the score as a float, so 80 reads
        // as 80.0.
        assertTrue(screen(details).contains("李明|80.0"));

        File folder = dir.newFolder("sdcard", "export");
        details.findViewById(R.id.bt_activity_exam_detail).performClick();
        // The folder chooser is bypassed by answering with the export folder under `path`; the
        // exported file is named after the exam with .xls added.
        shadowOf(details).receiveResult(nextForResult(details), Activity.RESULT_OK, new Intent().putExtra("path", folder.getPath()));
        // Sheet 0 of the exported file is read back, and the expected content is the two takers in
        // the order they joined, with no header row.
        String[][] sheet = new RWExcel_jxl().readExcelFromSD(new File(folder, "安规抽考.xls").getPath(), 0, (rows, cols) -> true);
        assertEquals("[[李明, 13800000001, 80.0], [王强, 13800000002, 60.0]]", Arrays.deepToString(sheet));

        // 历史考试 (no examId): the user's own results, by exam name, with no export.
        ExamDetailsActivity history = Robolectric.buildActivity(ExamDetailsActivity.class).setup().get();
        // Without an exam id the screen lists only the signed-in examiner's own results, so just
        // the taker with uid 2 and 60.0 appears.
        waitFor(() -> screen(history).contains("安规抽考|60.0"));
        assertFalse(screen(history).contains("80.0"));
        // The export button is hidden in this mode, since there is nothing to export.
        assertEquals(View.GONE, history.findViewById(R.id.bt_activity_exam_detail).getVisibility());
    }

    @Test
    public void helpListsItsFourNumberedTopics() {
        // Only the first and fourth topics are checked, each as its number and title joined by
        // "|".
        Help4ExamOnlineActivity help = Robolectric.buildActivity(Help4ExamOnlineActivity.class).setup().get();
        String shown = screen(help);
        assertTrue(shown, shown.contains("1.|在线考试有何特性"));
        assertTrue(shown, shown.contains("4.|数据加载失败怎么办"));
    }

    /** The asset template.xls (one question of each type) with every question four times. */
    private String sheetOfFour() throws Exception {
        // Row 0 of the template is kept once as the header, and only the rows after it are
        // repeated.
        String[][] template = new RWExcel_jxl().readData(app.getAssets().open("template.xls"), 0, (rows, cols) -> true);
        List<String[]> rows = new ArrayList<>();
        rows.add(template[0]);
        // Four passes over the template's three question rows give 12 rows, four of each type,
        // which is the 4/4/4 the catalog list later shows.
        for (int copy = 1; copy <= 4; copy++) {
            for (int i = 1; i < template.length; i++) {
                // Copying each row leaves the template rows unchanged, so every pass starts from
                // the same text.
                String[] row = Arrays.copyOf(template[i], template[i].length);
                // Column 0 takes the running row count before the row is added, numbering the
                // questions 1 to 12, and column 2 gets the copy number appended so the four copies
                // differ.
                row[0] = String.valueOf(rows.size());
                row[2] = row[2] + copy;
                rows.add(row);
            }
        }
        // The sheet is written under the test's temporary root, and its path is returned for the
        // `paths` extra.
        File sheet = new File(dir.getRoot(), "sdcard/考试题.xls");
        new RWExcel_jxl().writeExcel(sheet.getPath(), "sheet1", rows.toArray(new String[0][]));
        return sheet.getPath();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the date-time picker with the button and takes the present time moved to the given year. */
    private static void pickYear(Activity activity, int button, int year) {
        activity.findViewById(button).performClick();
        // `getLatestDialog` gives the picker that the click just opened; only the year wheel is
        // changed, so the other fields keep the present time.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.number_picker_year)).setValue(year);
        picker.findViewById(R.id.number_picker_sure).performClick();
        // Idling the main looper lets the confirm handler's posted work reach the screen before
        // the next step reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}

/*
 * Robolectric tests that write a small spreadsheet, import it as a local question bank and read
 * the result back through the app's DAOs. sheet() writes a header row, then one single-choice, one
 * multiple-choice and one true/false question, and describes the file in a LocalDb whose name is
 * the MD5 of its description. The first test calls the importer's steps in order (check, delete
 * file, write questions, register) and checks the stored bank; the second shows a bad answer
 * reported through importExcel's return code.
 */
package com.taltetro.angui.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.taltetro.angui.db.MenuDao;
import com.taltetro.angui.db.QuestionDao;
import com.taltetro.angui.db.TikuDbHelper;
import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.mystudiolib.httputils.HttpUtil;
import com.taltetro.mystudiolib.myownutils.office.RWExcel_jxl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseImporterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Lays out the 13 columns the importer reads: id, type, question, options A to C, three empty
     * options D to F, answer, two empty columns, and the id again in the last one.
     */
    private static String[] row(String id, String type, String question, String a, String b, String c, String answer) {
        return new String[]{id, type, question, a, b, c, "", "", "", answer, "", "", id};
    }

    private LocalDb sheet(String description, String multiAnswer) {
        File file = new File(context.getFilesDir(), description + ".xls");
        new RWExcel_jxl().writeExcel(file.getPath(), "data", new String[][]{
                row("0", "题型", "题目", "A", "B", "C", "答案"),
                row("1", "单选", "变压器能改变什么？", "电压", "频率", "功率", "A"),
                row("2", "多选", "哪些是绝缘安全用具？", "绝缘手套", "绝缘靴", "扳手", multiAnswer),
                row("3", "判断", "验电前应先在有电设备上确认验电器良好。", "正确", "错误", "", "A")});
        LocalDb db = new LocalDb();
        db.setRes(file.getPath());
        db.setDiscription(description);
        db.setName(HttpUtil.md5(description));
        db.setVersion("1");
        db.setIsactive("1");
        db.setDate("2024-05-01 08:00:00");
        return db;
    }

    @Test
    public void sheetBecomesALocalBank() {
        LocalDb db = sheet("班组自测题", "AB");
        DatabaseImporter importer = new DatabaseImporter();
        // 0 is the code for a sheet that passes importExcel's checks.
        assertEquals(0, importer.importExcel(db, false));
        importer.deleteDbFile(context, db);
        importer.writeQuestionsToDb(context, db);
        importer.registerDb(db);

        // registerDb gives the bank its id, which is read back here to find the saved record.
        LocalDb saved = LocalDbManager.getInstance().queryDbById(Integer.parseInt(db.getId()));
        assertEquals("班组自测题", saved.getDiscription());
        TikuDbHelper helper = new TikuDbHelper(context, saved.getName(), 2);
        List<GeneralModel> questions = new QuestionDao(context, helper).queryQuestions(null);
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(questions.get(0).getClassify(),
                questions.get(1).getClassify(), questions.get(2).getClassify()));
        // The initials of the first question: the eight characters 变压器能改变什么 give b, y, q, n, g, b,
        // s, m, and the question mark adds nothing.
        assertEquals("byqngbsm", questions.get(0).getPinyinFirst());
        assertEquals(3, new MenuDao(context, helper).queryMenus(null).size());
        helper.close();
    }

    @Test
    public void multipleChoiceWithOneLetterGivesCode3() {
        // The only change from the first test's sheet is the multiple-choice answer, A instead of
        // AB, and that alone makes importExcel return 3.
        assertEquals(3, new DatabaseImporter().importExcel(sheet("错误答案", "A"), false));
    }
}

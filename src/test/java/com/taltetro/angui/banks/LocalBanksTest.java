/*
 * Drives the local bank screens under Robolectric against a BackendServer that is started fresh in
 * a temporary folder for each test. The tests import an exported template sheet as a custom bank,
 * refuse a sheet with an invalid answer, and merge two downloaded banks into one. They also delete
 * a downloaded bank while the bank in use or a bank joined to union search is protected, and
 * search the index. setUp points AnguiApp at the server before any screen is built, and tearDown
 * stops it. The helpers read results back through LocalDbManager and by counting questions in the
 * bank's database file, so assertions check stored data and not only what a screen shows.
 */
package com.taltetro.angui.banks;

import static com.taltetro.angui.banks.BankTestSupport.app;
import static com.taltetro.angui.banks.BankTestSupport.await;
import static com.taltetro.angui.banks.BankTestSupport.downloaded;
import static com.taltetro.angui.banks.BankTestSupport.inRow;
import static com.taltetro.angui.banks.BankTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.db.QuestionDao;
import com.taltetro.angui.db.TikuDbHelper;
import com.taltetro.angui.fragment.general.InterlBaseFragment4Loaded;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.angui.ui.DbAddActivity;
import com.taltetro.angui.ui.LoadedDbUnionActivity;
import com.taltetro.angui.util.AnguidbManager;
import com.taltetro.angui.util.LocalDbManager;
import com.taltetro.angui.util.SearchManager;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httputils.HttpUtil;
import com.taltetro.mystudiolib.myownutils.office.RWExcel_jxl;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LocalBanksTest {
    /**
     * A new folder for each test holds the server's data and, in the import test, the "sd" folder
     * the template is exported into.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private BackendServer server;

    // jxl calls System.gc() on every open of a workbook, which takes seconds in a test JVM
    @BeforeClass
    public static void skipJxlGc() {
        // This is set once before any test of the class, so every workbook that the import paths
        // open in these tests skips the collection.
        System.setProperty("jxl.nogc", "true");
    }

    @Before
    public void setUp() throws Exception {
        // The server is started before AnguiApp.setServer, so the URLs handed to the app belong to
        // a running server.
        server = BackendServer.start(dir.getRoot());
        AnguiApp.setServer(server.baseUrl(), server.wsUrl());
        // The storage permission and the external "sd" directory are in place before any activity
        // in a test is built.
        shadowOf(app()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sd");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Finds an active custom bank by its description and returns null when none matches; the
     * refused-import test relies on that null.
     */
    private static LocalDb localBank(String description) {
        for (LocalDb db : LocalDbManager.getInstance().queryActiveDbs()) {
            if (db.getDiscription().equals(description)) return db;
        }
        return null;
    }

    private static int questionCount(String file) {
        // Each call opens its own helper on the bank's file and closes it once the count is read.
        TikuDbHelper helper = new TikuDbHelper(app(), file, 2);
        int count = new QuestionDao(app(), helper).countQuestions();
        helper.close();
        return count;
    }

    // The dialog's buttons reach their listeners through the main looper
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the result a file picker returns: for the key "paths" a one-element list, for any
     * other key a single "path" string. The folder chooser is answered with "path" and the sheet
     * chooser with "paths".
     */
    private static Intent pickerAnswer(String key, String path) {
        Intent data = new Intent();
        if (key.equals("paths")) {
            data.putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList(path)));
        } else {
            data.putExtra("path", path);
        }
        return data;
    }

    @Test
    public void exportedTemplateImportsAsANewCustomBank() throws Exception {
        DbAddActivity screen = Robolectric.buildActivity(DbAddActivity.class).setup().get();
        File folder = dir.newFolder("sd");

        // Export opens a folder picker; answering it with the temporary "sd" folder writes
        // template.xls there, which the "模板已导出" toast confirms.
        screen.findViewById(R.id.bt_out_activity_dbadd).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, pickerAnswer("path", folder.getPath()));
        assertEquals("模板已导出", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_name_activity_dbadd)).setText("班组练习");
        // Search opens a file picker; its "paths" answer must fill the path field with the
        // exported sheet.
        screen.findViewById(R.id.bt_search_activity_dbadd).performClick();
        picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        String sheet = new File(folder, "template.xls").getPath();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, pickerAnswer("paths", sheet));
        assertEquals(sheet, ((EditText) screen.findViewById(R.id.et_path_activity_dbadd)).getText().toString());

        // The test waits for the screen to finish, then expects RESULT_OK and a bank stored under
        // the md5 of its description that holds the template's 3 questions.
        screen.findViewById(R.id.bt_sure_activity_dbadd).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        LocalDb bank = localBank("班组练习");
        assertEquals(HttpUtil.md5("班组练习"), bank.getName());
        assertEquals(3, questionCount(bank.getName()));
    }

    @Test
    public void sheetWithAWrongAnswerIsRefusedWithItsMessage() throws Exception {
        // Writes a one-row sheet with the headers the importer reads and the answer "Z", which
        // lies outside the option letters A to F, so the import must refuse it.
        String sheet = new File(dir.getRoot(), "bad.xls").getPath();
        new RWExcel_jxl().writeExcel(sheet, "data", new String[][]{
                {"编号", "题型", "题目", "选项A", "选项B", "选项C", "选项D", "选项E", "选项F", "答案", "解析", "图片", "序号"},
                {"1", "单选", "接地线的截面应不小于", "16mm²", "25mm²", "35mm²", "", "", "", "Z", "", "", "1"}});
        // The path is typed straight into the field, bypassing the picker.
        DbAddActivity screen = Robolectric.buildActivity(DbAddActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_name_activity_dbadd)).setText("错题库");
        ((EditText) screen.findViewById(R.id.et_path_activity_dbadd)).setText(sheet);

        screen.findViewById(R.id.bt_sure_activity_dbadd).performClick();
        // Waits for the refusal toast; the screen must stay open and no bank named "错题库" may be
        // registered.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("数据有误,答案不符合要求", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(null, localBank("错题库"));
    }

    @Test
    public void twoDownloadedBanksMergeIntoACustomBank() throws Exception {
        // Both banks are registered through BankTestSupport.downloaded before the merge screen is
        // built, so its list shows them.
        downloaded(server, "1", "angui_biandian.db", "国家电网安规(变电部分)");
        downloaded(server, "2", "angui_xianlu.db", "国家电网安规(线路部分)");
        LoadedDbUnionActivity screen = Robolectric.buildActivity(LoadedDbUnionActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        TextView count = screen.findViewById(R.id.tv_activity_database_union_num);
        View submit = screen.findViewById(R.id.bt_activity_database_union_submit);

        // Ticking the first bank makes the counter read 6 before the slash while submit stays
        // disabled. Ticking the second raises the counter to 11 and enables submit, so at least
        // two banks are needed.
        inRow(root, R.id.rv_activity_database_union_data, "国家电网安规(变电部分)", R.id.cb_item_rv_data4union).performClick();
        await(() -> count.getText().toString().equals("6/3500"));
        assertFalse(submit.isEnabled());
        inRow(root, R.id.rv_activity_database_union_data, "国家电网安规(线路部分)", R.id.cb_item_rv_data4union).performClick();
        await(() -> count.getText().toString().equals("11/3500"));
        assertTrue(submit.isEnabled());

        // Submit asks for a name in a dialog whose view is the EditText. Confirming it merges the
        // banks and finishes with RESULT_OK, and the new bank holds 6 + 5 = 11 questions.
        submit.performClick();
        AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(naming).getView()).setText("安规合集");
        confirm(naming);
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(11, questionCount(localBank("安规合集").getName()));
    }

    @Test
    public void downloadedBankIsDeletedButTheBankInUseIsNot() throws Exception {
        downloaded(server, "1", "angui_biandian.db", "国家电网安规(变电部分)");
        Anguidb inUse = downloaded(server, "2", "angui_xianlu.db", "国家电网安规(线路部分)");
        // Making the second bank current sets up the first delete attempt to hit the in-use guard.
        app().switchDatabase(inUse);
        View page = BankTestSupport.host(new InterlBaseFragment4Loaded(BankTestSupport.host));

        // Deleting the bank in use only shows "该题库正在使用，不能删除" after the confirmation.
        inRow(page, R.id.lv_fragment_interlbase, "国家电网安规(线路部分)", R.id.tv_item_lv_ib4local_del).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("该题库正在使用，不能删除", ShadowToast.getTextOfLatestToast());

        // Deleting the other bank removes its row, leaves one entry in AnguidbManager and deletes
        // its file, named by the md5 of its file name, from StoragePaths.facesDir.
        inRow(page, R.id.lv_fragment_interlbase, "国家电网安规(变电部分)", R.id.tv_item_lv_ib4local_del).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        List<String> shown = texts(page);
        assertFalse(shown.contains("国家电网安规(变电部分)"));
        assertTrue(shown.contains("国家电网安规(线路部分)"));
        assertEquals(1, AnguidbManager.getInstance().getAll().size());
        assertFalse(new File(StoragePaths.facesDir, HttpUtil.md5("angui_biandian.db")).exists());

        // a keyword search afterwards finds only the bank that is left
        ((EditText) page.findViewById(R.id.et_fragment_interlbase_search)).setText("国家电网安规");
        page.findViewById(R.id.bt_fragment_interlbase_search).performClick();
        shown = texts(page);
        // Passing the shown texts as the message prints the whole list if the deleted bank still
        // appears.
        assertFalse(shown.toString(), shown.contains("国家电网安规(变电部分)"));
        assertTrue(shown.contains("国家电网安规(线路部分)"));
    }

    @Test
    public void bankJoinedToUnionSearchIsIndexedAndKept() throws Exception {
        downloaded(server, "1", "angui_biandian.db", "国家电网安规(变电部分)");
        View page = BankTestSupport.host(new InterlBaseFragment4Loaded(BankTestSupport.host));

        // After the join is confirmed the test waits until AnguidbManager reports an active bank,
        // and only then opens the search index.
        inRow(page, R.id.lv_fragment_interlbase, "国家电网安规(变电部分)", R.id.tv_item_lv_ib4local_search).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        await(() -> !AnguidbManager.getInstance().queryActiveDbs().isEmpty());
        SearchManager index = new SearchManager();
        index.openSearchHelper(app());
        // A phrase from that bank must return a first hit whose db id is 1.
        assertEquals(1, index.search(app(), "工作票签发人", false).get(0).getDbId());
        index.close();

        // Once the bank is joined, deleting it is refused with "该题库已加入检索，不能删除".
        inRow(page, R.id.lv_fragment_interlbase, "国家电网安规(变电部分)", R.id.tv_item_lv_ib4local_del).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("该题库已加入检索，不能删除", ShadowToast.getTextOfLatestToast());
    }
}

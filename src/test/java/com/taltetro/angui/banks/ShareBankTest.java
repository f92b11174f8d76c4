/*
 * Covers sharing custom banks to the server and updating a shared bank after an edit, as a
 * signed-in user against a BackendServer started for each test. signIn saves the credentials, runs
 * the login service the app queues, and waits for the current user. customBank imports the bundled
 * template through DatabaseImporter. The first test is refused for lack of points until a comment
 * earns them. The second downloads the user's own shared bank, edits a question through the judge
 * and editor screens, and pushes it back as an update. tearDown cancels the IM timer, disconnects,
 * and clears UserSession.userId, so no login state reaches the next test.
 */
package com.taltetro.angui.banks;

import static com.taltetro.angui.banks.BankTestSupport.app;
import static com.taltetro.angui.banks.BankTestSupport.await;
import static com.taltetro.angui.banks.BankTestSupport.inRow;
import static com.taltetro.angui.banks.BankTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.common.ImConnection;
import com.taltetro.angui.fragment.general.InterlBaseFragment4Local;
import com.taltetro.angui.fragment.general.InterlBaseFragment4Share;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.angui.services.LoginService;
import com.taltetro.angui.ui.DbItemUpdateActivity;
import com.taltetro.angui.ui.JudgeActivity2;
import com.taltetro.angui.ui.NetDbList4User;
import com.taltetro.angui.util.DatabaseImporter;
import com.taltetro.angui.util.LocalDbManager;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareBankTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private BackendServer server;

    @BeforeClass
    public static void skipJxlGc() {
        // Set once for the class, so the template workbook opens without the collection.
        System.setProperty("jxl.nogc", "true");
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(dir.getRoot());
        AnguiApp.setServer(server.baseUrl(), server.wsUrl());
    }

    @After
    public void tearDown() {
        ImConnection.cancelTimer();
        ImConnection.disconnect();
        UserSession.userId = null;
        server.stop();
    }

    // The saved login at start, as the app signs in
    private void signIn() {
        // commit writes the preferences synchronously, so they are in place before the service
        // starts.
        HttpUtil.getPreferences(app()).edit().putString("userEmail", "editor@angui.example").putString("pwd", "Angui2024").commit();
        app().startLoginService();
        // Under Robolectric the service intent is only recorded; the test takes it and runs create
        // and startCommand itself, then waits for getCurrentUser.
        Intent started = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(LoginService.class, started).create().startCommand(0, 1);
        await(() -> app().getCurrentUser() != null);
    }

    // The import screen's work on the bundled template
    private static LocalDb customBank(String description) throws Exception {
        // The asset is copied over any earlier copy in the files directory so the importer reads a
        // real file path.
        File sheet = new File(app().getFilesDir(), "template.xls");
        try (InputStream in = app().getAssets().open("template.xls")) {
            Files.copy(in, sheet.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The fields mirror those of an imported bank: the name is the md5 of the description,
        // version "1", and active "1".
        LocalDb db = new LocalDb();
        db.setRes(sheet.getPath());
        db.setName(HttpUtil.md5(description));
        db.setDiscription(description);
        db.setVersion("1");
        db.setIsactive("1");
        db.setDate("2024-05-01");
        DatabaseImporter importer = new DatabaseImporter();
        // importExcel must return 0 before questions are written and the bank registered; the
        // three calls run in this order.
        assertEquals(0, importer.importExcel(db, false));
        importer.writeQuestionsToDb(app(), db);
        importer.registerDb(db);
        return db;
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the share link in the bank's row and confirms the first dialog, then types the
     * description into the second dialog's EditText and confirms it.
     */
    private static void sharePublicly(View page, String bank, String about) {
        inRow(page, R.id.lv_fragment_interlbase, bank, R.id.tv_item_lv_ib4local_share).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(describe).getView()).setText(about);
        confirm(describe);
    }

    // A comment earns its writer points on the server
    private void comment(String userId) throws Exception {
        // The comment is posted straight to the server's endpoint for article 101 on the user's
        // behalf, and the server must answer 200.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "article/addComment4Article").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("articleId=101&userId=" + userId + "&content=ok").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void customBankIsSharedOnceThePointsSufficeAndListedAsTheUsers() throws Exception {
        signIn();
        LocalDb bank = customBank("班组练习");
        View page = BankTestSupport.host(new InterlBaseFragment4Local(BankTestSupport.host));

        // The first attempt, before any points are earned, must end with "积分不足".
        sharePublicly(page, "班组练习", "变电站班组自测");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());

        // After the comment the same flow succeeds. The bank read back from LocalDbManager by its
        // id then has shareFlag 1 and a 19-character share code.
        comment(app().getCurrentUser().getId());
        sharePublicly(page, "班组练习", "变电站班组自测");
        await(() -> "上传成功,分享码请再次点击分享查看".equals(ShadowToast.getTextOfLatestToast()));
        LocalDb shared = LocalDbManager.getInstance().queryDbById(Integer.parseInt(bank.getId()));
        assertEquals(1, shared.getShareFlag());
        assertEquals(19, shared.getShareCode().length());

        // The user's own shared list shows the bank as name followed by its description in
        // brackets.
        NetDbList4User mine = Robolectric.buildActivity(NetDbList4User.class).setup().get();
        View list = mine.getWindow().getDecorView();
        await(() -> texts(list).contains("班组练习(变电站班组自测)"));
        assertTrue(texts(list).contains("班组练习(变电站班组自测)"));
    }

    @Test
    public void ownSharedBankEditedThroughVerifyIsUpdatedOnTheServerWithItsDate() throws Exception {
        signIn();
        // The editor's shared bank, taken from the shared list
        View shares = BankTestSupport.host(new InterlBaseFragment4Share(BankTestSupport.host));
        await(() -> texts(shares).contains("配电安规练习题(共享)(配电安规练习)"));
        inRow(shares, R.id.rv_fg_netdb, "配电安规练习题(共享)(配电安规练习)", R.id.tv_rv_item_netdb_use).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        TextView tip = download.findViewById(R.id.tv_dlg_dl_tip);
        await(() -> tip.getText().toString().equals("下载成功，请选择以下操作"));
        // Redo applies the download, and the fragment posts a message to hostMessages whose obj is
        // the Anguidb. The test switches to the last such message itself.
        download.findViewById(R.id.bt_dlg_dl_redo).performClick();
        await(() -> !BankTestSupport.hostMessages.isEmpty());
        app().switchDatabase((Anguidb) BankTestSupport.hostMessages.get(BankTestSupport.hostMessages.size() - 1).obj);
        List<Integer> loaded = new ArrayList<>();
        // startDataSync loads the bank's questions and reports through the handler; the first
        // message marks the data as loaded.
        app().startDataSync(new Handler(Looper.getMainLooper(), msg -> loaded.add(msg.what)));
        await(() -> !loaded.isEmpty());

        // 纠错 on the owner's bank opens the editor
        JudgeActivity2 judge = Robolectric.buildActivity(JudgeActivity2.class).setup().get();
        // Reading the texts forces a layout pass, so the pager's first page is bound before its
        // view holder is fetched.
        texts(judge.getWindow().getDecorView());
        ViewPager2 pager = judge.findViewById(R.id.vp_activity_pager);
        ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_jfg_feedback).performClick();
        await(() -> shadowOf(judge).peekNextStartedActivity() != null);
        Intent toEditor = shadowOf(judge).getNextStartedActivity();
        // The editor is built from the intent the judge screen started; the edited question text
        // is saved.
        DbItemUpdateActivity editor = Robolectric.buildActivity(DbItemUpdateActivity.class, toEditor).setup().get();
        ((EditText) editor.findViewById(R.id.et_activity_db_item_question)).setText("配电站的围墙高度不宜低于2.5m。");
        editor.findViewById(R.id.bt_activity_db_item_save).performClick();

        View page = BankTestSupport.host(new InterlBaseFragment4Local(BankTestSupport.host));
        // The row of the now-local bank offers a neutral "更新至服务器" button in its share dialog.
        inRow(page, R.id.lv_fragment_interlbase, "配电安规练习题(共享)", R.id.tv_item_lv_ib4local_share).performClick();
        Button update = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("更新至服务器", update.getText().toString());
        update.performClick();
        // Idling runs the update listener so the description dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(describe).getView()).setText("修改一题");
        confirm(describe);
        await(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        // Reads bank 20001 back from the server, which must now report version "2".
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "tiku/netDb/getById?id=20001").openConnection();
        JSONObject netDb = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        assertEquals("2", netDb.getString("version"));
        // The date of the last upload the stand-in gave (Mar 2 2024, 00:00 GMT), in the device's zone
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Date.UTC(124, 2, 2, 0, 0, 0))), netDb.getString("date"));
    }
}

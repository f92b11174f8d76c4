package com.taltetro.angui.banks;

import static com.taltetro.angui.banks.BankTestSupport.app;
import static com.taltetro.angui.banks.BankTestSupport.await;
import static com.taltetro.angui.banks.BankTestSupport.inRow;
import static com.taltetro.angui.banks.BankTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.common.ImConnection;
import com.taltetro.angui.fragment.general.InterlBaseFragment4Local;
import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.angui.services.LoginService;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareBankTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private BackendServer server;

    @BeforeClass
    public static void skipJxlGc() {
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
        HttpUtil.getPreferences(app()).edit().putString("userEmail", "editor@angui.example").putString("pwd", "Angui2024").commit();
        app().startLoginService();
        Intent started = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(LoginService.class, started).create().startCommand(0, 1);
        await(() -> app().getCurrentUser() != null);
    }

    // The import screen's work on the bundled template
    private static LocalDb customBank(String description) throws Exception {
        File sheet = new File(app().getFilesDir(), "template.xls");
        try (InputStream in = app().getAssets().open("template.xls")) {
            Files.copy(in, sheet.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        LocalDb db = new LocalDb();
        db.setRes(sheet.getPath());
        db.setName(HttpUtil.md5(description));
        db.setDiscription(description);
        db.setVersion("1");
        db.setIsactive("1");
        db.setDate("2024-05-01");
        DatabaseImporter importer = new DatabaseImporter();
        assertEquals(0, importer.importExcel(db, false));
        importer.writeQuestionsToDb(app(), db);
        importer.registerDb(db);
        return db;
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sharePublicly(View page, String bank, String about) {
        inRow(page, R.id.lv_fragment_interlbase, bank, R.id.tv_item_lv_ib4local_share).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(describe).getView()).setText(about);
        confirm(describe);
    }

    // A comment earns its writer points on the server
    private void comment(String userId) throws Exception {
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

        sharePublicly(page, "班组练习", "变电站班组自测");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());

        comment(app().getCurrentUser().getId());
        sharePublicly(page, "班组练习", "变电站班组自测");
        await(() -> "上传成功,分享码请再次点击分享查看".equals(ShadowToast.getTextOfLatestToast()));
        LocalDb shared = LocalDbManager.getInstance().queryDbById(Integer.parseInt(bank.getId()));
        assertEquals(1, shared.getShareFlag());
        assertEquals(19, shared.getShareCode().length());

        NetDbList4User mine = Robolectric.buildActivity(NetDbList4User.class).setup().get();
        View list = mine.getWindow().getDecorView();
        await(() -> texts(list).contains("班组练习(变电站班组自测)"));
        assertTrue(texts(list).contains("班组练习(变电站班组自测)"));
    }
}

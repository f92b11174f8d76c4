/*
 * Exercises the online bank screens against a BackendServer started for each test. The tests cover
 * the official tab with name search, downloading and using a bank from the main tab screen
 * followed by the practice grid's VIP gate, and finding a shared bank by its share code. Fragments
 * are hosted through BankTestSupport, and setUp clears hostMessages so messages from an earlier
 * test are not read. Lists fill asynchronously, so every check first waits with await for the
 * expected text to appear or go.
 */
package com.taltetro.angui.banks;

import static com.taltetro.angui.banks.BankTestSupport.app;
import static com.taltetro.angui.banks.BankTestSupport.await;
import static com.taltetro.angui.banks.BankTestSupport.hostMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.MainTabActivity;
import com.taltetro.angui.R;
import com.taltetro.angui.fragment.general.InterlBaseFragment4Net2;
import com.taltetro.angui.fragment.general.InterlBaseFragment4Share;
import com.taltetro.angui.model.net.User;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.angui.ui.VipBuyActivity;
import com.taltetro.angui.util.AnguidbManager;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineBanksTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(dir.getRoot());
        AnguiApp.setServer(server.baseUrl(), server.wsUrl());
        // hostMessages is shared static state across tests, so it is emptied before each one.
        hostMessages.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Types the key and clicks search; results arrive later, so callers must await them.
     */
    private static void search(View page, String key) {
        ((EditText) page.findViewById(R.id.et_fg_netdb_search)).setText(key);
        page.findViewById(R.id.bt_fg_netdb_search).performClick();
    }

    @Test
    public void officialTabListsItsCategoryAndSearchesByName() {
        // The "没有更多数据" footer marks the list as fully loaded, and only then can the absence of a
        // bank be asserted.
        View page = BankTestSupport.host(new InterlBaseFragment4Net2(1, BankTestSupport.host));
        await(() -> BankTestSupport.texts(page).contains("没有更多数据"));
        List<String> shown = BankTestSupport.texts(page);
        assertTrue(shown.contains("国家电网安规(变电部分)"));
        assertTrue(shown.contains("国家电网安规(线路部分)"));
        assertFalse(shown.contains("电工技能鉴定(初级)"));

        // The two awaits cover the removal and the remaining row, and the final assertion checks
        // that the removal still holds after both.
        search(page, "线路");
        await(() -> !BankTestSupport.texts(page).contains("国家电网安规(变电部分)"));
        await(() -> BankTestSupport.texts(page).contains("国家电网安规(线路部分)"));
        assertFalse(BankTestSupport.texts(page).contains("国家电网安规(变电部分)"));
    }

    @Test
    public void downloadedBankChosenInTheBanksTabBecomesThePracticeBank() throws Exception {
        AnguiApp app = app();
        // The permission flag is set in settings before the home screen is built.
        app.getSettings().setPermissionGranted(true);
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.nav_view);
        // Tab 1 holds the online list; tab 0 is practice, and the test later expects the screen to
        // return to it.
        tabs.selectTab(tabs.getTabAt(1));
        View page = home.getWindow().getDecorView();
        await(() -> BankTestSupport.texts(page).contains("国家电网安规(线路部分)"));

        // The use button downloads the bank and opens a dialog whose tip changes to
        // "下载成功，请选择以下操作"; its redo button then applies the bank.
        BankTestSupport.inRow(page, R.id.rv_fg_netdb, "国家电网安规(线路部分)", R.id.tv_item_lv_ib_use).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tip = dialog.findViewById(R.id.tv_dlg_dl_tip);
        await(() -> tip.getText().toString().equals("下载成功，请选择以下操作"));
        assertEquals("下载成功，请选择以下操作", tip.getText().toString());
        dialog.findViewById(R.id.bt_dlg_dl_redo).performClick();

        // The home screen switches to the bank and back to the practice tab, which reloads from it
        TextView bankName = home.findViewById(R.id.tv_fragment_practice_name);
        await(() -> bankName.getText().toString().equals("国家电网安规(线路部分)"));
        assertEquals("国家电网安规(线路部分)", bankName.getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals("国家电网安规(线路部分)", AnguidbManager.getInstance().getAll().get(0).getDiscription());
        // The downloaded file is stored in the app's database directory under the md5 of its file
        // name.
        assertTrue(app.getDatabasePath(HttpUtil.md5("angui_xianlu.db")).exists());
        // Questions load into getGeneralListD asynchronously, so the first question is checked
        // only once the list is non-empty.
        await(() -> app.getGeneralListD() != null && !app.getGeneralListD().isEmpty());
        assertEquals("在杆塔上工作，必须使用", app.getGeneralListD().get(0).getQuestion());

        // Only the free test bank opens without VIP: a guest is sent to sign in, a user without VIP to the purchase
        GridView grid = home.findViewById(R.id.gv_fragment_practice_normal);
        // With no user, clicking the first grid item opens LoginActivity. After an empty User is
        // set, the same click opens VipBuyActivity.
        grid.performItemClick(null, 0, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        app.setUser(new User());
        grid.performItemClick(null, 0, 0);
        assertEquals(VipBuyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharedBankIsFoundByItsCode() {
        // The share list is waited on until fully loaded before any code is searched.
        View page = BankTestSupport.host(new InterlBaseFragment4Share(BankTestSupport.host));
        await(() -> BankTestSupport.texts(page).contains("没有更多数据"));

        // A first search with another code must drop the shared row. The search with the bank's
        // code must bring back its row together with its publisher text "安规编辑部".
        search(page, "0000000000000000000");
        await(() -> !BankTestSupport.texts(page).contains("配电安规练习题(共享)(配电安规练习)"));
        search(page, "3141592653589793238");
        await(() -> BankTestSupport.texts(page).contains("配电安规练习题(共享)(配电安规练习)"));
        assertTrue(BankTestSupport.texts(page).contains("安规编辑部"));
    }
}

/*
 * Covers three question searches. Quick search filters the in-memory bank as text is typed, by
 * question text or pinyin initials, and highlights the match. It switches lists with radio buttons
 * and collects a row from its long-press menu. Union search needs a downloaded bank: the test
 * copies the bundled angui.db asset to the file the bank's entry points at, registers it, joins it
 * to the search from the downloaded-banks fragment, and searches it by text and by initials. Site
 * search sends a keyword to the server, lists the hits with type and bank, and opens one in
 * ModelDetailActivity.
 */
package com.taltetro.angui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltetro.angui.R;
import com.taltetro.angui.dao.CollectDao;
import com.taltetro.angui.fragment.general.InterlBaseFragment4Loaded;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.ui.ModelDetailActivity;
import com.taltetro.angui.ui.SearchActivity2;
import com.taltetro.angui.ui.SearchActivity4Global;
import com.taltetro.angui.ui.SearchActivity4Union;
import com.taltetro.angui.util.AnguidbManager;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionSearchTest extends PracticeTestBase {

    @Test
    public void quickSearchFiltersTheCurrentBankByTextOrInitialsAndCollectsARow() throws Exception {
        loadCurrentBank();
        SearchActivity2 screen = Robolectric.buildActivity(SearchActivity2.class).setup().get();

        // Typing alone filters the list; no search button is pressed.
        type(screen, R.id.et_activity_search4_search, "验电");
        List<String> shown = texts(screen);
        assertTrue(shown.contains("验电时应使用哪种验电器？"));
        assertFalse(shown.contains("高压设备发生接地时，室内人员不得接近故障点多少米以内？"));
        TextView title = row(screen, R.id.rv_activity_search4, "验电时应使用哪种验电器？").findViewById(R.id.tv_lvs_shiti);
        Spanned marked = (Spanned) title.getText();
        // The highlight starts at 0 because 验电 is the first two characters of the question.
        assertEquals(0, marked.getSpanStart(marked.getSpans(0, marked.length(), ForegroundColorSpan.class)[0]));

        // gysb is the initials of 高压设备, so initials find the question as its text would.
        type(screen, R.id.et_activity_search4_search, "gysb");
        assertTrue(texts(screen).contains("高压设备发生接地时，室内人员不得接近故障点多少米以内？"));

        // the question-answer radio searches the question-answer list, not the cases
        type(screen, R.id.et_activity_search4_search, "");
        // With the text cleared, choosing the question-answer radio lists that whole list.
        screen.findViewById(R.id.rb_search4_wenda).performClick();
        shown = texts(screen);
        assertTrue(shown.contains("倒闸操作中的五防指什么？"));
        assertFalse(shown.contains("某变电站检修人员未验电即装设接地线，造成人身触电。请分析违反了哪些安全规定。"));

        // The test switches back to single-choice questions before collecting, so the long-press
        // hits the single-choice row.
        screen.findViewById(R.id.rb_search4_single).performClick();
        type(screen, R.id.et_activity_search4_search, "验电");
        row(screen, R.id.rv_activity_search4, "验电时应使用哪种验电器？").performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the collect item, as if that item were
        // chosen.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_esearch_collect));
        Collect stored = new CollectDao(app, app.getDbHelper()).listByType(10).stream()
                .filter(c -> c.getnNum() == 3).findFirst().orElse(null);
        // The collected question, number 3 of classify 1, must be stored with isCollect set to 1.
        assertTrue(stored != null && stored.getIsCollect() == 1 && stored.getnClass() == 1);
    }

    @Test
    public void unionSearchFindsQuestionsOfADownloadedBankJoinedToTheSearch() throws Exception {
        // Id 20 keeps the downloaded bank apart from the test bank's id 10.
        Anguidb bank = new Anguidb();
        bank.setId("20");
        bank.setRes("angui_copy.db");
        bank.setName("angui_copy.db");
        bank.setDiscription("下载的测试题库");
        bank.setVersion("1");
        bank.setDate("2024-03-01");
        // The file goes where the bank's res points, facesDir plus the md5 of the res name.
        File file = new File(StoragePaths.facesDir, HttpUtil.md5(bank.getRes()));
        file.getParentFile().mkdirs();
        // try-with-resources closes the asset stream, and REPLACE_EXISTING lets a rerun overwrite
        // the copy.
        try (InputStream in = app.getAssets().open("angui.db")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        AnguidbManager.getInstance().useDB(bank);
        app.switchDatabase(bank);
        app.resetToTestDb();
        // joined on the banks tab's downloaded page
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new InterlBaseFragment4Loaded(new Handler(Looper.getMainLooper()))).commitNow();
        row(host, R.id.lv_fragment_interlbase, "下载的测试题库").findViewById(R.id.tv_item_lv_ib4local_search).performClick();
        // Confirming the dialog joins the bank to the search, which the next line waits on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !AnguidbManager.getInstance().queryActiveDbs().isEmpty());

        SearchActivity4Union screen = Robolectric.buildActivity(SearchActivity4Union.class).setup().get();
        assertTrue(texts(screen).contains("下载的测试题库"));
        type(screen, R.id.et_activity_search4union_search, "签");
        screen.findViewById(R.id.bt_activity_search4union_go).performClick();
        // The one-character keyword 签 is refused with "请输入关键字".
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_activity_search4union_search, "工作票签发人");
        screen.findViewById(R.id.bt_activity_search4union_go).performClick();
        waitFor(() -> texts(screen).contains("[多选]工作票签发人应具备哪些条件？"));

        // ydsysy is the initials of 验电时应使用, so the single-choice question is found through the
        // joined bank by initials.
        type(screen, R.id.et_activity_search4union_search, "ydsysy");
        screen.findViewById(R.id.bt_activity_search4union_go).performClick();
        waitFor(() -> texts(screen).contains("[单选]验电时应使用哪种验电器？"));
    }

    @Test
    public void siteSearchListsQuestionsOfTheStandInsBanksAndOpensOne() throws Exception {
        // Site search needs no bank in memory; the hits come from the server.
        SearchActivity4Global screen = Robolectric.buildActivity(SearchActivity4Global.class).setup().get();
        type(screen, R.id.et_activity_search2_search, "杆塔");
        screen.findViewById(R.id.bt_activity_search2_search).performClick();
        waitFor(() -> texts(screen).contains("[单选]在杆塔上工作，必须使用"));
        List<String> shown = texts(screen);
        assertTrue(shown.contains("[判断]同杆塔架设的多层电力线路挂接地线时，应先挂低压、后挂高压。"));
        assertTrue(shown.contains("单选/国家电网安规(线路部分)"));
        // "没有更多数据" shows once the list has every hit.
        assertTrue(shown.contains("没有更多数据"));

        // Clicking a hit fires an intent for ModelDetailActivity, which next starts.
        row(screen, R.id.rv_activity_search2, "[单选]在杆塔上工作，必须使用").performClick();
        ModelDetailActivity detail = next(screen, ModelDetailActivity.class);
        shown = texts(detail);
        assertTrue(shown.contains("在杆塔上工作，必须使用"));
        // The options show as a single text, each ending in a newline.
        assertTrue(shown.contains("A.安全带\nB.安全帽\nC.绝缘手套\nD.绝缘靴\n"));
        assertTrue(shown.contains("答案:A\n解析:安规 9.2"));
    }
}

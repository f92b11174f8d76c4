/*
 * Covers the regulation text screens: the catalog list, a catalog's chapters, a chapter's text,
 * and keyword search inside one catalog. Before each test the catalog screen opens and waits until
 * both catalogs are listed. Each test clicks a row or button, takes the intent the screen fired
 * with next, and starts the target from it. waitFor polls until the loaded texts appear.
 */
package com.taltetro.angui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltetro.angui.R;
import com.taltetro.angui.ui.OriginCatalogActivity;
import com.taltetro.angui.ui.OriginDataActivity;
import com.taltetro.angui.ui.OriginDetailCatalogActivity;
import com.taltetro.angui.ui.SearchActivity4OriginData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OriginTextTest extends PracticeTestBase {
    private static final String BIANDIAN = "电力安全工作规程(变电部分)";
    /**
     * The full text of section 2.1, expected both in chapter 2 and among the search hits for 工作.
     */
    private static final String ORG_MEASURES = "2.1 在电气设备上工作，保证安全的组织措施：工作票制度；工作许可制度；工作监护制度；工作间断、转移和终结制度。";

    private OriginCatalogActivity catalogs;

    @Before
    public void openCatalogs() throws Exception {
        catalogs = Robolectric.buildActivity(OriginCatalogActivity.class).setup().get();
        waitFor(() -> texts(catalogs).contains(BIANDIAN));
        assertTrue(texts(catalogs).contains("电力安全工作规程(线路部分)"));
    }

    @Test
    public void catalogOpensItsChaptersAndAChapterItsText() throws Exception {
        // The row's explore button opens the chapter list of that catalog.
        row(catalogs, R.id.rv_activity_origin_catalog, BIANDIAN).findViewById(R.id.bt_item_rv_origin_catalog_explore).performClick();
        OriginDetailCatalogActivity chapters = next(catalogs, OriginDetailCatalogActivity.class);
        waitFor(() -> texts(chapters).contains("2 保证安全的组织措施"));
        assertTrue(texts(chapters).contains("1 总则"));

        row(chapters, R.id.rv_activity_origin_catalog, "2 保证安全的组织措施").performClick();
        OriginDataActivity text = next(chapters, OriginDataActivity.class);
        waitFor(() -> texts(text).contains(ORG_MEASURES));
        // Opening chapter 2 shows only that chapter's text, so section 1.1 of chapter 1 must be
        // absent.
        assertFalse(texts(text).contains("1.1 为加强电力生产现场管理，规范各类工作人员的行为，保证人身、电网和设备安全，制定本规程。"));
    }

    @Test
    public void searchInsideACatalogFindsItsTextByKeyword() throws Exception {
        row(catalogs, R.id.rv_activity_origin_catalog, BIANDIAN).findViewById(R.id.bt_item_rv_origin_catalog_search).performClick();
        SearchActivity4OriginData search = next(catalogs, SearchActivity4OriginData.class);
        // A one-character keyword is refused with a toast, while the two characters of 工作 are
        // accepted below.
        type(search, R.id.et_activity_search3_search, "票");
        search.findViewById(R.id.bt_activity_search3_search).performClick();
        assertEquals("关键字不能少于2个", ShadowToast.getTextOfLatestToast());

        type(search, R.id.et_activity_search3_search, "工作");
        search.findViewById(R.id.bt_activity_search3_search).performClick();
        waitFor(() -> texts(search).contains(ORG_MEASURES));
        List<String> shown = texts(search);
        // Hits come from both chapter 1 and chapter 2, since both sections contain 工作.
        assertTrue(shown.contains("1.2 作业现场的生产条件和安全设施等应符合有关标准、规范的要求，工作人员的劳动防护用品应合格、齐备。"));
        // the line part's text is another catalog
        assertFalse(shown.contains("1.1 在杆塔上工作，必须使用安全带和戴安全帽。"));
    }
}

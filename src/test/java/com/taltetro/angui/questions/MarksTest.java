/*
 * Checks marking questions on the JudgeActivity2 pager and reading the marks back through the
 * catalog screens. A collected question must be counted under its type and open in the collects
 * list. A hidden question must be skipped by the pager and open in the hidden list. The test bank
 * is reloaded before each test, and a list started for a class with no marks must close at once
 * with a toast.
 */
package com.taltetro.angui.questions;

import static com.taltetro.angui.questions.QuestionsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.taltetro.angui.R;
import com.taltetro.angui.ui.CollectCatalogActivity;
import com.taltetro.angui.ui.CollectsActivity2;
import com.taltetro.angui.ui.HiddenActivity2;
import com.taltetro.angui.ui.JudgeActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarksTest {

    @Before
    public void loadBank() throws Exception {
        loadTestBank();
    }

    /** The catalog as PracticeFragment opens it for grid positions 5 to 7 (collect_classify 1 to 3). */
    private CollectCatalogActivity catalog(int collectClassify) {
        Bundle bundle = new Bundle();
        bundle.putInt("collect_classify", collectClassify);
        return start(CollectCatalogActivity.class, intentFor(CollectCatalogActivity.class).putExtras(bundle));
    }

    // a screen of the 1080 by 1920 pixels layout() lays pages out on, so the scroll past a hidden page lands right
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void collectedAndHiddenQuestionsAreListedByTypeAndOpenInTheirLists() throws Exception {
        JudgeActivity2 judge = start(JudgeActivity2.class, intentFor(JudgeActivity2.class));
        ToggleButton collect = paperPage(judge, 0).findViewById(R.id.tb_shijuan_error);
        collect.performClick();
        // Clicking the toggle stores the collect flag immediately, as the stored mark for class 3,
        // question 1 shows.
        assertEquals(1, storedMark(3, 1).getIsCollect());
        // a hidden question is passed over: the pager moves on to the next one
        ToggleButton hide = paperPage(judge, 1).findViewById(R.id.tg_shijuan_hidden);
        hide.performClick();
        assertEquals(1, storedMark(3, 2).getM_nIsHidden());
        // Layout runs the pending page change; with page 1 hidden, the pager lands on index 2
        // instead of 1.
        layout(judge);
        assertEquals(2, ((ViewPager2) judge.findViewById(R.id.vp_activity_pager)).getCurrentItem());

        CollectCatalogActivity collected = catalog(1);
        assertTrue(texts(collected.getWindow().getDecorView()).containsAll(java.util.List.of("判断", "1")));
        RecyclerView types = collected.findViewById(R.id.rv_activity_collect_catalog);
        // The first catalog row is the judgement type; clicking it starts CollectsActivity2 with
        // Classify 3, which the test then starts by hand from that intent.
        types.getChildAt(0).performClick();
        Intent list = shadowOf(collected).getNextStartedActivity();
        assertEquals(CollectsActivity2.class.getName(), list.getComponent().getClassName());
        assertEquals(3, list.getIntExtra("Classify", 0));
        CollectsActivity2 collects = start(CollectsActivity2.class, list);
        View page = ((ViewPager) collects.findViewById(R.id.vp_activity_pub_pager)).getChildAt(0);
        assertTrue(texts(page).contains("雷雨天气需要巡视室外高压设备时，应穿绝缘靴，并不得靠近避雷器和避雷针。"));

        // The catalog for collect_classify 3 lists hidden questions; its first row starts
        // HiddenActivity2, whose first page must show the question hidden above.
        CollectCatalogActivity hidden = catalog(3);
        ((RecyclerView) hidden.findViewById(R.id.rv_activity_collect_catalog)).getChildAt(0).performClick();
        HiddenActivity2 hiddenList = start(HiddenActivity2.class, shadowOf(hidden).getNextStartedActivity());
        page = ((ViewPager) hiddenList.findViewById(R.id.vp_activity_pub_pager)).getChildAt(0);
        assertTrue(texts(page).contains("装设接地线可以由一人单独进行。"));
    }

    @Test
    public void aListWithNothingMarkedClosesAtOnce() {
        // Classify 1 has nothing collected in the freshly loaded bank, so the list finishes itself
        // while starting and shows a toast.
        Intent intent = intentFor(CollectsActivity2.class).putExtra("Classify", 1);
        CollectsActivity2 empty = start(CollectsActivity2.class, intent);
        assertTrue(empty.isFinishing());
        assertEquals("暂无题目", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the practice screens under Robolectric against the test bank that loadBank puts in memory
 * before each test. The judge-question test answers wrongly and checks the revealed answer,
 * analysis, wrong count, toast and stored mark. It then passes the answer sheet's result back into
 * the screen by hand and reopens the screen to find the saved position. The single-choice tests
 * check that answering reveals the correct answer while the user's choice is kept apart, that
 * recite mode shows answers at once, and that a destroyed page is rebuilt when paged back to.
 */
package com.taltetro.angui.questions;

import static com.taltetro.angui.questions.QuestionsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.taltetro.angui.R;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.ui.JudgeActivity2;
import com.taltetro.angui.ui.NavigatorActivity;
import com.taltetro.angui.ui.SingleActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    @Before
    public void loadBank() throws Exception {
        // Runs before every test, so each test starts from the bank as the loader leaves it and
        // fails early if the loader's first reply is not its success code.
        loadTestBank();
    }

    // a screen of the 1080 by 1920 pixels layout() lays pages out on, so the sheet's scroll to a page lands there
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void judgePracticeChecksTheAnswerMarksItWrongAndJumpsFromTheAnswerSheet() throws Exception {
        JudgeActivity2 judge = start(JudgeActivity2.class, intentFor(JudgeActivity2.class));
        // The counter reads position over total, so the first of the bank's 20 judge questions
        // shows as 1/20.
        assertEquals("1/20", ((TextView) judge.findViewById(R.id.tv_pager_tbnow)).getText().toString());
        View page = paperPage(judge, 0);
        assertTrue(texts(page).contains("雷雨天气需要巡视室外高压设备时，应穿绝缘靴，并不得靠近避雷器和避雷针。"));

        // the question's answer is A (正确); choosing 错误 is judged wrong
        ((RadioButton) page.findViewById(R.id.rd_jfg_panduanb)).performClick();
        // The page is fetched again after the click, with a fresh layout pass, so the texts read
        // are those of the holder the pager binds at position 0 now.
        page = paperPage(judge, 0);
        List<String> shown = texts(page);
        // Passing the visible texts as the message makes a failure print everything the page
        // shows.
        assertTrue(shown.toString(), shown.contains("答案：A"));
        assertTrue(shown.contains("解析：雷雨天气巡视高压设备应穿绝缘靴，远离避雷器和避雷针。"));
        assertTrue(shown.contains("错误次数：1"));
        assertEquals("已加入错题库", ShadowToast.getTextOfLatestToast());
        // The mark is looked up in the app database by classify 3 and number 1 among the test
        // bank's marks, and an isWrong of 1 is what the wrong answer must leave there.
        Collect mark = storedMark(3, 1);
        assertEquals(1, mark.getIsWrong());

        // the answer sheet counts the answers and jumps to the chosen question
        page.findViewById(R.id.bt_shijuan_tree).performClick();
        // The sheet button only fires an intent, which Robolectric records without starting
        // anything, so the test starts NavigatorActivity itself from that same intent.
        Intent sheet = shadowOf(judge).getNextStartedActivity();
        assertEquals(NavigatorActivity.class.getName(), sheet.getComponent().getClassName());
        NavigatorActivity navigator = start(NavigatorActivity.class, sheet);
        // With 20 questions and one answered wrongly, the sheet must count 19 unanswered, 0 right
        // and 1 wrong.
        assertTrue(texts(navigator.getWindow().getDecorView()).containsAll(List.of("未答:19", "正确:0", "错误:1")));
        GridView grid = navigator.findViewById(R.id.gv_nv_main);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(navigator.isFinishing());
        // Robolectric does not carry results between activities, so the navigator's result intent
        // is handed to the judge screen as the reply to the sheet intent, and the layout pass lets
        // ViewPager2 move to the chosen page.
        shadowOf(judge).receiveResult(sheet, Activity.RESULT_OK, shadowOf(navigator).getResultIntent());
        layout(judge);
        assertEquals(2, ((ViewPager2) judge.findViewById(R.id.vp_activity_pager)).getCurrentItem());
        // Item 2 is zero-based, so the counter shows it one-based as 3 of 20.
        assertEquals("3/20", ((TextView) judge.findViewById(R.id.tv_pager_tbnow)).getText().toString());

        // leaving keeps the position and the answer, and the next visit starts there
        judge.onBackPressed();
        // A new screen built from the same intent must open where the last one was left.
        JudgeActivity2 again = start(JudgeActivity2.class, intentFor(JudgeActivity2.class));
        assertEquals("3/20", ((TextView) again.findViewById(R.id.tv_pager_tbnow)).getText().toString());
        // Swiping back to the first question must still show its answer from the earlier visit.
        assertTrue(texts(paperPage(again, 0)).contains("答案：A"));
    }

    @Test
    public void singlePracticeShowsTheAnswerAndAnalysisAndReciteModeShowsThemAtOnce() throws Exception {
        SingleActivity2 single = start(SingleActivity2.class, intentFor(SingleActivity2.class));
        ViewPager pager = single.findViewById(R.id.vp_activity_pub_pager);
        // The first child of the pager is the first question's page, read before any answer.
        View page = pager.getChildAt(0);
        assertTrue(texts(page).toString(), texts(page).contains("在电气设备上工作，保证安全的组织措施不包括哪一项？"));

        ((RadioButton) page.findViewById(R.id.rd_sela)).performClick();
        layout(single);
        List<String> shown = texts(page);
        assertTrue(shown.toString(), shown.contains("答案：D"));
        assertTrue(shown.contains("解析：组织措施包括工作票、工作许可、工作监护及工作间断、转移和终结制度。"));
        // The choice A is kept on the first question's getuData() answer, separate from the
        // correct answer D that the page shows.
        assertEquals("A", app().getGeneralListD().get(0).getuData().getAnswer());

        // recite mode (背题模式) shows every answer without answering
        shadowOf(single).clickMenuItem(R.id.action_shiti_endose);
        layout(single);
        // The pager's first child is read again in case recite mode rebuilt the pages, and
        // assertNotNull makes a missing page fail clearly.
        View recited = pager.getChildAt(0);
        assertNotNull(recited);
        assertTrue(texts(recited).toString(), texts(recited).contains("答案：D"));
    }

    @Test
    public void singlePracticeShowsTheFirstQuestionAgainAfterPagingAwayAndBack() throws Exception {
        SingleActivity2 single = start(SingleActivity2.class, intentFor(SingleActivity2.class));
        ViewPager pager = single.findViewById(R.id.vp_activity_pub_pager);
        String first = "在电气设备上工作，保证安全的组织措施不包括哪一项？";

        // two pages on, the first page is destroyed (one page is kept either side)
        pager.setCurrentItem(2, false);
        layout(single);
        assertFalse(texts(pager).contains(first));

        // Jumping back to 0 must rebuild the destroyed page and show its question again.
        pager.setCurrentItem(0, false);
        layout(single);
        assertTrue(texts(pager).toString(), texts(pager).contains(first));
    }
}

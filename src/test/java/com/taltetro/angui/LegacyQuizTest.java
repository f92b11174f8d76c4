package com.taltetro.angui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltetro.angui.dao.BdErrorDao;
import com.taltetro.angui.db.DatabaseHelper;
import com.taltetro.angui.model.ErrorModel;
import com.taltetro.angui.model.MultiChoiceModel;
import com.taltetro.angui.service.ReadExcelService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LegacyQuizTest {
    /**
     * The Robolectric application, used for SharedPreferences, BdErrorDao and DatabaseHelper.
     */
    private Application app;

    // jxl calls System.gc() on every open and close of a workbook, which takes seconds in a test JVM
    @BeforeClass
    public static void skipJxlGc() {
        System.setProperty("jxl.nogc", "true");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // readBanks polls the three done flags, so flags left set by an earlier test would let it
        // return before this test's banks are read. The class and progress counters start at 1,
        // the same values the paper test sets before each section.
        MyDataSource.mbBdReadDone = MyDataSource.mbXlReadDone = MyDataSource.mbPdReadDone = false;
        MyDataSource.mnBdClass = MyDataSource.mnBdProg = MyDataSource.mnYcBdProg = 1;
        DatabaseHelper.init(app);
        // Opens angui.db through the singleton so that BdErrorDao and the screens share one
        // database during the test.
        DatabaseHelper.getInstance().open("angui.db");
    }

    @After
    public void tearDown() {
        // Releases the handle the singleton holds, so the next setUp opens the database afresh.
        DatabaseHelper.getInstance().getDatabase().close();
    }

    private static void idle() {
        // Runs the tasks on the main looper that are due at the current clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The host's part: Robolectric records started services but does not run them
    private void readBanks(Intent serviceIntent) throws InterruptedException {
        // Creates the service and delivers one start command with no flags and startId 1. It then
        // polls every 50 ms, up to 200 rounds (about 10 s), until all three done flags are set,
        // and asserts them. Tests that skip SecActivity pass a null intent.
        Robolectric.buildService(ReadExcelService.class, serviceIntent).create().startCommand(0, 1);
        for (int i = 0; i < 200 && !(MyDataSource.mbBdReadDone && MyDataSource.mbXlReadDone && MyDataSource.mbPdReadDone); i++) {
            Thread.sleep(50);
        }
        assertTrue(MyDataSource.mbBdReadDone && MyDataSource.mbXlReadDone && MyDataSource.mbPdReadDone);
    }

    /**
     * Builds an intent for the given screen carrying the MAJOR extra. The tests pass 1 here, while
     * SecActivity's choice is shown to send 2.
     */
    private static Intent major(Class<?> screen, int major) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("MAJOR", major);
    }

    /**
     * Sends a down at x 400 and an up at x 100 on the same y, 100 ms apart, with no moves in
     * between. That 300 px leftward distance is what the paper screen must take as a page turn, as
     * the random test checks.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
    }

    /**
     * Reads a TextView's text by id. An absent id or a view of another type throws instead of
     * returning.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void splashLeadsToTheMajorChoice() throws Exception {
        RSplashActivity splash = Robolectric.buildActivity(RSplashActivity.class).setup().get();
        idle();
        // After idling, the splash must have started SecActivity and be finishing itself.
        Intent sec = shadowOf(splash).getNextStartedActivity();
        assertEquals(SecActivity.class.getName(), sec.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SecActivity secActivity = Robolectric.buildActivity(SecActivity.class, sec).setup().get();
        // Right after setup, the latest dialog is the loading dialog, which must hide once the
        // banks are read.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Runs the service intent SecActivity started, then idles every 50 ms, up to 50 times,
        // until the loading dialog hides.
        readBanks(shadowOf(secActivity).getNextStartedService());
        for (int i = 0; i < 50 && loading.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(loading.isShowing());

        // This choice must carry MAJOR 2 to SelActivity and, through its download row, on to
        // DownActivity.
        secActivity.findViewById(R.id.ly_xianlu).performClick();
        Intent sel = shadowOf(secActivity).getNextStartedActivity();
        assertEquals(SelActivity.class.getName(), sel.getComponent().getClassName());
        assertEquals(2, sel.getIntExtra("MAJOR", -1));
        SelActivity menu = Robolectric.buildActivity(SelActivity.class, sel).setup().get();
        idle();
        assertEquals("已是最新版本", text(menu, R.id.tv_tongyong_update));
        menu.findViewById(R.id.ly_tongyong_down).performClick();
        Intent down = shadowOf(menu).getNextStartedActivity();
        assertEquals(DownActivity.class.getName(), down.getComponent().getClassName());
        assertEquals(2, down.getIntExtra("MAJOR", -1));
    }

    @Test
    public void majorQuestionsPageAndStoreAnErrorMark() throws Exception {
        readBanks(null);
        // BdActivity opens on the first single choice, shown with the prefix "1.".
        BdActivity bd = Robolectric.buildActivity(BdActivity.class).setup().get();
        assertEquals("1." + MyDataSource.mListBdSingelModels.get(0).getQuestion(), text(bd, R.id.tv_shiti));
        int singles = MyDataSource.mListBdSingelModels.size();
        // Pressing next once per single passes the last single and reaches the first multiple
        // choice, where the numbering restarts at 1. Previous then returns to the last single,
        // numbered by the single count. With 10 singles, ten presses show "1." of the multiples
        // and one press back shows "10." of the singles.
        for (int i = 0; i < singles; i++) {
            bd.findViewById(R.id.bt_next).performClick();
        }
        assertEquals("多选", text(bd, R.id.tv_class));
        assertEquals("1." + MyDataSource.mListBdMutiModels.get(0).getQuestion(), text(bd, R.id.tv_shiti));
        bd.findViewById(R.id.bt_preview).performClick();
        assertEquals("单选", text(bd, R.id.tv_class));
        assertEquals(singles + "." + MyDataSource.mListBdSingelModels.get(singles - 1).getQuestion(), text(bd, R.id.tv_shiti));

        // Marking the shown question, the last single, records type 1 and its number both in the
        // memory list and through BdErrorDao, and flags the model. With 10 singles the stored
        // number is 10.
        bd.findViewById(R.id.tb_error).performClick();
        ErrorModel mark = MyDataSource.mListBdErrorModels.get(0);
        assertEquals(1, mark.getType());
        assertEquals(singles, mark.getNumber());
        List<ErrorModel> stored = new BdErrorDao(app).queryAll();
        assertEquals(1, stored.size());
        assertEquals(singles, stored.get(0).getNumber());
        assertTrue(MyDataSource.mListBdSingelModels.get(singles - 1).isError());
    }

    @Test
    public void nextSkipsAnEmptyCategory() throws Exception {
        readBanks(null);
        // The multiple-choice list is swapped for an empty one before the activity is built and
        // restored in finally, because MyDataSource is static and later tests read it.
        List<MultiChoiceModel> multis = MyDataSource.mListBdMutiModels;
        MyDataSource.mListBdMutiModels = new ArrayList<>();
        try {
            BdActivity bd = Robolectric.buildActivity(BdActivity.class).setup().get();
            int singles = MyDataSource.mListBdSingelModels.size();
            // With no multiples, stepping past the last single must land on the first judge
            // question, and previous must skip back over the empty category to the last single.
            for (int i = 0; i < singles; i++) {
                bd.findViewById(R.id.bt_next).performClick();
            }
            assertEquals("判断", text(bd, R.id.tv_class));
            assertEquals("1." + MyDataSource.mListBdPanduanModels.get(0).getQuestion(), text(bd, R.id.tv_shiti));
            bd.findViewById(R.id.bt_preview).performClick();
            assertEquals("单选", text(bd, R.id.tv_class));
            assertEquals(singles + "." + MyDataSource.mListBdSingelModels.get(singles - 1).getQuestion(), text(bd, R.id.tv_shiti));
        } finally {
            MyDataSource.mListBdMutiModels = multis;
        }
    }

    @Test
    public void paperBySectionsOpensEachSection() throws Exception {
        readBanks(null);
        // The views and expected first questions for sections 1 to 5 are indexed by section minus
        // 1. Sections 4 and 5 share tv_shiti_tiank, and only section 5's expected text carries the
        // "1." prefix.
        int[] questionViews = {R.id.tv_sfg_shiti, R.id.tv_shiti_mulit, R.id.tv_pfg_shiti, R.id.tv_shiti_tiank, R.id.tv_shiti_tiank};
        String[] firstQuestions = {MyDataSource.mListBdSingelModels.get(0).getQuestion(),
                MyDataSource.mListBdMutiModels.get(0).getQuestion(), MyDataSource.mListBdPanduanModels.get(0).getQuestion(),
                MyDataSource.mListBdWenDModels.get(0).getQuestion(), "1." + MyDataSource.mListBdAnLModels.get(0).getQuestion()};
        // Each pass sets the section and page 1, then builds a fresh DownActivity for major 1.
        // Section 6 is checked differently: it shows a picture, hides the answer button and has
        // its navigator tree exercised.
        for (int section = 1; section <= 6; section++) {
            MyDataSource.mnBdClass = section;
            MyDataSource.mnBdProg = 1;
            DownActivity down = Robolectric.buildActivity(DownActivity.class, major(DownActivity.class, 1)).setup().get();
            idle();
            if (section < 6) {
                assertEquals(firstQuestions[section - 1], text(down, questionViews[section - 1]));
            } else {
                assertNotNull(((ImageView) down.findViewById(R.id.iv_ly_fg_sheet)).getDrawable());
                assertEquals(View.GONE, down.findViewById(R.id.bt_shijuan_answer).getVisibility());
                // The tree picks a section and a question: multiple choice, number 2
                down.findViewById(R.id.bt_shijuan_tree).performClick();
                Dialog tree = ShadowDialog.getLatestDialog();
                ((Spinner) tree.findViewById(R.id.sp_navigator)).setSelection(1);
                idle();
                ListView numbers = tree.findViewById(R.id.lv_navigator);
                numbers.performItemClick(null, 1, 1);
                idle();
                assertEquals(MyDataSource.mListBdMutiModels.get(1).getQuestion(), text(down, R.id.tv_shiti_mulit));
            }
        }
    }

    @Test
    public void randomTestIsDrawnNavigatedAndGraded() throws Exception {
        readBanks(null);
        // The preferences ask for 2 singles, 1 multiple and 2 judges, so the drawn list holds 5
        // entries in that order. Index 2 is the multiple (type 2) and index 4 the second judge
        // (type 3).
        app.getSharedPreferences("settings", 0).edit()
                .putString("BdSingle", "2").putString("BdMulti", "1").putString("BdPanduan", "2").commit();
        ActivityController<RandomActivity> turning = Robolectric.buildActivity(RandomActivity.class, major(RandomActivity.class, 1)).setup();
        RandomActivity paper = turning.get();
        idle();
        List<ErrorModel> questions = RandomActivity.questionList;
        assertEquals(5, questions.size());
        assertEquals(2, questions.get(2).getType());
        assertEquals(3, questions.get(4).getType());

        // The first single is answered right, the paper moves on by a swipe
        String answer = MyDataSource.mListBdSingelModels.get(questions.get(0).getNumber() - 1).getAnswer();
        int[] options = {R.id.rd_sela, R.id.rd_selb, R.id.rd_selc, R.id.rd_seld, R.id.rd_sele};
        ((RadioButton) paper.findViewById(options[answer.charAt(0) - 'A'])).setChecked(true);
        // Swiping the parent of the option group turns the page, and the checked letter must then
        // be stored as entry 0's answer.
        swipeLeft((View) paper.findViewById(R.id.rg_sfg).getParent());
        assertEquals(answer, questions.get(0).getAnswer());

        // Turning the device keeps the paper, its answers and the page on screen
        Configuration turned = new Configuration(paper.getResources().getConfiguration());
        // Width and height are swapped to form a landscape configuration. Getting the same
        // instance back means the activity handled the change itself rather than being recreated,
        // and the static question list must be the same object.
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = paper.getResources().getConfiguration().screenWidthDp;
        turning.configurationChange(turned);
        assertSame(paper, turning.get());
        assertSame(questions, RandomActivity.questionList);

        // The second single is answered right and left by a jump through the number grid
        answer = MyDataSource.mListBdSingelModels.get(questions.get(1).getNumber() - 1).getAnswer();
        ((RadioButton) paper.findViewById(options[answer.charAt(0) - 'A'])).setChecked(true);
        // The tree button starts NavigateActivity for a result, and that intent is used to build a
        // real NavigateActivity.
        paper.findViewById(R.id.bt_shijuan_tree).performClick();
        Intent gridIntent = shadowOf(paper).getNextStartedActivityForResult().intent;
        NavigateActivity grid = Robolectric.buildActivity(NavigateActivity.class, gridIntent).setup().get();
        GridView judges = grid.findViewById(R.id.gv_nv_puanduan);
        // The first judge cell returns NOW 4, while that judge sits at index 3 of the drawn list.
        // Feeding this result back must show that judge's question.
        judges.performItemClick(null, 0, 0);
        assertEquals(4, shadowOf(grid).getResultIntent().getIntExtra("NOW", -1));
        shadowOf(paper).receiveResult(gridIntent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        idle();
        int judge = questions.get(3).getNumber();
        assertEquals(MyDataSource.mListBdPanduanModels.get(judge - 1).getQuestion(), text(paper, R.id.tv_pfg_shiti));

        // The judge on screen is answered right and the paper handed in at once
        boolean right = MyDataSource.mListBdPanduanModels.get(judge - 1).getAnswer().contains("正确");
        ((RadioButton) paper.findViewById(right ? R.id.rd_panduana : R.id.rd_panduanb)).setChecked(true);
        // Handing in must start AnswerActivity, which is built from the recorded intent.
        paper.findViewById(R.id.bt_shijuan_answer).performClick();
        Intent result = shadowOf(paper).getNextStartedActivity();
        AnswerActivity graded = Robolectric.buildActivity(AnswerActivity.class, result).setup().get();
        // Entries 0, 1 and 3 were answered right, giving 3.0, so each right answer counts one
        // point here. The multiple and the second judge are left unanswered.
        assertEquals("得分:3.0", text(graded, R.id.tv_answer_score));
        // score line plus question and right answer for each of the two wrong ones
        assertEquals(5, ((android.view.ViewGroup) graded.findViewById(R.id.lo_answer_main)).getChildCount());
    }

    @Test
    public void randomTestTakesTheWholeBankWhenItIsSmallerThanTheCount() throws Exception {
        readBanks(null);
        // No counts are stored, so the screen's own counts exceed this bank and every single,
        // multiple and judge is drawn.
        Robolectric.buildActivity(RandomActivity.class, major(RandomActivity.class, 1)).setup();
        assertEquals(MyDataSource.mListBdSingelModels.size() + MyDataSource.mListBdMutiModels.size()
                + MyDataSource.mListBdPanduanModels.size(), RandomActivity.questionList.size());
    }

    @Test
    public void randomTestWithNoQuestionsSetClosesWithANotice() throws Exception {
        readBanks(null);
        // With all three counts at 0, the list is empty, and the screen must show a toast and
        // finish.
        app.getSharedPreferences("settings", 0).edit()
                .putString("BdSingle", "0").putString("BdMulti", "0").putString("BdPanduan", "0").commit();
        RandomActivity paper = Robolectric.buildActivity(RandomActivity.class, major(RandomActivity.class, 1)).setup().get();
        idle();
        assertTrue(RandomActivity.questionList.isEmpty());
        assertEquals("没有题目", ShadowToast.getTextOfLatestToast());
        assertTrue(paper.isFinishing());
    }

    @Test
    public void errorReviewListsAndDeletesMarkedQuestions() throws Exception {
        // Two marks are stored before the banks are read: single number 2 and multiple number 1.
        // Reading then flags the single at index 1, which is the number minus 1.
        BdErrorDao dao = new BdErrorDao(app);
        ErrorModel single = new ErrorModel();
        single.setType(1);
        single.setNumber(2);
        dao.insert(single);
        ErrorModel multi = new ErrorModel();
        multi.setType(2);
        multi.setNumber(1);
        dao.insert(multi);
        readBanks(null);
        assertTrue(MyDataSource.mListBdSingelModels.get(1).isError());

        // The review opens on the first mark, single 2, and its navigator lists both marks.
        ErrorActivity review = Robolectric.buildActivity(ErrorActivity.class, major(ErrorActivity.class, 1)).setup().get();
        idle();
        assertEquals(MyDataSource.mListBdSingelModels.get(1).getQuestion(), text(review, R.id.tv_sfg_shiti));
        review.findViewById(R.id.bt_shijuan_tree).performClick();
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.lv_navigator);
        assertEquals(2, numbers.getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        // Deleting the shown mark removes its row, clears the model's flag and moves on to the
        // next mark, multiple 1. Deleting that last one empties the table and closes the screen
        // with a toast.
        review.findViewById(R.id.tb_shijuan_error).performClick();
        idle();
        assertEquals(1, dao.queryAll().size());
        assertFalse(MyDataSource.mListBdSingelModels.get(1).isError());
        assertEquals(MyDataSource.mListBdMutiModels.get(0).getQuestion(), text(review, R.id.tv_shiti_mulit));

        review.findViewById(R.id.tb_shijuan_error).performClick();
        assertEquals(0, dao.queryAll().size());
        assertTrue(review.isFinishing());
        assertEquals("没有错题", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsAQuestionByItsText() throws Exception {
        readBanks(null);
        JiansActivity search = Robolectric.buildActivity(JiansActivity.class, major(JiansActivity.class, 1)).setup().get();
        ListView results = search.findViewById(R.id.lv_shiti);
        ((EditText) search.findViewById(R.id.et_js)).setText("接地时");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(MyDataSource.mListBdSingelModels.get(1), results.getAdapter().getItem(0));
        ((EditText) search.findViewById(R.id.et_js)).setText("3");
        assertEquals(MyDataSource.mListBdSingelModels.get(2), results.getAdapter().getItem(0));
    }

    @Test
    public void settingsScreenStoresItsPreferences() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class, major(SetActivity.class, 2)).setup().get();
        idle();
        // The settings fragment is found in ly_set_content through the platform fragment manager.
        // Setting a preference's text must write it straight into the "settings" file under the
        // same key.
        PreferenceFragment screen = (PreferenceFragment) set.getFragmentManager().findFragmentById(R.id.ly_set_content);
        ((EditTextPreference) screen.findPreference("XlMulti")).setText("5");
        assertEquals("5", app.getSharedPreferences("settings", 0).getString("XlMulti", null));
    }
}

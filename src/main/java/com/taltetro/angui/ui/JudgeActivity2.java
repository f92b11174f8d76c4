/*
 * Runs a paged judgement-question practice screen on top of PaperPractice, using the question list
 * the application object returns from getGeneralListY. onCreate binds views, then loads data and
 * builds the pager for the saved mode, then registers listeners. Page changes, menu mode switches
 * and handler messages all go through the shared currentIndex and practiceMode fields and then
 * refresh the indicator. The order, random and recite modes each fill models differently before
 * the pager is rebuilt.
 */
package com.taltetro.angui.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import app.util.AppLog;
import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.pub.PaperPractice;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class JudgeActivity2 extends PaperPractice {

    /**
     * classify must be set before the base-class calls that take it. count must be read before
     * downloadPictures and setupPager, which receive or may rely on it.
     */
    private void initData(){
        classify = 3;
        selectRecord(app,classify);
        count = app.getGeneralListY().size();
        practiceMode = currentRecord.getMode();
        downloadPictures(app,classify);
        setupPager(viewPager,modeIcon);
        updateIndicator();
    }

    private void setupListeners(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int pos) {
                super.onPageSelected(pos);
                // Direction is taken from the old currentIndex before it is overwritten, so a
                // swipe from 4 to 5 gives 1 and a swipe from 5 to 4 gives -1.
                int direction = currentIndex < pos ? 1 : -1;
                currentIndex = pos;

                // findNextIndex may choose a different page than the one swiped to. Jumping
                // there with setCurrentItem fires onPageSelected again, and the second pass
                // settles once the returned page equals the current one.
                int nextPos = findNextIndex(app,direction,classify,currentIndex,practiceMode,count,randomOrder);
                if (currentIndex != nextPos) {
                    currentIndex = nextPos;
                    viewPager.setCurrentItem(currentIndex);
                }
                updateIndicator();

            }
        });
    }

    /**
     * app is assigned here, so this must run before initData, which reads app.
     */
    private void bindViews(){
        toolbar = (Toolbar) findViewById(R.id.tb_activity_pager);
        modeIcon = (ImageView) findViewById(R.id.iv_pager_tbmode);
        pageIndicator = (TextView) findViewById(R.id.tv_pager_tbnow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("判断");
        viewPager = (ViewPager2) findViewById(R.id.vp_activity_pager);
        app = (AnguiApp) getApplication();
    }

    /**
     * Uses reflection to make icons show in the overflow menu, but only when the menu is exactly
     * MenuBuilder. Any exception leaves the menu with its default look.
     */
    @Override
    @SuppressLint("RestrictedApi")
    protected boolean onPrepareOptionsPanel(View featureId, Menu menu) {
        if (menu != null) {
            if (menu.getClass() == MenuBuilder.class) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        return super.onPrepareOptionsPanel(featureId, menu);
    }

    /**
     * Stores the question's own answer as the user's answer and marks it correct, redraws that
     * page, then moves forward one page. With count 10 and currentIndex 9, the index becomes 10,
     * fails the check and is put back to 9, so the last page stays shown.
     */
    public void goNextQuestion(){
        GeneralModel model = models.get(currentIndex);
        model.getuData().setCorrect(true);
        model.getuData().setAnswer(model.getAnswer());
        adapter.notifyItemChanged(currentIndex);
        currentIndex=currentIndex+1;
        if(currentIndex < count){
            viewPager.setCurrentItem(currentIndex);
        }else {
            currentIndex=currentIndex-1;
        }
    }

    @Override
    protected void setupOrderMode() {
        models = app.getGeneralListY();
    }

    @Override
    protected BaseUiHandler createHandler() {
        return new PagerHandler(this);
    }

    @Override
    protected void setupRandomMode() {
        // randomOrder is reused when it already exists, so switching away from random mode and
        // back keeps the same shuffled order.
        models = new ArrayList<>(count);
        if (randomOrder == null) {
            randomOrder = shuffleIndexes(1, count, count);
        }
        AppLog.info("set size:" + randomOrder.size());
        for (Integer rnd : randomOrder) {
            // Entries of randomOrder are used as 1-based positions, so 1 selects the list's first
            // question.
            GeneralModel model = app.getGeneralListY().get(rnd - 1);
            models.add(model);
        }
    }

    @Override
    protected void setupReciteMode() {
        // models is the application's own list, so clearing the answers here also clears them on
        // the objects that order mode shows.
        models = app.getGeneralListY();
        for (GeneralModel model : models) {
            model.getuData().setAnswer("");
            model.getuData().setCorrect(false);
        }
    }

    public class PagerHandler extends BaseUiHandler {
        public PagerHandler(BaseUi ui) {
            super(ui);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message code 65521 advances to the next question. The weak reference is checked
                // because the activity may already be gone.
                case 65521:
                    if (uiRef.get() != null) {
                        ((JudgeActivity2) uiRef.get()).goNextQuestion();
                    }
                    break;
                default:
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper);
        bindViews();
        initData();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shiti, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Each mode item does nothing when that mode is already active. Otherwise it saves
            // progress under the old mode before changing practiceMode and rebuilding the pager.
            case R.id.action_shiti_down:
                if(practiceMode==1){break;}
                saveProgress();
                practiceMode=1;
                setupPager(viewPager,modeIcon);
                break;
            case R.id.action_shiti_random:
                if(practiceMode==2){break;}
                saveProgress();
                practiceMode=2;
                setupPager(viewPager,modeIcon);
                break;
            case R.id.action_shiti_endose:
                if(practiceMode==3){break;}
                saveProgress();
                practiceMode=3;
                setupPager(viewPager,modeIcon);
                break;
            default:
                break;
        }
        // Runs for every item, including ones that did not change the mode.
        updateIndicator();
        return super.onOptionsItemSelected(item);
    }
}

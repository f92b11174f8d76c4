/*
 * Shows a navigation grid over one question list and reports which cell the user picked. The
 * "classify" extra chooses the source: 1 to 7 name one of the app's general lists, and 8 to 10
 * name collected questions read from the "collects" file. initData reads size, classify and now
 * from the intent, optionally deserializes a random order and the collect list from files in
 * StoragePaths.facesDir, and builds a NavigatorAdapter2 suited to what was loaded. It then counts
 * unanswered, right and wrong items through getItemAt and scrolls to the current position. A tap
 * returns the grid position in the "position" extra, and the clear button returns -1.
 */
package com.taltetro.angui.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.NavigatorAdapter2;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.angui.pub.AnswerItem;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import app.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * 做题界面的导航 网格 ，用于随机；收藏；普通做题
 * 用来显示收藏时 只能显示收藏的题目
 */
public class NavigatorActivity extends AppCompatActivity {
    GridView gridView; Toolbar toolbar;TextView undoText;TextView rightText;
    TextView wrongText;Button clearButton; AnguiApp app;

    /**
     * Read from the "size" extra; -1 there means the extra was missing. It bounds the loop in
     * updateCounts.
     */
    int size = 0;   //题目数量
    int now  = 0;   //当前所在位置
    /**
     * 1 to 7 pick an app list directly; 8 to 10 go through collects. A value of 8 or more also
     * hides the clear button.
     */
    int classify = -1;  //题目来源

    /**
     * When loaded, holds 1-based indexes into the source list in display order.
     */
    ArrayList<Integer> randomIndexes = null;    //顺序
    ArrayList<Collect> collects = null;
    NavigatorAdapter2 adapter;   //适配器

    /**
     * Maps a grid position to its question. When a random order is loaded, the position is first
     * replaced by the stored 1-based index minus one: for randomIndexes [5, 2, 9], position 1
     * becomes index 1. Classify 8 to 10 then use that index into collects. Any other classify
     * value returns null.
     */
    private AnswerItem getItemAt(int i) {
        int agr0 = i;
        if (randomIndexes != null)
            i = randomIndexes.get(i) -1;
        AppLog.debug("adapter agr0:" + agr0);
        AppLog.debug("adapter temp:" + i);
        AnswerItem item = null;
        switch (classify){
            case 1:
                item = (AnswerItem) app.getGeneralListD().get(i);
                break;
            case 2:
                item = (AnswerItem) app.getGeneralListA().get(i);
                break;
            case 3:
                item = (AnswerItem) app.getGeneralListY().get(i);
                break;
            case 4:
                item = (AnswerItem) app.getGeneralListM().get(i);
                break;
            case 5:
                item = (AnswerItem) app.getGeneralListN().get(i);
                break;
            case 6:
                item = (AnswerItem) app.getGeneralListR().get(i);
                break;
            case 7:
                item = (AnswerItem) app.getGeneralListC().get(i);
                break;
            //下面是收藏
            case 8: case 9: case 10:
                // Needs collects to be non-null, which holds only when the "collect_file" extra
                // led to a successful load.
                item = getQuestionOf(collects.get(i));
                break;
                default:
        }
        return item;
    }

    /**
     * 根据收藏记录获得题目
     */
    private AnswerItem getQuestionOf(Collect collect) {
        // nNum is 1-based, so number 12 with class 3 reads element 11 of getGeneralListY. A class
        // outside 1 to 7 yields null.
        AnswerItem item = null;
        switch (collect.getnClass()) {
            case 1:
                item = (AnswerItem) app.getGeneralListD().get(collect.getnNum() - 1);
                break;
            case 2:
                item = (AnswerItem) app.getGeneralListA().get(collect.getnNum() - 1);
                break;
            case 3:
                item = (AnswerItem) app.getGeneralListY().get(collect.getnNum() - 1);
                break;
            case 4:
                item = (AnswerItem) app.getGeneralListM().get(collect.getnNum() - 1);
                break;
            case 5:
                item = (AnswerItem) app.getGeneralListN().get(collect.getnNum() - 1);
                break;
            case 6:
                item = (AnswerItem) app.getGeneralListR().get(collect.getnNum() - 1);
                break;
            case 7:
                item = (AnswerItem) app.getGeneralListC().get(collect.getnNum() - 1);
                break;
        }
        return item;
    }

    private void initData() {
        Intent intent = this.getIntent();
        try {
            size = intent.getIntExtra("size",-1);//获取题目列表大小
            classify = intent.getIntExtra("classify", -1); //获取题目来源
            //获取当前做题位置
            now     = intent.getIntExtra("now", 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Either missing extra calls finish() on the activity.
        if ((size == -1) || (classify == -1))
            this.finish();

        //clear button
        if (classify >= 8) {
            clearButton.setVisibility(View.GONE);
        }

        // Random order is loaded before collects; a failure in either shows a toast and finishes.
        // The catch below resets randomIndexes so that the order is not applied.
        try {
            if (!loadRandom(intent)) {
                Toast.makeText(this, "错误，请重试", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            if (!loadCollects(intent)) {
                Toast.makeText(this, "错误，请重试", Toast.LENGTH_SHORT).show();
                finish();;
                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
            randomIndexes = null;
        }

        // Picks the adapter by what was loaded: only a count, a random order, or collects together
        // with any random order.
        if (collects == null) {
            if (randomIndexes == null)
                adapter = new NavigatorAdapter2(this, now, size, classify);
            else
                adapter = new NavigatorAdapter2(this, now, classify, randomIndexes);
        } else
            adapter = new NavigatorAdapter2(this, now, classify, collects, randomIndexes);

        //统计做题情况
        updateCounts();

        gridView.setAdapter(adapter);
        // Scrolls so that the current question, passed in as "now", is in view.
        gridView.smoothScrollToPosition(now);

    }

    private void bindListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item returned by the adapter is cast to AnswerItem; its Collect, if any,
                // decides whether the pick is allowed.
                Collect c = ((AnswerItem) adapter.getItem(i)).getCollect();
                // Hidden collected questions cannot be picked, except when classify is 10.
                if (c != null && c.getM_nIsHidden() == 1 &&
                        classify != 10) {
                    Toast.makeText(NavigatorActivity.this, "该题已屏蔽,请在屏蔽题库中解锁", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                // Returns the grid position, not the index remapped through randomIndexes.
                intent.putExtra("position", i);
                AppLog.debug("navigator position:" + i);
                setResult(Activity.RESULT_OK, intent);
                NavigatorActivity.this.finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigatorActivity.this.onBackPressed();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // -1 is a position no grid cell can have, so the caller can treat this result
                // separately from a pick.
                intent.putExtra("position", -1);
                setResult(Activity.RESULT_OK, intent);
                NavigatorActivity.this.finish();
            }
        });
    }

    /**
     * 统计做题情况，填到相应的数字
     */
    private void updateCounts() {
        // An item with no answer counts as unanswered; otherwise its correct flag decides the
        // count. For three items with answers null, right and wrong, each label shows 1.
        int noDo = 0;
        int  doSuccess = 0;
        int  doWrong   = 0;
        for (int i = 0; i < size; i++) {
            Udata u = getItemAt(i).getuData();
            if (u.getAnswer() != null) {
                if (u.getCorrect())
                    doSuccess++;
                else
                    doWrong++;
            } else
                noDo++;
        }
        undoText.setText("未答:" + noDo);
        rightText.setText("正确:" + doSuccess);
        wrongText.setText("错误:" + doWrong);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gv_nv_main);
        toolbar = (Toolbar) findViewById(R.id.tb_activity_nav);
        undoText = (TextView)findViewById(R.id.tv_anavigator_undo);
        rightText = (TextView) findViewById(R.id.tv_anavigator_doright);
        wrongText = (TextView) findViewById(R.id.tv_anavigator_dowrong);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("导航");
        clearButton = (Button) findViewById(R.id.bt_activity_navigator_clear);
        // initData reads the question lists through this application object, so it must be set
        // before initData runs.
        app = (AnguiApp) getApplication();
    }

    /**
     * Returns true without reading anything when "collect_file" is absent or false. Returns false
     * when the file is missing or cannot be read as an ArrayList of Collect.
     */
    private boolean loadCollects(Intent intent) {
        try {
            boolean loadFile = intent.getBooleanExtra("collect_file", false);
            if (loadFile) {
                String path = StoragePaths.facesDir;
                File file = new File(path, "collects");
                if (!file.exists()) return false;
                AppLog.debug("get collect record file from sd");
                try (FileInputStream fis = new FileInputStream(file);
                     ObjectInputStream ois = new ObjectInputStream(fis)) {
                    // The file must hold a serialized ArrayList of Collect; other content fails in
                    // readObject or the cast and is caught below as a failure.
                    collects = (ArrayList<Collect>) ois.readObject();
                    AppLog.debug("read file from sd done");
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else
                return true;
        } catch (Exception e) {
            e.printStackTrace();
            collects = null;
            return false;
        }
    }

    /**
     * 用于从文件中加载 随机题目的信息
     */
    private boolean loadRandom (Intent intent) {
        try {
            boolean loadFile = intent.getBooleanExtra("random_file", false);
            if (loadFile) {
                String path = StoragePaths.facesDir;
                File file = new File(path, "random");
                if (!file.exists()) return false;
                AppLog.debug("get random record file from sd");
                try (FileInputStream fis = new FileInputStream(file);
                     ObjectInputStream ois = new ObjectInputStream(fis)) {
                    randomIndexes = (ArrayList<Integer>) ois.readObject();
                    AppLog.debug("read file from sd done");
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else
                return true;
        } catch (Exception e) {
            e.printStackTrace();
            randomIndexes = null;
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(NavigatorActivity.this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_navigator);

        // initViews must come first because initData uses the views and app. bindListeners comes
        // last because its click handler reads the adapter built in initData.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Drops the references to views, loaded lists, adapter and application object.
        super.onDestroy();
        gridView = null;
        adapter = null;
        toolbar = null;
        clearButton = null;
        randomIndexes = null;
        collects = null;
        undoText = null;
        rightText = null;
        wrongText = null;
        app = null;
    }
}

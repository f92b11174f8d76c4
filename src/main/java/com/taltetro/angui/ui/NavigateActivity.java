/*
 * Shows the question numbers of three groups (single, multi, judge, sized by the SINGLE, MULTI and
 * PANDUAN intent extras) as three grids, and returns the tapped question to the caller. onCreate
 * sets up the views and listeners and calls loadRecords, which passes a TaskCallback to
 * startGetRequest with code 65535. The callback reads the counts, deserializes an ArrayList of
 * Udata from the file path in the "data" extra, sets loaded and sends message 65535.
 * MessageHandler reacts to that code by calling bindAdapters, which either backs out or sizes the
 * grids and attaches one adapter per group. A tap finishes the activity with a flat index across
 * all three groups in the result extra "NOW".
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.NumberGridAdapter;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;
import com.taltetro.mystudiolib.httpbase.TaskCallback;
import app.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * 用于显示做题导航 记录可以获取到
 */
public class NavigateActivity extends BaseUi {
    private GridView singleGrid;
    private GridView multiGrid;
    private GridView judgeGrid;
    private NumberGridAdapter singleAdapter;
    private NumberGridAdapter multiAdapter;
    private NumberGridAdapter judgeAdapter;
    private Toolbar toolbar;
    private ArrayList<Udata> records;
    int singleCount;
    int multiCount;
    int judgeCount;
    /**
     * Height given to each grid row; calcGridHeight multiplies the row count by this value.
     */
    private int pageSize = 20; //每网格的高度
    private int columns = 7;
    /**
     * Set only by the loadRecords callback and read by bindAdapters. It is false until the file
     * has been read into a non-null list.
     */
    boolean loaded = false;

    public int getMultiCount() {
        return multiCount;
    }

    public int getSingleCount() {
        return singleCount;
    }

    /**
     * Row count is total / columns rounded up, times pageSize. With 7 columns, 15 items give 2
     * full rows plus a partial row, so 3 * 20 = 60; 14 items give exactly 2 rows, so 40; 0 items
     * give 0.
     */
    private int calcGridHeight(int total) {
        int rowWithoutReminder = (total / columns);
        int finalRow = total % columns == 0 ? rowWithoutReminder
                : (rowWithoutReminder + 1);
        return finalRow * pageSize;
    }

    private void bindAdapters() {
        // Reached through message 65535 on every load outcome, so a missing file or a failed read
        // ends here with a toast and a back press.
        if (!loaded) {
            showToast("数据有误");
            this.onBackPressed();
            return;
        }
        // Heights come from singleCount, multiCount and judgeCount, so the callback must have set
        // them before this runs.
        applyGridHeights();
        // Each adapter gets its group's count, a group code (1, 2 or 3) and the same records list.
        singleAdapter = new NumberGridAdapter(this, singleCount, 1, records);
        multiAdapter = new NumberGridAdapter(this, multiCount, 2, records);
        judgeAdapter = new NumberGridAdapter(this, judgeCount, 3, records);
        singleGrid.setAdapter(singleAdapter);
        multiGrid.setAdapter(multiAdapter);
        judgeGrid.setAdapter(judgeAdapter);
    }

    /**
     * The index put in "NOW" is the position in the combined single, multi and judge sequence
     * built by ItemClickListener.
     */
    public void finishWithResult(int now) {
        Intent intent = new Intent();
        intent.putExtra("NOW", now);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    private void bindListeners() {
        ItemClickListener listener = new ItemClickListener();
        singleGrid.setOnItemClickListener(listener);
        multiGrid.setOnItemClickListener(listener);
        judgeGrid.setOnItemClickListener(listener);
        // The toolbar's up arrow acts like the back button, so it leaves without setting a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed();
            }
        });
    }

    private void initViews() {
        singleGrid = findViewById(R.id.gv_anv_single);
        multiGrid = findViewById(R.id.gv_anv_multi);
        judgeGrid = findViewById(R.id.gv_anv_judge);
        this.toolbar = (Toolbar) findViewById(R.id.tb_activity_nv);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("导航");
    }

    /**
     * The extras are read inside the callback, so the counts are zero until it runs. All three
     * exits of the callback send message 65535 so that bindAdapters always runs once.
     */
    private void loadRecords() {
        startGetRequest(65535, new TaskCallback() {
            @Override
            public void onComplete() {
                Intent intent = getIntent();
                singleCount = intent.getIntExtra("SINGLE", 0);
                multiCount = intent.getIntExtra("MULTI", 0);
                judgeCount = intent.getIntExtra("PANDUAN", 0);
                String path = intent.getStringExtra("data");

                File file = new File(path);
                if (!file.exists()) { loaded = false;
                    sendMessageWhat(65535);
                    return;
                }
                try {
                    AppLog.debug("get exam record file from sd");
                    try (FileInputStream fis = new FileInputStream(file);
                         ObjectInputStream ois = new ObjectInputStream(fis)) {
                        // The file must hold a serialized ArrayList of Udata; any other content
                        // fails in readObject or the cast and falls into the catch below.
                        records = (ArrayList<Udata>) ois.readObject();
                    }
                    AppLog.debug("read file from sd done");
                } catch (Exception e) {
                    e.printStackTrace(); loaded = false;
                    sendMessageWhat(65535);
                    return;
                }
                // A file that deserializes to null also counts as not loaded.
                loaded = records != null;
                sendMessageWhat(65535);
            }
        }, 0);
    }

    /**
     * 根据题目数量 调整三个网格的高度
     */
    private void applyGridHeights() {
        //一共3个属性WRAP_CONTENT, FILL_PARENT(现在版本改名为MATCH_PARENT),和一具体大小值
        //获取布局参数
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)
                singleGrid.getLayoutParams();
        // The casts need each grid's parent to be a LinearLayout.
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams)
                multiGrid.getLayoutParams();
        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams)
                judgeGrid.getLayoutParams();

        int height = calcGridHeight(singleCount);
        params2.height = height;
        // Only the single grid has its width forced to MATCH_PARENT; the other two keep the width
        // from the layout.
        params2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        singleGrid.setLayoutParams(params2);


        height = calcGridHeight(multiCount);
        params3.height = height;
        multiGrid.setLayoutParams(params3);


        height = calcGridHeight(judgeCount);
        params4.height = height;
        judgeGrid.setLayoutParams(params4);
    }


    @Override
    protected BaseUiHandler createHandler() {
        return new MessageHandler(this);
    }

    class MessageHandler extends BaseUiHandler {
        public MessageHandler(BaseUi ui) {
            super(ui);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only the code sent by loadRecords triggers binding; other messages are left to
            // BaseUiHandler.
            if (message.what == 65535) {
                bindAdapters();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(NavigateActivity.this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_navigate);
        initViews();
        // loadRecords runs after initViews because its message leads to bindAdapters, which uses
        // the grids. bindListeners runs right away, since listeners do not need adapters.
        loadRecords();

        bindListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        AppLog.debug("save instance state");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        singleGrid = null;
        multiGrid = null;
        judgeGrid = null;
        singleAdapter = null;
        multiAdapter = null;
        judgeAdapter = null;
        toolbar = null;
        // Empties and drops the deserialized list so that the list and its contents are not kept
        // alive.
        if (records != null) {
            records.clear();
            records = null;
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Indexes in later groups are offset by the sizes of earlier groups. With singleCount
            // 40 and multiCount 20, cell 3 of the judge grid returns 63, and cell 3 of the multi
            // grid returns 43.
            switch (adapterView.getId()) {
                case R.id.gv_anv_single:
                    finishWithResult(i);
                    break;
                case R.id.gv_anv_multi:
                    finishWithResult(singleCount + i);
                    break;
                case R.id.gv_anv_judge:
                    finishWithResult(singleCount + multiCount + i);
                    break;
            }
        }
    }
}

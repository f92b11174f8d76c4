/*
 * Lists the saved exam records, as plain strings, for the current question bank. They are read
 * through ExamRecordStore from a private SharedPreferences file named from app.getDbId(). Tapping
 * a record opens a popup menu to delete it, or to open it in ExamActivity2 with ExamType 3 (all)
 * or 4 (errors). With no records the screen shows a toast and closes.
 */
package com.taltetro.angui.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.util.ExamRecordStore;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;

import java.util.ArrayList;

public class ExamRecordActivity extends BaseUi {

    ListView listView;              //考试记录列表

    Toolbar toolbar;                //考试记录标题栏


    /**
     * Wraps the records list directly, so it shows whatever that list holds when notified.
     */
    ArrayAdapter<String> adapter;   //考试记录适配器

    ArrayList<String> records;      //考试记录

    AnguiApp app;

    /**
     * Set on each tap and read by the popup's menu handler.
     */
    String selectedRecord=null;     //被选记录


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar colour is set before the layout is inflated.
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));

        setContentView(R.layout.activity_erecord);
        initViews();
        // loadRecords may call finish; setupListeners still runs afterwards, but only registers
        // listeners.
        loadRecords();
        setupListeners();
    }

    private void initViews() {
        toolbar = findViewById(R.id.tb_activity_erecord);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("考试记录");

        listView=findViewById(R.id.lv_activity_erecord);
    }

    private void loadRecords(){
        app = (AnguiApp) getApplication();
        String uname = app.getDbId();
        // Records are kept per question bank, in the preferences file AnswerActivity writes them
        // to (the bank id plus "_exam_settings").
        String pnsm = uname + "_exam_settings";
        SharedPreferences shared = getSharedPreferences(pnsm, MODE_PRIVATE);
        ExamRecordStore store = ExamRecordStore.getInstance(uname, shared);
        records=store.getRecords();
        // finish does not return early, so return here rather than build the adapter on a null
        // list.
        if (records==null || records.size()==0){
            Toast.makeText(this,"暂无记录",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,records);
        listView.setAdapter(adapter);
    }

    private void setupListeners(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved in a field because the menu callback runs later, after this method has
                // returned.
                selectedRecord=adapter.getItem(position);
                PopupMenu popup = new PopupMenu(ExamRecordActivity.this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.erecord, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (selectedRecord==null) return false;

                        // The store is fetched again with the same file name, so the menu works on
                        // the same preferences that were loaded.
                        String uname = app.getDbId();
                        String pnsm = uname + "_exam_settings";
                        SharedPreferences shared = getSharedPreferences(pnsm, MODE_PRIVATE);
                        ExamRecordStore store = ExamRecordStore.getInstance(uname, shared);
                        Bundle bundle=new Bundle();
                        switch (item.getItemId()){
                            case R.id.action_erecord_del:
                                // The adapter is only notified, so the row disappears only if
                                // removeRecord changes the same list that getRecords returned.
                                store.removeRecord(selectedRecord);
                                adapter.notifyDataSetChanged();
                                break;
                            case R.id.action_erecord_all:
                                bundle.putString("record",selectedRecord);
                                // The record string goes to ExamActivity2, and ExamType selects
                                // the mode: 3 for all questions, 4 for errors.
                                bundle.putInt("ExamType",3);
                                startActivityWithBundle(ExamActivity2.class,bundle);
                                break;
                            case R.id.action_erecord_error:
                                bundle.putString("record",selectedRecord);
                                bundle.putInt("ExamType",4);
                                startActivityWithBundle(ExamActivity2.class,bundle);
                                break;
                        }

                        return false;
                    }
                });
                popup.show();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are dropped on destroy so the destroyed activity keeps no views, lists or app
        // object alive.
        listView=null;
        records=null;
        adapter=null;
        selectedRecord=null;
        toolbar=null;
        app=null;
    }
}

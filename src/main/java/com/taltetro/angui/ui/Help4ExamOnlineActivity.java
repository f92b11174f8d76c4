/*
 * Shows a fixed help list for online exams. Four titles and four descriptions, held in parallel
 * arrays, are wrapped into Detail items and handed to a HelpListAdapter inside a vertical
 * RecyclerView that uses the origin catalog layout.
 */
package com.taltetro.angui.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.HelpListAdapter;
import com.taltetro.angui.model.tiku.Detail;

import java.util.ArrayList;
import java.util.List;

public class Help4ExamOnlineActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;

    LinearLayoutManager layoutManager;
    HelpListAdapter adapter;
    List<Detail> items;
    /**
     * titles and descriptions are parallel arrays: entry i of one belongs to entry i of the other,
     * and initCatalog reads exactly four of each.
     */
    String[] titles ={"在线考试有何特性","公共题库与私有题库的区别",
            "激活码的作用","数据加载失败怎么办"};
    String[] descriptions ={"在线考试题序，选项完全随机，组织一次最多可支持100人同时参考;"+
            "考试需要使用考试码才可参加，只有组织考试的人员才能获得考试码，并发给参考人员",
            "公共题库所有使用本软件的人均可使用，私有题库只有上传者才能看到并使用",
            "在线考试具有防作弊功能，软件被后台再次打开后，需要输入激活码方能继续考试，"+
            "需要提醒参考人员不要随意后台",
            "考试界面数据加载失败，或一直显示加载中，需要向前或向后滑动3个以上界面，"+
            "再返回则可重新加载"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_catalog);
        toolbar = (Toolbar) findViewById(R.id.toolbar_activity_origin_catalog);
        recyclerView = (RecyclerView) findViewById(R.id.rv_activity_origin_catalog);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("使用帮助");
        initCatalog();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initCatalog(){
        // The capacity of 12 is only an initial size; four items are added.
        items = new ArrayList<>(12);
        for (int i=0;i<4;i++){
            Detail item = new Detail();
            // Levels are numbered from 1, so the first help entry gets level 1 and the last gets
            // level 4, while every rank is 0.
            item.setLevel(i+1);
            item.setTitle(titles[i]);
            item.setBody(descriptions[i]);
            item.setRank(0);
            items.add(item);
        }
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HelpListAdapter(this,items);
        recyclerView.setAdapter(adapter);
    }
}

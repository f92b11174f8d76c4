/*
 * Shows a fixed help list for the practice tab, in the form of the online exams' help screen:
 * titles and descriptions in parallel arrays, wrapped into Detail items for a HelpListAdapter.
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

public class HelpActivity extends AppCompatActivity {

    String[] titles = {"练习模式", "答题卡", "收藏、错题与屏蔽", "模拟考试", "切换题库"};
    String[] descriptions = {"题目页右上角菜单可切换顺序练习、随机练习和背题模式，每种模式分别记住做到的位置",
            "点击题目下方的导航按钮打开答题卡，可查看已答、答对和答错的题数，点击题号直接跳到该题，清空按钮重新开始",
            "题目下方可收藏或屏蔽该题，答错的题自动加入错题库；收藏题库、错题库和屏蔽题库按题型列出这些题目",
            "模拟考试按考试设置随机抽取单选、多选和判断题，交卷后给出成绩并存入考试记录，可在考试记录中查看全部答案或错题",
            "在题库页选择其他题库，练习页会重新读取该题库的题目；测试题库可免费使用"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_catalog);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_origin_catalog);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_activity_origin_catalog);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("使用帮助");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        List<Detail> items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Detail item = new Detail();
            // numbered from 1; rank 0 means the entry has no picture
            item.setLevel(i + 1);
            item.setTitle(titles[i]);
            item.setBody(descriptions[i]);
            item.setRank(0);
            items.add(item);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HelpListAdapter(this, items));
    }
}

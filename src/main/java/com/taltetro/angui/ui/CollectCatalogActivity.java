/*
 * Lists the question types of the current bank that have at least one question with the chosen
 * mark, and opens that mark's list screen for a tapped type. onCreate reads the mark kind, sets
 * the title and wires the adapter to the items list once. Each onResume clears and refills that
 * same list from the collect cache and the exercise list, then tells the adapter to redraw.
 */
package com.taltetro.angui.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.CatalogAdapter;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.tiku.Category;
import com.taltetro.angui.model.tiku.CategoryItem;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.mystudiolib.httpbase.BaseUi;

import java.util.ArrayList;

/**
 * The question types of the current bank with how many of their questions are collected
 * (extra "collect_classify" 1), marked wrong (2) or hidden (3); a type opens those questions.
 */
public class CollectCatalogActivity extends BaseUi {
    /**
     * Defaults to 1 (collected). Every branch below treats any value other than 1 or 2 as hidden.
     */
    private int collectClassify = 1;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     */
    private ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_catalog);
        collectClassify = getIntent().getIntExtra("collect_classify", 1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_activity_collect_catalog);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // For example, collect_classify 2 gives the title 错题库, and 3 or any other value gives
        // 屏蔽题库.
        getSupportActionBar().setTitle(collectClassify == 1 ? "收藏题库" : collectClassify == 2 ? "错题库" : "屏蔽题库");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_activity_collect_catalog);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CatalogAdapter(this, items, new SelectListener() {
            @Override
            public void onSelect(int position) {
                Bundle bundle = new Bundle();
                // The row's position indexes items, so the type sent is the category of that row.
                // Tapping a row whose category type is 3 passes Classify 3.
                bundle.putInt("Classify", items.get(position).getCategory().getType());
                if (collectClassify == 1) {
                    startActivityWithBundle(CollectsActivity2.class, bundle);
                } else if (collectClassify == 2) {
                    startActivityWithBundle(ErrorsActivity2.class, bundle);
                } else {
                    startActivityWithBundle(HiddenActivity2.class, bundle);
                }
            }
        }));
    }

    /**
     * Counted again on every return, as marks may have changed in the list screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnguiApp app = (AnguiApp) getApplication();
        ArrayList<Collect> collects = app.getCollectCache().getAllItems();
        items.clear();
        for (Category category : app.getExerciseList()) {
            // work tickets (type 7) are pictures and have no marks
            if (category.getType() < 1 || category.getType() > 6) {
                continue;
            }
            int num = 0;
            for (Collect c : collects) {
                if (c.getnClass() != category.getType()) {
                    continue;
                }
                // The mark read depends on the kind: collected for 1, wrong for 2, hidden
                // otherwise. For example, with kind 2 and three type-2 collects of which two have
                // isWrong 1, num ends at 2.
                int flag = collectClassify == 1 ? c.getIsCollect() : collectClassify == 2 ? c.getIsWrong() : c.getM_nIsHidden();
                if (flag == 1) {
                    num++;
                }
            }
            // Types with no marked question get no row, so the list is empty when nothing is
            // marked.
            if (num > 0) {
                CategoryItem item = new CategoryItem();
                item.setCategory(category);
                // The index field carries the count of marked questions, not a position.
                item.setIndex(num);
                items.add(item);
            }
        }
        ((RecyclerView) findViewById(R.id.rv_activity_collect_catalog)).getAdapter().notifyDataSetChanged();
    }
}

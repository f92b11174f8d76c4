/*
 * Pages through the questions of one type that carry one mark, one fragment per question, with an
 * indicator such as 3/10. onCreate filters the collect cache by the Classify extra and isListed,
 * closes at once when nothing matches, and builds every fragment up front. currentPosition is kept
 * in step by the page listener and is read by paging, the indicator and the answer sheet.
 * Subclasses pass their title and sheet kind to the protected constructor and override isListed to
 * choose their mark.
 */
package com.taltetro.angui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.PubPagerAdapter;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.pub.PubFragment;
import com.taltetro.angui.pub.PubUi;
import com.taltetro.mystudiolib.httpbase.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Practises the collected questions of one type (extra "Classify") of the current bank. The wrong and
 * hidden questions' screens are this one with their title, mark and answer-sheet kind.
 */
public class CollectsActivity2 extends PubUi {
    private final String title;
    /**
     * Sent as "classify" to the answer sheet; collected questions use 8.
     */
    private final int sheetClassify;
    private Toolbar toolbar;
    private ViewPager pager;
    private TextView indicator;
    private AnguiApp app;
    private ArrayList<Collect> collects;
    /**
     * Zero-based pager position, updated only through onPageSelected.
     */
    private int currentPosition = 0;

    public CollectsActivity2() {
        this("收藏题库", 8);
    }

    protected CollectsActivity2(String title, int sheetClassify) {
        this.title = title;
        this.sheetClassify = sheetClassify;
    }

    /**
     * The single filter that decides which questions of the type appear here.
     */
    protected boolean isListed(Collect c) {
        return c.getIsCollect() == 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_pager);
        app = (AnguiApp) getApplication();
        // A missing extra falls back to type 1.
        int classify = getIntent().getIntExtra("Classify", 1);
        toolbar = (Toolbar) findViewById(R.id.tb_activity_pager);
        indicator = (TextView) findViewById(R.id.tv_pager_tbnow);
        pager = (ViewPager) findViewById(R.id.vp_activity_pub_pager);
        ((ImageView) findViewById(R.id.iv_pager_tbmode)).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        collects = new ArrayList<Collect>();
        for (Collect c : app.getCollectCache().getAllItems()) {
            if (c.getnClass() == classify && isListed(c)) {
                collects.add(c);
            }
        }
        // With no match the screen closes with a toast and nothing below runs, so no adapter is
        // set.
        if (collects.size() == 0) {
            showToast("暂无题目");
            finish();
            return;
        }
        clearCollectedUdata(app, collects);
        ArrayList<PubFragment> fragments = new ArrayList<PubFragment>();
        for (Collect c : collects) {
            // There is one fragment per collect, in the same order, so pager position i shows
            // collects.get(i).
            fragments.add(createFragment(c));
        }
        pager.setAdapter(new PubPagerAdapter(getSupportFragmentManager(), fragments));
        // Shows 1/n before any swipe, because onPageSelected fires only when the page changes.
        updateIndicator();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                currentPosition = pos;
                updateIndicator();
            }
        });
    }

    private void updateIndicator() {
        // Position 0 of 5 questions shows "1/5".
        indicator.setText((currentPosition + 1) + "/" + collects.size());
    }

    @Override
    public void onUpdateView() {
        // On the last page nothing happens. With 5 questions at position 4, 5 < 5 is false.
        if (currentPosition + 1 < collects.size()) {
            pager.setCurrentItem(currentPosition + 1);
        }
    }

    @Override
    public void onSaveResult(Boolean hidden) {
        // A question just hidden is passed over.
        if (hidden) {
            // When hidden is false, the current page stays.
            onUpdateView();
        }
    }

    /**
     * Opens the answer sheet of these questions; it reads them from facesDir/collects.
     */
    @Override
    public void onDataReady() {
        try {
            File dir = new File(StoragePaths.facesDir);
            // Creates the folder if it is missing. Any failure to write then throws and is caught
            // below.
            dir.mkdirs();
            try (FileOutputStream fos = new FileOutputStream(new File(dir, "collects"));
                 ObjectOutputStream out = new ObjectOutputStream(fos)) {
                // Writes the whole filtered list in pager order, so positions on the sheet match
                // pager positions.
                out.writeObject(collects);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("错误，请重试");
            // On any failure the sheet is not opened.
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("size", collects.size());
        bundle.putInt("now", currentPosition);
        bundle.putInt("classify", sheetClassify);
        bundle.putBoolean("collect_file", true);
        openActivityWithBundleForResult(NavigatorActivity.class, bundle, 241);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sheet, or one that returns no position, leaves the current page as it is.
        if (requestCode == 241 && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                pager.setCurrentItem(position);
            }
        }
    }
}

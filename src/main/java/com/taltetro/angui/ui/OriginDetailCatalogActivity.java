/*
 * Lists the chapters of one catalog chosen on the catalog screen and opens a chapter's content
 * when it is tapped. The screen reads the OriginCatalog extra, closing with a toast if it is
 * missing, and sends its id with request code 1100. onTaskComplete passes the parsed chapters to
 * showDetailCatalogs, which appends them and builds the adapter once. Selecting an item starts
 * OriginDataActivity with that chapter under the key "OriginDetailCatalog", which is the key that
 * screen reads.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.OriginDetailAdapter;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.OriginCatalog;
import com.taltetro.angui.model.net.OriginDetailCatalog;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OriginDetailCatalogActivity extends BaseUi {
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    OriginCatalog catalog;
    List<OriginDetailCatalog> detailCatalogs;
    LinearLayoutManager layoutManager;
    OriginDetailAdapter adapter;
    SelectListener itemClickListener;

    /**
     * Null input, from a failed request, still creates an empty list and the adapter. The adapter
     * keeps this same list object, so selection indexes refer to it.
     */
    private void showDetailCatalogs(List<OriginDetailCatalog> list){
        if(detailCatalogs == null){
            detailCatalogs = new ArrayList<>();
        }
        if(list != null){
            detailCatalogs.addAll(list);
        }
        if(layoutManager == null){
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new OriginDetailAdapter(this, detailCatalogs, itemClickListener);
            recyclerView.setAdapter(adapter);
        }
    }

    private void requestDetailCatalogs(){
        HashMap map = new HashMap<>();
        // catalogId is taken from the catalog passed in. Request code 1100 is matched in
        // onTaskComplete.
        map.put("catalogId",catalog.getId());
        startTaskWithParams(1100, "tiku/origin/getDetailCatalog", map);
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        switch (requestCode){
            case 1100:
                int status = Integer.parseInt(response.getCode());
                if(status == -1){
                    showDetailCatalogs(null);
                }else{
                    try {
                        showDetailCatalogs(response.getList(OriginDetailCatalog.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                        showDetailCatalogs(null);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the catalog screen's layout and view ids, with only the title changed.
        setContentView(R.layout.activity_origin_catalog);
        toolbar = (Toolbar)findViewById(R.id.toolbar_activity_origin_catalog);
        recyclerView = (RecyclerView)findViewById(R.id.rv_activity_origin_catalog);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("选择题库");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Built before the request is sent so that it is already set when showDetailCatalogs
        // creates the adapter.
        itemClickListener = new SelectListener() {
            @Override
            public void onSelect(int index) {
                // index is a position in detailCatalogs as reported by the adapter.
                OriginDetailCatalog dc = detailCatalogs.get(index);
                Bundle bundle = new Bundle();
                bundle.putSerializable("OriginDetailCatalog", dc);
                startActivityWithBundle(OriginDataActivity.class, bundle);
            }
        };
        Intent intent = getIntent();
        if(intent == null){
            showToast("数据有误");
            finish();
            return;
        }
        Serializable seri = intent.getSerializableExtra("OriginCatalog");
        // Without the catalog there is no catalogId to request, so the screen closes.
        if(seri == null){
            showToast("数据有误");
            finish();
            return;
        }else{
            catalog = (OriginCatalog)seri;
            requestDetailCatalogs();
        }
    }
}

/*
 * Shows the content entries of one chapter. The screen needs an OriginDetailCatalog extra and
 * closes with a toast if it is absent. requestData sends that chapter's id with request code 1102,
 * and onTaskComplete hands the parsed list to showData, which appends it and builds the adapter
 * once.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.OriginDataAdapter;
import com.taltetro.angui.model.net.OriginData;
import com.taltetro.angui.model.net.OriginDetailCatalog;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OriginDataActivity extends BaseUi {
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    OriginDetailCatalog detailCatalog;
    List<OriginData> dataList;
    LinearLayoutManager layoutManager;
    OriginDataAdapter adapter;

    private void showData(List<OriginData> data){
        // A null or failed result still creates the list and adapter, so the screen shows an empty
        // list.
        if(dataList == null){
            dataList = new ArrayList<>();
        }
        if(data != null){
            dataList.addAll(data);
        }
        if(layoutManager == null){
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // No listener is passed to this adapter.
            adapter = new OriginDataAdapter(this, dataList, null);
            recyclerView.setAdapter(adapter);
        }
    }

    private void requestData(){
        HashMap map = new HashMap<>();
        // detailId is the id of the chosen chapter. Request code 1102 is matched in
        // onTaskComplete.
        map.put("detailId",detailCatalog.getId());
        startTaskWithParams(1102, "tiku/origin/getDataByChapter", map);
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        switch (requestCode){
            case 1102:
                int status = Integer.parseInt(response.getCode());
                // -1 marks a failed request, and an exception while parsing is handled the same
                // way.
                if(status == -1){
                    showData(null);
                }else{
                    try {
                        // getList may return null, and showData treats null as an empty result.
                        showData(response.getList(OriginData.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                        showData(null);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_data);
        toolbar = (Toolbar)findViewById(R.id.toolbar_activity_origin_data);
        recyclerView = (RecyclerView)findViewById(R.id.rv_activity_origin_data);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("安规原文");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        if(intent == null){
            showToast("数据错误");
            finish();
            // Returning here keeps requestData from running with a null detailCatalog.
            return;
        }
        Serializable s = intent.getSerializableExtra("OriginDetailCatalog");
        if(s == null){
            showToast("数据错误");
            finish();
            return;
        }
        // The cast expects the extra written by OriginDetailCatalogActivity under this key.
        detailCatalog = (OriginDetailCatalog)s;
        requestData();
    }
}

/*
 * Shows the top-level catalogs of the regulation text fetched from the server. onCreate sets up
 * the toolbar, creates the item click listener and then sends request 1099. onTaskComplete parses
 * the reply and passes it to showCatalogs, which appends the items and builds the adapter on its
 * first call. Tapping an item opens either the chapter list or the search screen, passing the
 * chosen OriginCatalog under the key "OriginCatalog".
 */
package com.taltetro.angui.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.CatalogRVAdapter;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.OriginCatalog;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public class OriginCatalogActivity extends BaseUi {
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * The same list object is handed to the adapter, so click positions reported by the adapter
     * index into it.
     */
    List<OriginCatalog> catalogs;
    LinearLayoutManager layoutManager;
    CatalogRVAdapter adapter;
    IntPairListener itemClickListener;

    /**
     * Every outcome of the request calls this method, including null after a failure, so the list
     * and adapter are always created and an error leaves an empty list instead of a blank screen.
     * The adapter is built only on the first call, and later calls append to the list it already
     * holds.
     */
    private void showCatalogs(List<OriginCatalog> cs){
        if(catalogs == null){
            catalogs = new ArrayList<>();
        }
        if(cs != null){
            catalogs.addAll(cs);
        }
        if(layoutManager == null){
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new CatalogRVAdapter(this, catalogs, itemClickListener);
            recyclerView.setAdapter(adapter);
        }
    }

    private void requestCatalogs(){
        startTask(1099, "tiku/origin/getCatalog");
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        switch (requestCode){
            case 1099:
                // A code of -1 marks a failed request and produces an empty list.
                int status = Integer.parseInt(response.getCode());
                if(status == -1){
                    showCatalogs(null);
                }else{
                    try {
                        List<OriginCatalog> cs = response.getList(OriginCatalog.class);
                        if(cs != null){
                            showCatalogs(cs);
                        }else{
                            showCatalogs(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showCatalogs(null);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_catalog);
        toolbar = (Toolbar)findViewById(R.id.toolbar_activity_origin_catalog);
        recyclerView = (RecyclerView)findViewById(R.id.rv_activity_origin_catalog);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("安规原文");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The listener must exist before showCatalogs builds the adapter. requestCatalogs runs
        // after it, so the listener is already set when the reply arrives.
        itemClickListener = new IntPairListener() {
            @Override
            public void onValuesChanged(int position, int action) {
                // action == 1 opens the chapter list for the catalog. Any other value opens the
                // search screen. position is an index into catalogs.
                if(action == 1){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("OriginCatalog", catalogs.get(position));
                    startActivityWithBundle(OriginDetailCatalogActivity.class, bundle);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("OriginCatalog", catalogs.get(position));
                    startActivityWithBundle(SearchActivity4OriginData.class, bundle);
                }
            }
        };
        // Sent last, after the toolbar and listener are ready.
        requestCatalogs();
    }
}

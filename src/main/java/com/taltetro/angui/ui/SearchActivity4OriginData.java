/*
 * Searches the entries of one catalog, passed in the launching intent, by keyword and lists the
 * matches in a RecyclerView with the keyword highlighted. onCreate binds the views, reads the
 * catalog, then installs the click handlers. The search button's handler validates the text,
 * stores it as the current keyword, clears old results and sends request 1101 with the catalog id
 * and keyword. onTaskComplete and onTaskError clear the loading flag, and on failure they reset
 * the keyword so the same text can be searched again. showResults creates the layout manager and
 * adapter on its first call and afterwards only refreshes them.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.OriginDataAdapter;
import com.taltetro.angui.model.net.OriginCatalog;
import com.taltetro.angui.model.net.OriginData;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 原文检索
 */
public class SearchActivity4OriginData extends BaseUi {
    Toolbar toolbar;

    EditText searchInput;
    Button searchButton;

    private RecyclerView recyclerView;

    /**
     * The list handed to the adapter on first display; later searches clear and refill this same
     * instance and then notify the adapter. It is null until the first reply arrives.
     */
    ArrayList<OriginData> results;
    LinearLayoutManager layoutManager;
    OriginDataAdapter adapter;

    /**
     * Set from the "OriginCatalog" extra; its id is sent with every search.
     */
    OriginCatalog catalog;
    /**
     * Last submitted keyword; null before the first search and after a failed one.
     */
    String keyword;
  
    /**
     * True from requestSearch until request 1101 completes or fails, so a second click in between
     * only shows a toast.
     */
    boolean loading = false;

    /**
     * 读取传入的原文目录
     */
    private void setListeners() {
        Intent intent = getIntent();
        if (intent == null) {
            showToast("数据错误");
            return;
        }

        // With no intent or no extra, only a toast is shown and catalog stays null; the activity
        // keeps running.
        Serializable serializable = intent.getSerializableExtra("OriginCatalog");
        if (serializable == null) {
            showToast("数据错误");
            return;
        }

        catalog = (OriginCatalog) serializable;
    }

    /**
     * 设置点击监听
     */
    private void initViews() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty text, a pending request, the same keyword as before
                // (silent return), then length. Typing "a" reaches the length toast; "ab" passes.
                String searchKeyword = searchInput.getText().toString();
                if (TextUtils.isEmpty(searchKeyword)) {
                    showToast("\u5fc5\u987b\u8f93\u5165\u5173\u952e\u5b57");
                    return;
                }

                if (loading) {
                    showToast("\u6b63\u5728\u52a0\u8f7d\u6570\u636e");
                    return;
                }

                // 关键字未变化时不重复检索
                if (keyword != null && keyword.equals(searchKeyword)) {
                  return;
                }

                if (searchKeyword.length() < 2) {
                    showToast("\u5173\u952e\u5b57\u4e0d\u80fd\u5c11\u4e8e2\u4e2a");
                    return;
                }

                // Stored before the request so showResults can hand the same value to the adapter
                // for highlighting. It is also what the repeat check compares against, and it is
                // cleared again if this request fails.
                keyword = searchKeyword;

                // results is null before the first reply, so there is nothing to clear yet.
                // Clearing before the request means a failed search shows an empty list.
                if (results != null) {
                  results.clear();
                }
                requestSearch(keyword);
            }
        });
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_activity_search3);

        searchInput = (EditText) findViewById(R.id.et_activity_search3_search);
        searchButton = (Button) findViewById(R.id.bt_activity_search3_search);

        recyclerView = (RecyclerView) findViewById(R.id.rv_activity_search3);

        // 设置标题模式
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("\u539f\u6587\u68c0\u7d22");
    }

    /**
     * 将获取到的数据显示到界面上
     * @param listResult 搜索到的数据。搜索失败时为空
     */
    private void showResults(List<OriginData> listResult) {
        if (results == null) {
            results = new ArrayList<OriginData>();
        }

        if (listResult != null) {
            results.addAll(listResult);
        }

        if (layoutManager == null) {
            // Built lazily here because the adapter needs both the result list and the keyword,
            // and neither exists before the first reply.
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // The keyword passed here is the one stored by the click handler; later calls update
            // the highlight instead of creating a new adapter.
            adapter = new OriginDataAdapter(getContext(), results, keyword);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setHighlightKeyword(keyword);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 搜索原文数据
     * @param key 查询的关键字
     */
    private void requestSearch(String key) {
        loading = true;
        
        // Request code 1101 is what onTaskComplete and onTaskError match to recognise this reply.
        HashMap map = new HashMap();
        map.put("catalogId", catalog.getId());
        map.put("key", key);
        startTaskWithParams(1101, "tiku/origin/getDataBySearch", map);
    }

    @Override
    public void onTaskError(int requestCode) {
        super.onTaskError(requestCode);
        // A search that failed on the way can be sent again.
        if (requestCode == 1101) {
            loading = false;
            keyword = null;
        }
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        if (requestCode == 1101) {
            loading = false;
            // A code of -1 counts as a failure: the already cleared list is shown empty and the
            // keyword is reset so the same text can be sent again.
            int code = Integer.parseInt(response.getCode());
            if (code == -1) {
                showResults(null);
                keyword = null;
            } else {
                try {
                    // A reply that fails to parse is handled like a -1 code, with an extra toast.
                    List<OriginData> listResult = response.getList(OriginData.class);
                    showResults(listResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    showResults(null);
                    keyword = null;
                    showToast("数据错误");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search3);

        // bindViews must run first because the other two use the toolbar and button it finds; the
        // catalog is read before any click can reach requestSearch.
        bindViews();
        setListeners();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

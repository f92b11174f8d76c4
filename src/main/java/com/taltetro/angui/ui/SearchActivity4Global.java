/*
 * Runs a server-side keyword search across all question banks and pages through the results. The
 * search button resets state and requests page one. Further pages load either when the list is
 * scrolled to its end, where they are appended, or on pull-to-refresh, where they are inserted at
 * the top. Every request goes through startTaskWithParams with code 1087; onTaskComplete parses
 * the page, updates the loading and noMore flags and passes the items to showResults, which builds
 * the adapter on the first result. Tapping a row opens that question's detail screen along with
 * its database id.
 */
package com.taltetro.angui.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.SearchItemAdapter;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.PagesSearchItem;
import com.taltetro.angui.model.net.SearchItem;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity4Global extends BaseUi {
    EditText searchEdit;
    String keyword;
    Button searchButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    ArrayList<SearchItem> searchItems;
    SearchItemAdapter resultAdapter;
    LinearLayoutManager layoutManager;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * True from loadPage until the response arrives; while it is set, new searches and further
     * page loads are refused.
     */
    boolean loading = false;
    /**
     * Set when the last page has arrived, when a page has fewer than 10 items, or when a request
     * fails.
     */
    boolean noMore = false;
    /**
     * Tells showResults to put the next page at the top; only pull-to-refresh sets it.
     */
    boolean insertAtTop = false;
    ImageView clearButton;
    SelectListener itemClickListener;
    private Toolbar toolbar;



    /**
     * The last parsed page; it stays null until a search returns, and the refresh listener checks
     * it before paging.
     */
    PagesSearchItem pageData;

    //异步线程加载页面数据
    private void loadPage(int pageNum, String keyword) {
        //注意处理状态转换
        loading = true;
        HashMap<String, Object> params = new HashMap<>();
        // The server page number is one more than the argument: the first search passes 0 and asks
        // for page 1, and paging passes getCurrentPage(), so after page 2 it asks for page 3.
        params.put("pageNum", pageNum + 1);
        params.put("key", keyword);
        // Code 1087 is the value onTaskComplete matches to handle this reply.
        startTaskWithParams(1087, "tiku/search/findSearchItem", params);
    }

    private void initItemClick() {
        itemClickListener = new SelectListener() {
            @Override
            public void onSelect(int position) {
                // Any failure, such as a position outside searchItems, is caught and shown as a
                // retry toast instead of opening the screen.
                try {
                    //先获取对应的dbid
                    int dbid = searchItems.get(position).getDbId();
                    //获取对应的题目
                    GeneralModel model = searchItems.get(position).getGeneralModel();
                    //跳转到详情页
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", model);
                    bundle.putInt("dbId", dbid);
                    // The detail screen receives the question as a serialized model, plus the
                    // database it came from.
                    startActivityWithBundle(ModelDetailActivity.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("错误，请重试");
                }


            }
        };
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only toggles the clear button; the search itself waits for the button press.
            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void bindListeners() {
        searchEdit.addTextChangedListener(textWatcher);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击搜索按钮，请求数据
                String temp = searchEdit.getText().toString();
                if (TextUtils.isEmpty(temp)) showToast("必须输入关键字");
                else {
                    // A request in flight blocks a new search, so two replies never mix into one
                    // list.
                    if (loading) {
                        showToast("正在加载数据");
                    } else {
                        // Pressing search again with the same keyword keeps the current results.
                        if (keyword != null && keyword.equals(temp)) {
                            //如果搜索的关键词相等，就不搜索了
                        } else {
                            // Input shorter than 2 characters is refused before any state is
                            // reset.
                            if(temp.length()<2){
                                showToast("关键字不能少于2个");
                                return;
                            }
                            keyword = temp;
                            loading = false;
                            noMore = false;
                            insertAtTop = false;
                            // Old results are emptied in place and pageData is dropped, so paging
                            // starts over for the new keyword.
                            if (searchItems != null) searchItems.clear();
                            if (resultAdapter != null) {
                                resultAdapter.setNoMore(false);
                                resultAdapter.refresh();
                            }
                            pageData = null;
                            loadPage(0, keyword);

                        }
                    }
                }
            }
        });
        //下拉刷新事件
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each early exit stops the spinner itself, since no request will arrive to stop
                // it.
                if (loading) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                //还没有搜索结果时不加载
                if (pageData == null) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                if (!noMore) {
                    // When more pages remain, for example on page 1 of 3, this loads page 2 and
                    // places it above the existing items.
                    if (pageData.getCurrentPage() < pageData.getTotalPage()) {
                        insertAtTop = true;
                        //加载更多
                        loadPage(pageData.getCurrentPage(), keyword);
                    } else {
                        // On the last page, a refresh marks the list finished instead of sending a
                        // request.
                        noMore = true;
                        resultAdapter.setNoMore(true);
                        refreshLayout.setRefreshing(false);
                    }
                } else refreshLayout.setRefreshing(false);
            }
        };
        scrollListener = new RecyclerView.OnScrollListener() {
            // The last visible position, recorded by onScrolled and read when scrolling stops.
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (searchItems == null) return;
                // More is loaded only once scrolling has stopped with the recorded position equal
                // to the item count and no request running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == searchItems.size()) {
                    if (loading) return;
                    if (!noMore) {
                        // Unlike a refresh, this page is appended, because insertAtTop stays
                        // false.
                        if (pageData.getCurrentPage() < pageData.getTotalPage()) {
                            //加载更多
                            loadPage(pageData.getCurrentPage(), keyword);
                        } else {
                            noMore = true;
                            resultAdapter.setNoMore(true);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取最后一个可见item
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

            }
        };

        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.addOnScrollListener(scrollListener);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar_activity_search2);
        searchEdit = findViewById(R.id.et_activity_search2_search);
        searchButton = findViewById(R.id.bt_activity_search2_search);
        recyclerView = findViewById(R.id.rv_activity_search2);
        refreshLayout = findViewById(R.id.sr_activity_search2);
        clearButton = findViewById(R.id.iv_activity_search2_clear);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("全站检索");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        // initItemClick runs before bindListeners, so itemClickListener exists by the time
        // showResults builds the adapter.
        initViews();
        initItemClick();
        bindListeners();
    }


    private void showResults(List<SearchItem> data) {
        // The list is created on the first result, so it stays null until a search replies.
        if (searchItems == null) searchItems = new ArrayList<>();
        if (data != null) {
            if (insertAtTop) {
                // The page is inserted at index 0 as a block, so a refreshed page appears above the
                // old items in its own order: a, b, c stay a, b, c.
                searchItems.addAll(0, data);
                // The flag is cleared only when data arrived; after a null result it stays set for
                // the next page.
                insertAtTop = false;
            } else {
                searchItems.addAll(data);
            }
        }
        // On the first result this builds the layout manager and adapter around searchItems; later
        // results only add to searchItems and ask the adapter to redraw.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            resultAdapter = new SearchItemAdapter(getContext(), searchItems, itemClickListener, keyword);
            recyclerView.setAdapter(resultAdapter);
        } else {
            // A new keyword reaches the adapter only when the adapter already holds a different,
            // non-null one.
            if(resultAdapter.getKeyword()!=null&&!resultAdapter.getKeyword().equals(keyword))
                resultAdapter.setKeyword(keyword);
            if (noMore) resultAdapter.setNoMore(true);
            else resultAdapter.refresh();
        }
    }

    @Override
    public void onTaskError(int requestCode) {
        super.onTaskError(requestCode);
        // A failed search request clears loading, and stops the refresh indicator for a
        // refresh, so a new search can run.
        if (requestCode == 1087) {
            if (insertAtTop) refreshLayout.setRefreshing(false);
            loading = false;
        }
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        if (requestCode == 1087) {
            // The refresh spinner is stopped here for top inserts, before showResults may clear
            // insertAtTop.
            if (insertAtTop) refreshLayout.setRefreshing(false);
            // The reply code is parsed as an integer; -1 means the server had nothing more.
            int resultCode = Integer.parseInt(response.getCode());
            if (resultCode == -1) {
                //服务器无消息，可以说明已经加载完毕
                noMore = true;
                loading = false;
                showResults(null);
            } else {
                try {
                    PagesSearchItem model = response.getObject(PagesSearchItem.class);
                    if (model != null) {
                        loading = false;
                        pageData = model;
                        // A page with fewer than 10 items is taken as the last one, so a page of 7
                        // items sets noMore.
                        if (pageData.getData().size() < 10) {
                            noMore = true;
                        }
                        AppLog.info("is no more:" + noMore);
                        // More than 3 pages triggers a hint to lengthen the keyword, but the
                        // results are still shown.
                        if (model.getTotalPage() > 3) showToast("找条目太多，加长关键字试试");
                        showResults(pageData.getData());
                    } else {
                        //服务器无消息，可以说明已经加载完毕
                        noMore = true;
                        loading = false;
                        showResults(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure ends paging as if no more data existed, and still clears
                    // loading so that a new search can run.
                    noMore = true;
                    loading = false;
                    showResults(null);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners are detached on destroy so they no longer refer to this activity.
        refreshLayout.setOnRefreshListener(null);
        recyclerView.removeOnScrollListener(scrollListener);
    }
}

/*
 * Shows a list of shared question banks fetched from the server and lets the user search it by
 * name or by a 19-digit code. Requests go out through startTaskWithParams, and each answer comes
 * back in onTaskComplete under one of three request types. The page data is parsed there and
 * passed to updateList, which appends or prepends to dbList and tells the adapter. The fields
 * loading, noMore and pullRefreshing are shared by the search button, the pull-down refresh and
 * the scroll-to-bottom listener, so each of them starts a request only when no other is running
 * and more pages remain. Tapping an entry opens a download dialog for that bank.
 */
package com.taltetro.angui.fragment.general;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppLog;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.NetDbRVAdapter;
import com.taltetro.angui.dialog.DbDownloadDlg;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.NetDb;
import com.taltetro.angui.model.net.PagesNetDb;
import com.taltetro.angui.pub.PubInterlBaseFragment;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @Description: 共享题库基础类Fragment
 */
public class InterlBaseFragment4Share extends PubInterlBaseFragment {
    LinearLayoutManager layoutManager;
    /**
     * Set before each request and cleared when its response is handled, so that a refresh, a
     * scroll or a search does not start a second request while one is still pending.
     */
    boolean loading = false;
    /**
     * Set once the server signals the end, or once a page arrives with fewer than 10 entries;
     * further paging stops until resetSearch clears it.
     */
    boolean noMore = false;
    /**
     * Holds the last page response; its current and total page numbers decide whether another page
     * is requested.
     */
    PagesNetDb pagesDb;
    ArrayList<NetDb> dbList;
    /**
     * True only while a pull-down refresh request is running; updateList reads it to insert the
     * new page at the front and then clears it.
     */
    boolean pullRefreshing = false;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    EditText searchEdit;
    Button searchButton;
    /**
     * Holds the last submitted search text, so pressing search again with the same text sends no
     * new request.
     */
    String keyword;
    NetDbRVAdapter adapter;
    SelectListener itemClickListener;
    View rootView;
    // 1: 列表, 2: 按名字搜索, 3: 按提取码查询
    volatile int searchType=1;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private RecyclerView.OnScrollListener  scrollListener;
    /**
     * Passed on to each DbDownloadDlg; stays null when the no-argument constructor is used.
     */
    Handler handler;

    public InterlBaseFragment4Share(){
    }

    public InterlBaseFragment4Share(Handler handler){
        this.handler=handler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listeners that were registered in bindListeners when the fragment is
        // destroyed.
        refreshLayout.setOnRefreshListener(null);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView call returns it unchanged instead
        // of binding listeners and loading the first page again.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_netdb, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_fg_netdb);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sr_fg_netdb);
        searchEdit = (EditText) rootView.findViewById(R.id.et_fg_netdb_search);
        searchButton = (Button) rootView.findViewById(R.id.bt_fg_netdb_search);
        // bindListeners must run before setupRefresh, because setupRefresh starts the first load,
        // and later loads depend on the refresh and scroll listeners.
        bindListeners();
        setupRefresh();
        return rootView;
    }

    private void updateList(List<NetDb> list) {
        if (dbList == null) {
            dbList = new ArrayList<>();
        }
        if (list != null) {
            // A pull-down refresh puts the new page at the front in its own order; a normal load
            // adds it at the end.
            if (pullRefreshing) {
                dbList.addAll(0, list);
            } else
                dbList.addAll(list);
        }
        // Cleared even when list is null, so a failed refresh does not cause the next page to be
        // prepended.
        pullRefreshing = false;
        // The first call creates the layout manager and an adapter that wraps dbList itself; later
        // calls only tell that same adapter that its data changed.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new NetDbRVAdapter(getContext(), dbList, itemClickListener);
            recyclerView.setAdapter(adapter);
        } else if (noMore) {
            adapter.setNoMoreData(true);
        } else {
            adapter.refresh();
        }

    }

    private void requestListPage(int page) {
        loading = true;
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNum", page);
        // The request type 1071 routes the answer to the paged-list branch of onTaskComplete;
        // pages are numbered from 1, because loadPage adds one to the page it is given.
        this.startTaskWithParams(1071, "tiku/netDb/list", map);
    }

    private void requestByCode(String code) {
        loading = true;
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        // A code lookup has no page number; its answer is a single NetDb handled under 1073.
        this.startTaskWithParams(1073, "tiku/netDb/getByCode", map);
    }

    private void requestSearchPage(int page, String name) {
        loading = true;
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNum", page);
        map.put("key", name);
        this.startTaskWithParams(1072, "tiku/netDb/list4search", map);
    }

    @Override
    public void onTaskComplete(int requestType, HttpResponse response) {
        super.onTaskComplete(requestType, response);
        switch (requestType) {
            case 1071:
            case 1072:
                if (pullRefreshing) {
                    refreshLayout.setRefreshing(false);
                }
                // The server code -1 is treated as the end of the data: paging stops and the
                // adapter is refreshed without new entries.
                if (Integer.parseInt(response.getCode()) == -1) {
                    noMore = true;
                    loading = false;
                    updateList(null);
                    return;
                }
                try {
                    PagesNetDb pagesDb = response.getObject(PagesNetDb.class);
                    if (pagesDb == null) {
                        noMore = true;
                        loading = false;
                        updateList(null);
                        return;
                    }
                    loading = false;
                    this.pagesDb = pagesDb;
                    // A page with fewer than 10 entries is taken as the last one; for example, a
                    // page of 7 entries sets noMore, while a page of exactly 10 leaves the next
                    // page to be requested.
                    if (this.pagesDb.getData().size() < 10) {
                        noMore = true;
                    }
                    AppLog.debug("is no more:" + noMore);
                    updateList(this.pagesDb.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    noMore = true;
                    loading = false;
                    updateList(null);
                }
                break;
            case 1073:
                if (pullRefreshing) {
                    refreshLayout.setRefreshing(false);
                }
                if (Integer.parseInt(response.getCode()) == -1) {
                    // A code lookup returns at most one bank, so noMore is set on every outcome of
                    // this branch.
                    noMore = true;     // 提取到结尾，禁止底部加载
                    loading = false;
                    updateList(null);
                    return;
                }
                try {
                    NetDb oneDb = response.getObject(NetDb.class);
                    List<NetDb> anguiList = new ArrayList<NetDb>();
                    // The result is wrapped in a one-element list so it goes through the same
                    // updateList path as a page.
                    anguiList.add(oneDb);
                    noMore = true;     // 提取到结尾，禁止底部加载
                    loading = false;

                    if (oneDb != null) {
                        AppLog.debug("is no more:" + noMore);
                        updateList(anguiList);
                    } else {
                        updateList(null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    noMore = true;
                    loading = false;
                    updateList(null);
                }
                break;

        }
    }

    @Override
    public void setupViews() {
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置底部加载刷新
     */
    private void setupRefresh() {
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        //设置点击事件
        itemClickListener = new SelectListener() {
            @Override
            public void onSelect(int position) {
                // A position equal to dbList.size() lies one past the last entry, so it is
                // ignored; every other position copies the clicked NetDb into an Anguidb for the
                // download dialog.
                if (dbList != null && position != dbList.size()) {
                    NetDb clickedDb = dbList.get(position);
                    Anguidb dataBean = new Anguidb();
                    dataBean.setId(String.valueOf(clickedDb.getId()));
                    dataBean.setDiscription(clickedDb.getDiscription());
                    dataBean.setVersion(clickedDb.getVersion());
                    dataBean.setRes(clickedDb.getRes());
                    dataBean.setTextlink(clickedDb.getTextlink());
                    dataBean.setName(clickedDb.getName());
                    dataBean.setDate(clickedDb.getDate());
                    // Every bank opened from this list is marked active with "1".
                    dataBean.setIsactive("1");
                    new DbDownloadDlg(getContext(), handler, dataBean).show();
                }
            }
        };
        //加载数据
        loadPage(0, null);

    }

    private void bindListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = searchEdit.getText().toString();
                if (TextUtils.isEmpty(input)) {
                    showToast("必须输入名字或提取码");
                    return;
                } else if (loading) {
                    showToast("正在加载数据");
                    return;
                }
                // A new search runs only when the text differs from the previous keyword;
                // resetSearch clears the list and the paging state before it loads page 1 for the
                // new type.
                if (keyword == null || !keyword.equals(input)) {
                    keyword = input;
                    resetSearch(detectSearchType(input));
                }

            }
        });

        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loading) {
                    refreshLayout.setRefreshing(false);
                    return;
                } else if (!noMore) {
                    // getCurrentPage is the last page already received, so it is passed to
                    // loadPage, which asks for the page after it. With current page 3 of 3 nothing
                    // is requested and the list is marked as complete.
                    int nextPage = pagesDb.getCurrentPage();
                    if (nextPage >= pagesDb.getTotalPage()) {
                        noMore = true;
                        adapter.setNoMoreData(true);
                        refreshLayout.setRefreshing(false);
                    } else {
                        // Set before loading so that the page that comes back is put at the top
                        // and the spinner is stopped in onTaskComplete.
                        pullRefreshing = true;
                        loadPage(pagesDb.getCurrentPage(), keyword);
                    }
                } else
                    refreshLayout.setRefreshing(false);
            }
        };

        scrollListener = new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (dbList == null) {
                    return;
                }
                // Loads more only when scrolling stops with the last visible position equal to
                // dbList.size(), one past the last entry; a scroll that stops earlier does
                // nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == dbList.size()) {
                    //到达底部之后继续上滑
                    if (loading) {
                        return;
                    }
                    if (!noMore) {
                        if ((pagesDb.getCurrentPage()) >= pagesDb.getTotalPage()) {
                            noMore = true;
                            adapter.setNoMoreData(true);
                        } else {
                            loadPage(pagesDb.getCurrentPage(), keyword);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll step, so the value read when scrolling stops is the
                // current one.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            }
        };

        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private int detectSearchType(String input) {
        // Exactly 19 digits and nothing else counts as a code; for example "1234567890123456789"
        // gives type 3, while "abc" or an 18-digit number gives name search, type 2.
        Pattern pattern = Pattern.compile("^[0-9]{19}$");
        if (pattern.matcher(input).matches()) {
            return 3;
        } else {
            return 2;
        }
    }

    private void resetSearch(int type) {
        searchType = type;
        loading = false;
        noMore = false;
        dbList.clear();
        // Cleared so that a stale page count from the previous search is not used; loadPage(0, …)
        // then requests page 1, or the code lookup for type 3.
        pagesDb = null;
        loadPage(0, keyword);
    }

    private void loadPage(int currentPage, String keyword) {
        // Callers pass the last page received, so 0 asks for page 1; type 3 ignores the page
        // number, and an unknown type sends nothing.
        int nextPage = currentPage + 1;
        switch (searchType) {
            case 1:
                requestListPage(nextPage);
                break;
            case 2:
                requestSearchPage(nextPage, keyword);
                break;
            case 3:
                requestByCode(keyword);
                break;
            default:
                break;

        }


    }
}

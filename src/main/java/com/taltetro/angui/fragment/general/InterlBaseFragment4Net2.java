/*
 * Shows a paged list of databases from the server, loading more pages when the user scrolls to the
 * end or pulls to refresh, and runs keyword searches on the server. The loading, noMoreData and
 * refreshing flags, together with pageMode and pageInfo, decide whether a request is sent and
 * which one. onCreateView binds the views, setupListeners wires search, refresh and scroll, and
 * setupRefresh creates the item listener and requests the first page. onTaskComplete parses each
 * page reply, updates the flags and hands the items to appendDbs, which builds the adapter on the
 * first call and refreshes it afterwards. A new search resets this state and starts again from
 * page 1.
 */
package com.taltetro.angui.fragment.general;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import com.taltetro.angui.adapter.AnguidbRVAdapter;
import com.taltetro.angui.dialog.DbDownloadDlg;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.PagesAnguiDb;
import com.taltetro.angui.pub.PubInterlBaseFragment;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InterlBaseFragment4Net2 extends PubInterlBaseFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView.OnScrollListener scrollListener;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    LinearLayoutManager layoutManager;
    AnguidbRVAdapter adapter;
    EditText searchInput;
    Button searchButton;
    PagesAnguiDb pageInfo;
    /**
     * The adapter is built once around this list object, so later pages and searches change it in
     * place instead of replacing it.
     */
    ArrayList<Anguidb> dbList;

    SelectListener itemSelectListener;

    View rootView;
    String keyword;

    /**
     * Set when a request is sent and cleared when its reply is handled; while it is true, search,
     * refresh and scroll loading are all refused.
     */
    boolean loading =false; //is in loading
    boolean noMoreData =false; //no more pages to load
    boolean refreshing =false; //is in refreshing
    /**
     * 1 means the full list and 2 a keyword search; a 19-digit key sets 3, for which requestPage
     * sends no request.
     */
    volatile int pageMode =1; //1,2,3

    int category;
    Handler handler;

    public InterlBaseFragment4Net2(int type, Handler handler){
        category =type;
        this.handler =handler;
    }

    /**
     * The check reads the debuggable flag from the installed app's info; if the package cannot be
     * found it reports false.
     */
    @Override
    protected boolean isDebugBuild() {
        PackageManager pm = getContext().getPackageManager();
        ApplicationInfo appInfo;
        boolean flag = false;
        try {
            appInfo = pm.getApplicationInfo(getContext().getPackageName(), 0);
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                flag = true;
            }
        } catch (PackageManager.NameNotFoundException ex) {

        }
        AppLog.debug("is debug:"+flag);
        return flag;
    }

    @Override
    public void setupViews() {
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a page of items, with null meaning no new items, then shows the result.
     */
    private void appendDbs(List<Anguidb> p_new){
        if(dbList == null) dbList =new ArrayList<>();

        if(p_new!=null){
            // A page fetched by pull-to-refresh is inserted above existing items in its own order.
            if(refreshing){
                dbList.addAll(0,p_new);
            }else{
                dbList.addAll(p_new);
            }
        }
        refreshing =false;
        // layoutManager is null only on the first call, so the first reply creates the layout
        // manager and adapter, and every later reply reuses them.
        if(layoutManager == null){
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new AnguidbRVAdapter(getContext(),dbList,itemSelectListener);
            recyclerView.setAdapter(adapter);
        } else{
            // When no pages remain, the adapter is told so instead of being refreshed.
            if(noMoreData){
                adapter.setNoMoreData(true);
            }else{
                adapter.refresh();
            }

        }
    }

    private void requestDbPage(int p_page){
        loading =true;
        HashMap l_params = new HashMap<>();

        l_params.put("debug" , isDebugBuild() ? "1" : "-1");
        l_params.put("category",category);
        l_params.put("pageNum",p_page);

        startTaskWithParams(1121,"tiku/resources/getAnguiDatas",l_params);

    }

    private void requestSearchPage(int p_page,String p_key){

        loading =true;
        HashMap l_params = new HashMap<>();
        l_params.put("debug" , isDebugBuild() ? "1" : "-1");
        l_params.put("category",category);
        l_params.put("pageNum",p_page);
        l_params.put("keys",p_key);
        startTaskWithParams(1122,"tiku/resources/getAnguiDatasBySearch",l_params);

    }

    private void requestPage(int p_page, String p_key){

        // p_page is the last page already loaded, so the next one is requested: requestPage(0,
        // ...) asks for page 1, and with getCurrentPage() equal to 3 it asks for page 4.
        int page =p_page+1;
        // 1: full list, 2: keyword search
        switch (pageMode){
            case 1: requestDbPage(page); break;
            case 2: requestSearchPage(page, p_key); break;
            // In mode 3 nothing is sent and loading stays false, so the list that startNewSearch
            // cleared stays empty.
            default:
                break;
        }
    }

    private void setupRefresh(){
        refreshLayout.setProgressBackgroundColorSchemeResource(
                android.R.color.white);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        refreshLayout.setProgressViewOffset(false,0,(int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,24,getResources().getDisplayMetrics()));

        itemSelectListener = new SelectListener() {
            @Override
            public void onSelect(int p_pos) {
                // A position equal to the list size is the row after the last item, the same row
                // the scroll listener watches, so tapping it opens nothing.
                if(dbList ==null || p_pos == dbList.size())return;
                Anguidb selectedDb = dbList.get(p_pos);
                DbDownloadDlg dbDownloadDlg = new DbDownloadDlg(getContext(), handler, selectedDb);

                dbDownloadDlg.show();
            }
        };


        // The first page is requested only after itemSelectListener exists, because appendDbs
        // passes it to the adapter it creates.
        requestPage(0,null);
    }

    private void setupListeners(){

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyWord = searchInput.getText().toString();
                if(TextUtils.isEmpty(keyWord)){
                    showToast("必须输入名字");
                } else if (loading){
                    showToast("正在加载数据");
                }else if(keyword ==null || (!keyword.equals(keyWord))){
                    keyword =keyWord;
                    int type = getSearchType(keyWord);
                    startNewSearch(type);
                }
            }
        });

        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull made while a request is pending only hides the spinner.
                if(loading){
                    refreshLayout.setRefreshing(false);
                    return;
                }

                if(!noMoreData){
                    // pageInfo stays null until a page response with data arrives and is reset to
                    // null by startNewSearch; a null pageInfo is treated as no more data.
                    if(pageInfo == null || pageInfo.getCurrentPage() >= pageInfo.getTotalPage()){
                        noMoreData =true;

                        adapter.setNoMoreData(true);
                        refreshLayout.setRefreshing(false);
                    }  else {
                        // Pull-to-refresh asks for the next page, not page 1, and the refreshing
                        // flag makes appendDbs put that page at the top of the list.
                        refreshing =true;
                        requestPage(pageInfo.getCurrentPage(), keyword);
                    }

                }else {
                    refreshLayout.setRefreshing(false);
                }
            }
        };

        scrollListener = new RecyclerView.OnScrollListener() {
            // Updated in onScrolled and read when scrolling stops; it equals dbList.size() when
            // the row after the last item is visible.
            int lastVisiblePosition;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (dbList==null)return;

                // load the next page once scrolling stops on the footer item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == dbList.size()) {
                    // Stopping on that row during a pending request sends nothing, so the same
                    // page is never asked for twice at once.
                    if(loading)return;

                    if(!noMoreData){
                        if(pageInfo == null || pageInfo.getCurrentPage() >= pageInfo.getTotalPage()){
                            noMoreData =true;
                            adapter.setNoMoreData(true);
                        } else{
                            requestPage(pageInfo.getCurrentPage(), keyword);
                        }

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        };


        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    // a 19-digit number selects mode 3, anything else is a keyword search
    private int getSearchType(String key){
        // The whole key must be exactly 19 digits: an 18-digit key, or 19 digits with a space, is
        // a keyword search.
        Pattern p = Pattern.compile("^[0-9]{19}$");
        Matcher m = p.matcher(key);
        if(m.matches()){
            return 3;
        } else {
            return 2;
        }
    }

    private void startNewSearch(int p_type){
        pageMode =p_type;
        // The flags are reset so that the request for page 1 below is not blocked by an earlier
        // state.
        loading =false;
        noMoreData =false;
        dbList.clear();
        // With pageInfo null, refresh and scroll treat the search as having no more pages until
        // its first reply arrives.
        pageInfo =null;
        requestPage(0,keyword);
    }

    @Override
    public void onTaskComplete(int tag, HttpResponse resp) {
        super.onTaskComplete(tag, resp);
        if(tag == 1121 || tag == 1122){
            // The spinner is hidden for a refresh reply before the code is read, so it stops even
            // when the request fails.
            if(refreshing){
                refreshLayout.setRefreshing(false);
            }

            //get data fail
            int code = Integer.parseInt(resp.getCode());
            // A code of -1 ends paging, and appendDbs(null) then only updates the footer or
            // refreshes the adapter.
            if(code ==-1){
                noMoreData =true;
                loading =false;
                appendDbs(null);
            }else {
                try {
                    PagesAnguiDb l_pages = resp.getObject(PagesAnguiDb.class);
                    if(l_pages != null){
                        loading =false;
                        pageInfo =l_pages;
                        //fewer than a full page means there is no more data
                        if(pageInfo.getData().size() < 10)noMoreData =true;
                        AppLog.debug("is no more:"+noMoreData);
                        appendDbs(pageInfo.getData());
                    } else{
                        noMoreData =true;
                        loading =false;
                        appendDbs(null);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    // A reply that cannot be parsed is handled like an empty page, so paging stops
                    // but the items already shown stay.
                    noMoreData =true;
                    loading =false;
                    appendDbs(null);
                }
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view is returned as it is, so the listeners and the first request are not set
        // up a second time.
        if(rootView!=null){
            return rootView;
        }
        rootView = inflater.inflate(
                R.layout.fragment_netdb, container, false);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_fg_netdb);
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.sr_fg_netdb);
        searchInput = (EditText)rootView.findViewById(R.id.et_fg_netdb_search);
        searchButton = (Button)rootView.findViewById(R.id.bt_fg_netdb_search);


        setupListeners();
        // setupRefresh runs after setupListeners because it sends the first request, and the
        // refresh and scroll listeners must already be attached when the reply arrives.
        setupRefresh();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners are removed from the views when the fragment is destroyed, so they no
        // longer call back into it.
        refreshLayout.setOnRefreshListener(null);
        recyclerView.removeOnScrollListener(scrollListener);
    }
}

/*
 * Shows a paged, selectable list of exam question banks and returns the chosen one to its caller.
 * type 1 lists public banks (uid 0) and hides the upload button; any other type lists the session
 * user's banks and shows the button, which opens ExamDatabaseAddActivity (request 3842). Pages are
 * requested as 1089 from "tiku/exam/getExamCatalogs" by loadPage, and onTaskComplete updates
 * pagesCatalog and noMore and feeds appendCatalogs, which creates the adapter on the first call.
 * Scrolling to the end and pull-to-refresh both fetch the next page, guarded by the shared
 * loading, noMore and refreshing flags. Upload outcomes arrive as "exam_catalog_msg" EventBus
 * events, are forwarded as handler messages 3843/3844, and ignoreNextResult decides whether the
 * upload-result dialog is shown.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.ExamCatalogAdapter;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.ExamCatalog;
import com.taltetro.angui.model.net.PagesExamCatalog;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExamCatalogActivity extends BaseUi {
    LinearLayoutManager layoutManager;
    /**
     * The latest page reply; its current and total page numbers decide whether another page is
     * requested.
     */
    PagesExamCatalog pagesCatalog;
    /**
     * Created on the first append or upload, and the same list is handed to the adapter, so later
     * adds show on refresh.
     */
    ArrayList<ExamCatalog> catalogs;
    ExamCatalogAdapter adapter;
    SelectListener selectListener;
    private EventBus.Listener msgCallback;
    /**
     * Read from the intent with a default of 1.
     */
    int type;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private RecyclerView.OnScrollListener scrollListener;
    // set when the uploaded catalog has already arrived, so the "processing" tip is skipped
    private volatile boolean ignoreNextResult=false;
    /**
     * loading is true from loadPage until its reply arrives and blocks overlapping requests.
     * noMore is set once the server signals the end or a reply cannot be used. refreshing marks
     * the pending page as coming from pull-to-refresh.
     */
    boolean loading=false;
    boolean noMore=false;
    boolean refreshing=false;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * The first call sets up the layout manager and adapter over catalogs. Later calls either mark
     * the adapter as having no more pages or refresh it. refreshing is cleared even when value is
     * null, so a failed refresh does not affect the next scroll load.
     */
    private void appendCatalogs(List<ExamCatalog> value){
        if(catalogs==null)
            catalogs=new ArrayList<>();
        if(value!=null){
            // A pull-to-refresh page is inserted above the current list in its own order.
            if(refreshing){
                catalogs.addAll(0,value);
            }else {
                catalogs.addAll(value);
            }
        }
        refreshing=false;
        if(layoutManager==null) {
            layoutManager=new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter=new ExamCatalogAdapter(getContext(),catalogs,selectListener);
            recyclerView.setAdapter(adapter);
        }
        else {
            if(noMore)
                adapter.setNoMore(true);
            else
                adapter.refresh();
        }
    }

    /**
     * page is zero-based and the server's pageNum is one-based: loadPage(0) sends pageNum 1. If a
     * reply reports currentPage 1, the next load passes 1 and sends pageNum 2.
     */
    private void loadPage(int page){
        loading=true;
        HashMap<String,Object> params=new HashMap<>();
        params.put("pageNum",page+1);
        if(type==1){
            params.put("uid",0);
        }else {
            params.put("uid",UserSession.userId);
        }
        startTaskWithParams(1089,"tiku/exam/getExamCatalogs",params);
    }


    /**
     * Must run after initViews, because it sets the fab visibility and listener.
     */
    private void initFromIntent(){
        Intent intent=getIntent();
        if(intent==null){
            showToast("数据有误");
            finish();
        }
        type=intent.getIntExtra("type",1);
        if(type==1){
            fab.setVisibility(View.GONE);
        }else {
            fab.setVisibility(View.VISIBLE);
        }
        // Returns the tapped catalog under "ExamCatalog", the key ExamAddActivity reads, and
        // closes the list.
        selectListener=new SelectListener() {
            @Override
            public void onSelect(int position) {
                ExamCatalog catalog=catalogs.get(position);
                Intent intent=new Intent();
                intent.putExtra("ExamCatalog",catalog);
                setResult(RESULT_OK,intent);
                finish();
            }
        };
        // A null event means the upload failed; otherwise the new catalog is handed to the handler,
        // which puts it at the top and refreshes the list on the UI thread.
        EventBus.addListener("exam_catalog_msg",msgCallback=new EventBus.Listener() {
            @Override
            public void call(Object happen) {
                if(happen==null){
                    AppLog.debug("send fail msg");
                    getHandler().sendEmptyMessage(3844);
                }
                else {
                    ExamCatalog catalog= (ExamCatalog) happen;
                    AppLog.debug("send refresh msg");
                    getHandler().obtainMessage(3843,catalog).sendToTarget();
                }
            }
        });
        // Clears the flag so that a fresh upload starts with the progress tip enabled.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ignoreNextResult=false;
                openActivityForResult(ExamDatabaseAddActivity.class,3842);
            }
        });
    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Pull-to-refresh fetches the next page rather than reloading the first one;
        // refreshing=true makes appendCatalogs insert that page above the existing rows. The
        // spinner is stopped immediately when a load is in flight or no pages remain.
        refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(loading){
                    refreshLayout.setRefreshing(false);
                    return;
                }
                if(!noMore){
                    // For example, currentPage 3 with totalPage 3 means there is nothing left to
                    // fetch.
                    if(pagesCatalog.getCurrentPage()>=pagesCatalog.getTotalPage()){
                        noMore=true;
                        adapter.setNoMore(true);
                        refreshLayout.setRefreshing(false);
                    }
                    else
                    {
                        refreshing=true;
                        loadPage(pagesCatalog.getCurrentPage());
                    }
                }
                else {
                    refreshLayout.setRefreshing(false);
                }
            }
        };
        // Loads the next page when scrolling stops with the last visible position equal to
        // catalogs.size(), one past the last catalog's index (for example 10 with 10 catalogs).
        scrollListener=new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // catalogs is null until the first page or upload arrives.
                if(catalogs==null)
                    return;
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&lastVisiblePosition==catalogs.size()) {
                    if(loading)
                        return;
                    if (!noMore) {
                        if(pagesCatalog.getCurrentPage()>=pagesCatalog.getTotalPage()){
                            noMore=true;
                            adapter.setNoMore(true);
                        }
                        else
                        {
                            loadPage(pagesCatalog.getCurrentPage());
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition is called on the layout manager as it stands to track the last visible
                // position.
                lastVisiblePosition=layoutManager.findLastVisibleItemPosition();
            }
        };
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void initViews() {
        fab=findViewById(R.id.fab_activity_exam_catalog);
        toolbar=findViewById(R.id.toolbar_activity_exam_catalog);
        refreshLayout=findViewById(R.id.sr_activity_exam_catalog);
        recyclerView=findViewById(R.id.rv_activity_exam_catalog);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("选择题库");
    }

    /**
     * Handles both arrival orders of the upload event and the upload activity's result. If the
     * progress tip is already showing, it is closed and the flag is cleared. Otherwise the flag
     * stays set, and the later onActivityResult skips the tip and resets it.
     */
    public void onRefreshSuccess(){
        ignoreNextResult=true;
        if (progressShowing) {
            hideProgressIfNeeded();
            ignoreNextResult=false;
        }
        if(adapter!=null)
            adapter.refresh();
    }

    /**
     * Places the uploaded catalog first; onRefreshSuccess then refreshes the adapter so it
     * appears.
     */
    private void addUploadedCatalog(ExamCatalog catalog){
        if(catalogs==null)
            catalogs=new ArrayList<>();
        catalogs.add(0,catalog);
    }

    /**
     * Same ordering rule as onRefreshSuccess, followed by a failure toast.
     */
    public void onRefreshFailed(){
        ignoreNextResult=true;
        if (progressShowing) {
            hideProgressIfNeeded();
            ignoreNextResult=false;
        }
        showToast("失败，请重试");
    }

    /**
     * Routes upload events to the activity: 3843 carries the new ExamCatalog in obj, and 3844
     * signals failure. Messages are dropped once the activity reference no longer resolves.
     */
    private static class CatalogResultHandler extends BaseUiHandler{
        public CatalogResultHandler(BaseUi ui) {
            super(ui);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLog.debug("handle msg");
            if(uiRef.get()!=null) {
                switch (msg.what) {
                    case 3843:
                        ((ExamCatalogActivity)uiRef.get()).addUploadedCatalog((ExamCatalog)msg.obj);
                        ((ExamCatalogActivity)uiRef.get()).onRefreshSuccess();
                        break;
                    case 3844:
                        ((ExamCatalogActivity)uiRef.get()).onRefreshFailed();
                        break;
                }
            }
        }
    }

    @Override
    protected BaseUiHandler createHandler() {
        return new CatalogResultHandler(this);
    }

    /**
     * A code of -1, a null page or a parse exception all end paging by setting noMore. Each path
     * clears loading and still calls appendCatalogs, so the adapter exists even when the first
     * page fails.
     */
    @Override
    public void onTaskComplete(int requestId, HttpResponse response) {
        super.onTaskComplete(requestId, response);
        if(requestId==1089){
            if(refreshing){
                refreshLayout.setRefreshing(false);
            }
            if(Integer.parseInt(response.getCode())==-1){
                noMore=true;
                loading=false;
                appendCatalogs(null);
                return;
            }
            else {
                try {
                    PagesExamCatalog _catalog = response.getObject(PagesExamCatalog.class);
                    if (_catalog != null) {
                        loading=false;
                        pagesCatalog=_catalog;
                        // A page with fewer than 10 items is taken as the last page, for example 7
                        // items sets noMore.
                        if(pagesCatalog.getData().size()<10)
                            noMore=true;
                        AppLog.debug("is no more:"+noMore);
                        appendCatalogs(pagesCatalog.getData());
                    } else {
                        noMore=true;
                        loading=false;
                        appendCatalogs(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    noMore=true;
                    loading=false;
                    appendCatalogs(null);
                }
            }
        }
    }

    /**
     * An OK result from the upload screen (3842) shows the processing tip unless the upload event
     * has already arrived and set ignoreNextResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK) {
            if(requestCode==3842){
                if(!ignoreNextResult)
                 showProgressWithTitle("提醒","上传成功，正在处理");
                else
                    ignoreNextResult=false;
            }
        }
    }

    /**
     * The order matters: views are bound first, the intent sets type and the fab, listeners are
     * attached, and then the first page is requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_catalog);
        initViews();
        initFromIntent();
        bindListeners();
        loadPage(0);
    }

    /**
     * Unregisters the EventBus listener added in initFromIntent and detaches the list listeners,
     * so later events no longer reach this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.removeListener("exam_catalog_msg",msgCallback);
        refreshLayout.setOnRefreshListener(null);
        recyclerView.removeOnScrollListener(scrollListener);
    }
}

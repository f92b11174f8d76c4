/*
 * Lists the current user's exams from "tiku/exam/getUserExams" (request 1088), one page at a time,
 * in a RecyclerView. Three flags coordinate paging. loading blocks overlapping requests. noMore
 * stops paging after a short page, an error or the last page. refreshing marks a pull-to-refresh
 * load, whose items go on top. loadPage sends the request, onTaskComplete parses the PagesExam,
 * and appendExams merges the items and builds or updates the adapter. After ExamAddActivity
 * returns RESULT_OK, all state is reset and page 0 is requested again.
 */
package com.taltetro.angui.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.ExamListAdapter;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.Exam;
import com.taltetro.angui.model.net.PagesExam;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import app.util.AppLog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExamOnlieActivity extends BaseUi {

    //添加考试按钮
    private FloatingActionButton addButton;

    //标题栏
    private Toolbar toolbar;

    //刷新
    private SwipeRefreshLayout refreshLayout;

    //考试列表
    private RecyclerView recyclerView;

    //刷新监听
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * Kept in a field so onDestroy can remove exactly this listener.
     */
    private RecyclerView.OnScrollListener scrollListener;


    /**
     * Set by loadPage and cleared on every outcome of request 1088; while true, swipe and scroll
     * do not start another load.
     */
    boolean loading=false;

    /**
     * Once true, no further page is requested until the add-exam reset clears it.
     */
    boolean noMore=false;

    /**
     * Marks a load started from the swipe gesture so appendExams puts its items first and the
     * spinner is stopped.
     */
    boolean refreshing=false;

    /**
     * Last parsed page info; null until a page parses and again after the add-exam reset.
     */
    PagesExam pages;

    //考试列表
    ArrayList<Exam> exams;

    //适配器
    ExamListAdapter adapter;

    //item监听
    IntPairListener itemListener;

    /**
     * Also serves as the marker for whether the adapter has been created yet.
     */
    LinearLayoutManager layoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_online);

        initViews();
        setupItemListener();
        setupRefresh();
        // Page 0 here becomes pageNum 1 in the request.
        loadPage(0);
    }

    private void initViews() {
        addButton=findViewById(R.id.fab_activity_exam_online);
        toolbar=findViewById(R.id.toolbar_activity_exam_online);
        refreshLayout=findViewById(R.id.sr_activity_exam_online);
        recyclerView=findViewById(R.id.rv_activity_exam_online);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("考试管理");
    }


    private void setupItemListener(){
        itemListener=new IntPairListener() {
            @Override
            public void onValuesChanged(int pos, int id) {
                Exam exam=exams.get(pos);
                // Item event id 1 opens the details screen only when the exam has users; any other
                // id copies its share code.
                if (id==1){
                    if (exam.getUsers()==0){
                        showToast("没有数据");
                    }else{
                        Bundle params=new Bundle();
                        params.putInt("examId",exam.getId());
                        startActivityWithBundle(ExamDetailsActivity.class,params);
                    }
                }else{
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // A null share code is copied as an empty string.
                    ClipData cd = ClipData.newPlainText("Label", (exam.getShareCode()==null ? "":exam.getShareCode()));
                    cm.setPrimaryClip(cd);
                    showToast("考试码已复制");
                }
            }
        };

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3850 is matched in onActivityResult to trigger a full reload.
                openActivityForResult(ExamAddActivity.class, 3850);
            }
        });
    }

    private void setupRefresh(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both early exits turn the spinner off so it does not keep spinning with no
                // request running.
                if (loading){
                    refreshLayout.setRefreshing(false);
                    return;
                }
                if (noMore){
                    refreshLayout.setRefreshing(false);
                    return ;
                }else{
                    // Example: currentPage 2, totalPage 5 calls loadPage(2), which sends pageNum
                    // 3; currentPage 5 of 5 marks the list as finished instead.
                    if (pages.getCurrentPage()>=pages.getTotalPage()){
                        noMore=true;
                        adapter.setNoMore(true);
                        refreshLayout.setRefreshing(false);
                    }else{
                        refreshing=true;
                        loadPage(pages.getCurrentPage());
                    }
                }
            }
        };

        scrollListener=new RecyclerView.OnScrollListener() {
            // Updated in onScrolled and read when scrolling stops.
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (exams==null) return;

                if (newState==RecyclerView.SCROLL_STATE_IDLE){
                    // Position exams.size() is one past the last exam index (10 exams means
                    // position 10), so this holds only when a row after the exams is the last
                    // visible one.
                    if (lastVisiblePosition==exams.size()){
                        if (loading){
                            return ;
                        }
                        if (noMore){
                            return ;
                        }else{
                            if (pages.getCurrentPage()>=pages.getTotalPage()){
                                noMore=true;
                                adapter.setNoMore(true);
                            }else{
                                loadPage(pages.getCurrentPage());
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition=layoutManager.findLastVisibleItemPosition();
            }
        };

        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.addOnScrollListener(scrollListener);
    }


    /**
     * Called with null on errors so the adapter still learns about the noMore state.
     */
    private void appendExams(List<Exam> data){
        if (exams==null){
            exams=new ArrayList<>();
        }
        if (data!=null) {
            if (refreshing) {
                // The page goes above the old items in its own order, so [a,b,c] ends as a,b,c.
                exams.addAll(0, data);
                refreshing = false;
            } else {
                exams.addAll(data);
            }
        }

        // The first call gives the adapter the exams list itself; later calls change that same
        // list and only notify the adapter.
        if (layoutManager==null){
            layoutManager=new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter=new ExamListAdapter(getContext(),exams,itemListener);
            recyclerView.setAdapter(adapter);
        }else{
            // When paging has ended the adapter is told so, instead of getting a plain refresh.
            if (noMore){
                adapter.setNoMore(true);
            }else{
                adapter.refresh();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==Activity.RESULT_OK){
            if (requestCode==3850){ //刷新数据
                // Clearing rather than replacing the list keeps the adapter pointing at the same
                // ArrayList.
                pages=null;
                // exams stays null until the first page has loaded.
                if (exams!=null) {
                    exams.clear();
                }
                loading=false;
                noMore=false;
                refreshing=false;
                loadPage(0);
            }
        }
    }

    @Override
    public void onTaskComplete(int code, HttpResponse response) {
        super.onTaskComplete(code, response);
        if (code==1088){
            // Stops the swipe spinner; the refreshing flag itself is cleared in appendExams only
            // when data arrives.
            if (refreshing) {
                refreshLayout.setRefreshing(false);
            }
            int status=Integer.parseInt(response.getCode());
            // A response code of -1 is treated as no more exams.
            if (status==-1){
                noMore=true;
                loading=false;
                appendExams(null);
            }else{
                try {
                    PagesExam pe=response.getObject(PagesExam.class);
                    if (pe!=null) {
                        loading = false;
                        pages=pe;
                        // A page with fewer than 10 items is taken as the last one, e.g. 7 items
                        // sets noMore.
                        if (pages.getData().size()<10){
                            noMore=true;
                        }
                        AppLog.debug("is no more:"+noMore);
                        appendExams(pages.getData());
                    }else{
                        noMore=true;
                        loading=false;
                        appendExams(null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    noMore=true;
                    loading=false;
                    appendExams(null);
                }
            }
        }

    }


    /**
     *
     * @param pageNum     从0开始的页码，请求时加1
     */
    private void loadPage(int pageNum){
        // Cleared only in onTaskComplete for code 1088.
        loading=true;
        HashMap<String,Object> params=new HashMap<>();
        params.put("pageNum",pageNum+1);
        startTaskWithParams(1088,"tiku/exam/getUserExams",params);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches both listeners so no paging callback runs after destruction.
        refreshLayout.setOnRefreshListener(null);
        recyclerView.removeOnScrollListener(scrollListener);
    }
}

/*
 * Lists the signed-in user's shared question banks page by page, with optional keyword search, and
 * lets each row show its share code, open an editor or switch its active state. loadPage sends
 * request 1083 to list everything or 1109 to search, and onTaskComplete appends each returned page
 * to dbs and calls bindList, which builds the adapter on the first response and afterwards only
 * updates its no-more-data footer. The scroll listener asks for the next page when scrolling stops
 * with the footer row in view. Row actions arrive through one IntPairListener: toggling sends 1084
 * or 1085, and the editor reports back through onActivityResult with request code 61681.
 */
package com.taltetro.angui.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.NetDbAdapter;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.NetDb;
import com.taltetro.angui.model.net.PagesNetDb;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public  class NetDbList4User extends BaseUi {
    RecyclerView recyclerView;
    Toolbar toolbar;
    EditText searchInput;
    Button searchButton;

    /**
     * Only ever appended to or cleared until onDestroy, never reassigned, so the adapter built
     * over it in bindList and the positions held in selectedPosition and togglingPosition all
     * refer to this one list.
     */
    List<NetDb> dbs = new ArrayList<>();
    LinearLayoutManager layoutManager;
    NetDbAdapter adapter;
    RecyclerView.OnScrollListener scrollListener;

    /**
     * Null until the first successful page arrives. Its getCurrentPage gives the index for the
     * next scroll load, and its getTotalPage gives the bound loadPage checks.
     */
    PagesNetDb pageInfo;
    /**
     * Set by loadPage and cleared only when a 1083 or 1109 response or error arrives, so no other
     * page load can start in between.
     */
    volatile boolean loading = false;
    /**
     * Once true, loadPage sends nothing more. It is set by a non-zero response code, a null or
     * unreadable page, or an index past the total, and only a new search resets it.
     */
    boolean noMorePages = false;
    IntPairListener listener;
    /**
     * True until the first page response, so bindList creates the listener, layout manager and
     * adapter only once.
     */
    boolean firstLoad = true;
    /**
     * selectedDb and selectedPosition are set on every row action. Editor results act on whatever
     * they hold then. Toggle responses act on togglingDb and togglingPosition, which are captured
     * when the toggle request is sent.
     */
    NetDb selectedDb;
    int selectedPosition;
    NetDb togglingDb;
    int togglingPosition;
    /**
     * The active search term, or null when listing without search. Scroll loads pass it on, so
     * paging keeps the same request type.
     */
    String keyword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_netdb_list);

        AnguiApp app=(AnguiApp)getApplication();

        initViews();

        // The list itself is only built when this request's response reaches bindList, so
        // bindListeners can safely come after it.
        loadFirstPage();

        bindListeners();
    }

    private void initViews(){
        recyclerView=findViewById(R.id.rv_activity_netdb_list);
        toolbar=findViewById(R.id.toolbar_activity_netdb_list);
        searchInput=findViewById(R.id.et_activity_netdb_search);
        searchButton=findViewById(R.id.bt_activity_netdb_search);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("我共享的题库");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindListeners(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scrollListener=new RecyclerView.OnScrollListener() {
            // Adapter position of the last visible row, refreshed on every scroll event and read
            // when scrolling stops.
            int lastVisible;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    // Positions 0 to dbs.size()-1 are banks, so this only matches when the row
                    // after the last bank is in view. With 10 banks loaded, the load fires only
                    // once position 10 is visible.
                    if(lastVisible==dbs.size()&&!noMorePages){
                        // The current page from the last response is passed as the zero-based
                        // index, and loadPage adds one for pageNum, so a reported current page of
                        // 1 requests pageNum 2.
                        loadPage(pageInfo.getCurrentPage(),keyword);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisible=layoutManager.findLastVisibleItemPosition();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key=searchInput.getText().toString();
                // The search term must have at least two characters; anything shorter, including
                // empty, only shows a toast.
                if(!TextUtils.isEmpty(key)&&key.length()>=2) {
                    // Tapping search again with the same term does nothing, so the loaded rows are
                    // not cleared and fetched again.
                    if(keyword!=null&&keyword.equals(key)){
                        return;
                    }
                    // Checked before anything is reset, so rows from a page still in flight are
                    // not wiped while its response is pending.
                    if(loading){
                        showToast("正在加载，请稍后");
                        return;
                    }

                    keyword=key;
                    // A new search restarts paging: the flag and footer are reset and the old rows
                    // dropped before page 0 is requested with the new key.
                    noMorePages=false;
                    if(adapter!=null){
                        adapter.setNoMoreData(false);
                    }
                    dbs.clear();
                    loadPage(0,keyword);
                }else{
                    showToast("关键字不能少于2个");
                }
            }
        });

    }

    private void loadFirstPage(){
        loadPage(0,null);
    }

    /**
     * currentIndex is zero-based and is sent to the server as pageNum currentIndex + 1.
     */
    private void loadPage(int currentIndex,String key){
        if(loading){
            showToast("正在加载，请稍后");
            return;
        }

        // Set before the bounds check and cleared again inside it, so the early return does not
        // leave a load marked as running.
        loading=true;

        // With totalPage 3, index 3 (pageNum 4) is refused here and the footer switches to no more
        // data, with no request sent.
        if(noMorePages||(pageInfo!=null&&currentIndex>=pageInfo.getTotalPage())){
            noMorePages=true;
            loading=false;
            adapter.setNoMoreData(true);
            return;
        }



        // A null key lists all of the user's banks (request 1083). A non-null key sends the same
        // paging parameters plus "key" (request 1109). Both are handled by one branch in
        // onTaskComplete.
        if(key==null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("uid", UserSession.userId);
            params.put("pageNum", currentIndex + 1);
            startTaskWithParams(1083, "tiku/netDb/list4user", params);
        }else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("uid", UserSession.userId);
            params.put("pageNum", currentIndex + 1);
            params.put("key",key);
            startTaskWithParams(1109, "tiku/netDb/list4UserBySearch", params);
        }
    }

    /**
     * Runs after every page response that carried code 0, once the rows have already been appended
     * to dbs.
     */
    private void bindList(){

        if(firstLoad) {
            firstLoad = false;

            listener = new IntPairListener() {
                @Override
                public void onValuesChanged(int position, int value) {
                    // The row at position dbs.size() has no bank behind it, so actions on it are
                    // ignored. Values 1, 2 and 3 pick share code, edit and toggle; any other value
                    // only updates the selection.
                    if (dbs == null || position == dbs.size()) return;
                    selectedDb = dbs.get(position);
                    selectedPosition = position;

                    switch (value) {
                        case 1:
                            showShareCode(selectedDb);
                            break;
                        case 2:
                            openEditor(selectedDb);
                            break;
                        case 3:
                            confirmToggle(selectedDb);
                            break;
                    }
                }
            };

            layoutManager=new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            adapter=new NetDbAdapter(this,dbs,listener);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }else{
            // As in NetDbAdapter's constructor, fewer than 10 rows means there is no further page.
            adapter.setNoMoreData(noMorePages || dbs.size() < 10);
        }
    }


    /**
     * The bank travels under the "NetDb" key that NetDbUpdateActivity reads, and 61681 is the
     * request code onActivityResult matches.
     */
    private void openEditor(NetDb db){
        Bundle bundle=new Bundle();
        bundle.putSerializable("NetDb",db);
        openActivityWithBundleForResult(NetDbUpdateActivity.class,bundle,61681);
    }

    private void confirmToggle(final NetDb db){

        String title = "提醒";
        String msg = "确定上架？";
        // An active value of 1 means the bank is currently listed, so the prompt offers to unlist
        // it. Any other value offers to list it.
        if(db.getActive()==1){
            msg = "确定下架？";
        }

        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Type 0 sends the unlist request 1085 and type 1 the list request 1084,
                        // so the request always moves the bank to the opposite state.
                        int type = db.getActive()==1?0:1;
                        toggleActive(db,type);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void toggleActive(NetDb db,int type){
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid",UserSession.userId);
        params.put("id",db.getId());
        // Captured before sending, so the response updates this bank and row even if another row
        // is tapped before it arrives.
        togglingDb=db;
        togglingPosition=dbs.indexOf(db);
        if(type==0){
            //下架
            startTaskWithParams(1085, "tiku/netDb/hidden", params);
        }else{
            //上架
            startTaskWithParams(1084, "tiku/netDb/active", params);
        }
    }



    private void showShareCode(NetDb db){
        // An unlisted bank (active 0) shows no share code, only a toast.
        if(db.getActive()==0){
            showToast("题库已下架，请先上架");
            return;
        }

        // The message has two lines that depend on shareFlag (1 is public and can be fetched by
        // name or code, anything else by code only), followed by the code itself.
        StringBuffer code_sb=new StringBuffer();
        if(db.getShareFlag()==1){
            //公开
            code_sb.append("该题库已被公享\n");
            code_sb.append("请使用名称或提取码提取\n");
        }else {
            //私享
            code_sb.append("该题库已被私享\n");
            code_sb.append("请使用提取码提取\n");
        }
        code_sb.append("提取码:\n").append(db.getShareCode());
        String msg = code_sb.toString();
        final String code = db.getShareCode();

        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setTitle("提醒")
                .setMessage(msg)
                .setPositiveButton("复制提取码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ClipboardManager cm=(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The share code goes to the clipboard as plain text, without the
                        // surrounding message.
                        ClipData cd=ClipData.newPlainText("Label",code);
                        cm.setPrimaryClip(cd);
                        showToast("已复制");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    @Override
    public void onTaskError(int requestCode) {
        super.onTaskError(requestCode);
        // A failed page request clears loading so the next load or search can run.
        if (requestCode == 1083 || requestCode == 1109) {
            loading = false;
        }
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        switch (requestCode){
            case 1083:
            case 1109:
                // Cleared first, so neither an error code nor a parse failure below can block the
                // next load or search.
                loading=false;
                String code = response.getCode();
                int numCode = Integer.parseInt(code);
                if(numCode==0){
                    try {
                        // On success this page replaces pageInfo and its rows are added after
                        // those already shown. A null page or an exception ends paging, but
                        // bindList still runs so the list and footer are built.
                        PagesNetDb list = response.getObject(PagesNetDb.class);
                        if (list != null) {
                            pageInfo = list;
                            List<NetDb> data = list.getData();
                            dbs.addAll(data);
                        }else{
                            noMorePages=true;
                        }
                    } catch (Exception e) {
                        noMorePages=true;
                        e.printStackTrace();
                    }
                }else{
                    showToast(response.getMessage());
                    noMorePages=true;
                    // Leaves before bindList, so if the very first page fails this way no adapter
                    // is created.
                    break;
                }
                bindList();
                break;
            case 1085:
                // The bank's active flag is changed locally only after the server returns code 0,
                // and then only its row is redrawn.
                if(Integer.parseInt(response.getCode())==0){
                    //下架成功
                    togglingDb.setActive(0);
                    adapter.notifyItemChanged(togglingPosition);
                }else{
                    showToast("错误，请重试");
                }
                break;
            case 1084:
                if(Integer.parseInt(response.getCode())==0){
                    togglingDb.setActive(1);
                    adapter.notifyItemChanged(togglingPosition);
                }else{
                    showToast("错误，请重试");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are used. Both "NetDb_Name" and "NetDb_Dis" must be present
        // before they are copied onto selectedDb and its row is redrawn.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case 61681:
                    Serializable nameStr = data.getSerializableExtra("NetDb_Name");
                    Serializable disStr = data.getSerializableExtra("NetDb_Dis");
                    if(nameStr!=null&&disStr!=null){
                        selectedDb.setName(nameStr.toString());
                        selectedDb.setDiscription(disStr.toString());
                        adapter.notifyItemChanged(selectedPosition);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scroll listener is removed while recyclerView is still set, because removing it
        // needs the view.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener=null;
        pageInfo=null;
        recyclerView=null;
        toolbar=null;
        dbs=null;
        layoutManager=null;
        adapter=null;
        listener=null;
        selectedDb=null;
    }
}

/*
 * Shows the databases available for download, fetched in one server request, and lets the user
 * filter them locally by keyword and open a download dialog for a tapped row. onCreateView
 * inflates the layout once, wires the listeners and sends the request, and onTaskComplete fills
 * both the shown list and a full copy. A search rebuilds the shown list from that copy and
 * installs a new adapter. The view is cached in rootView, so a later onCreateView only refreshes
 * the adapter, and the Handler given to the constructor is passed to each download dialog.
 */
package com.taltetro.angui.fragment.general;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppLog;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.InterlBaseAdapter;
import com.taltetro.angui.dialog.DbDownloadDlg;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.pub.PubInterlBaseFragment;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httputils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class InterlBaseFragment4Net extends PubInterlBaseFragment {

    /**
     * Created in setupListeners and passed to every adapter; it reads dbList by position, so
     * positions always refer to the list currently shown.
     */
    InterlBaseAdapter.OnItemUseListener itemClickListener;
    View rootView;
    RecyclerView resultList;
    Button searchButton;
    EditText searchInput;
    InterlBaseAdapter adapter;
    /**
     * The list on screen, either the full server reply or a search result.
     */
    ArrayList<Anguidb> dbList;
    /**
     * A separate copy of the full reply, kept so each search filters the complete set without
     * asking the server again.
     */
    ArrayList<Anguidb> allDbList;
    Anguidb selectedDb;

    /**
     * Only a value of 2 sends "1" as the category parameter; any other value sends "0".
     */
    int category;
    Handler handler;

    public InterlBaseFragment4Net(int type, Handler handler){
        category =type;
        this.handler =handler;
    }

    @Override
    public void setupViews() {
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    private void loadData(){
        requestDbList();
    }

    private void requestDbList(){

        // Without a network a toast is shown and no request is made, so the list stays as it was.
        if(NetworkUtil.getNetworkType(getContext()) == NetworkUtil.NETWORK_NONE) {
            showToast("未连接网络，请重试");return;
        }

        HashMap l_params = new HashMap<>();
        String l_ver = getVersionName();
        // A null version name stops the request, because the server is sent the version on every
        // call.
        if(l_ver==null){
            showToast("获取信息出错，请重试");return;
        }
        l_params.put("SoftVersion", l_ver);
        // The server receives "1" for a debug build and "-1" otherwise.
        l_params.put("isdebug" , isDebugBuild() ? "1" : "-1");

        if(category ==2){
            l_params.put("category","1");
        }else{
            l_params.put("category","0");
        }
        // Tag 1032 must match the check in onTaskComplete, or the reply is ignored.
        startTaskWithParams(1032,"tiku/resources/getAnguidbs",l_params);
    }

    private void setupListeners(){

        itemClickListener = new InterlBaseAdapter.OnItemUseListener() {
            @Override
            public void onItemUse(int position) {
                AppLog.debug("in onclicked");
                if(dbList ==null){
                    AppLog.debug("dblist is none");
                    return;
                }
                try {
                    AppLog.debug("position:" + position);

                    // A position outside dbList throws here and is caught below, so no dialog
                    // opens.
                    selectedDb = dbList.get(position);
                    DbDownloadDlg dbDownloadDlg = new DbDownloadDlg(getContext(), handler, selectedDb);
                    dbDownloadDlg.show();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
                    public void onClick(View v) {
                // The keyword is trimmed, so input made only of spaces counts as empty and is
                // rejected.
                String keyWord = searchInput.getText().toString().trim();
                if(TextUtils.isEmpty(keyWord)){
                    showToast("必须输入关键字");
                    return;
                }
                // Until a reply with data has arrived there is nothing to filter, so the click
                // does nothing.
                if(allDbList ==null)return;
                if(dbList !=null){
                    dbList.clear();
                    dbList =null;
                }
                // A new list is built on every search from allDbList, so searching "ab" after "a"
                // still scans all items, not only the earlier matches.
                dbList =new ArrayList<>();

                // filter the full list by description
                for(Anguidb dbitem : allDbList){
                    // This is a case-sensitive substring match on the description.
                    if(dbitem.getDiscription().contains(keyWord))dbList.add(dbitem);
                }

                if(adapter!=null){
                    adapter =null;
                }
                // A new adapter is built around the new list instead of notifying the old one,
                // which still holds the previous list.
                adapter =new InterlBaseAdapter(getContext(),dbList,itemClickListener );
                resultList.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onTaskComplete(int tag, HttpResponse resp) {
        super.onTaskComplete(tag, resp);
        if(tag == 1032){

            // Any code other than "0" counts as failure and leaves the current list on screen.
            if(!resp.getCode().equals("0")){
                showToast("获取信息出差，请重试");
            } else {
                try{
                    if(dbList !=null){
                        dbList.clear();
                        allDbList.clear();
                        allDbList =null;
                        dbList =null;
                    }
                    dbList = resp.getList(Anguidb.class);
                    // A null or empty reply is sent to the catch, which shows the same toast;
                    // allDbList then stays null, so search does nothing until a later reply has
                    // data.
                    if(dbList ==null || dbList.size()==0)throw new Exception();
                    allDbList =null;
                    allDbList =new ArrayList<>();
                    // allDbList gets its own copy, so replacing or filtering dbList later never
                    // changes the full set.
                    for(Anguidb dbitem : dbList){
                        allDbList.add(dbitem);
                    }
                    if(adapter!=null){
                        adapter =null;
                    }
                    adapter = new InterlBaseAdapter(getContext(),dbList,itemClickListener);
                    resultList.setAdapter(adapter);

                }catch (Exception e){
                    showToast("获取信息出差，请重试");
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view is returned with its data refreshed, so the server is asked only the first
        // time the view is created.
        if(rootView!=null){
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            return rootView;
        }
        rootView = inflater.inflate(
                R.layout.fragment_interlbase, container, false);
        resultList =(RecyclerView) rootView.findViewById(R.id.lv_fragment_interlbase);
        searchButton =(Button) rootView.findViewById(R.id.bt_fragment_interlbase_search);
        searchInput = (EditText) rootView.findViewById(R.id.et_fragment_interlbase_search);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        resultList.setLayoutManager(layoutManager);

        setupListeners();
        // Listeners are set before loading so the item listener exists when the first adapter is
        // built in onTaskComplete.
        loadData();



        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter may not exist yet, because it is created only when the first reply arrives.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.debug("---------------InterlBaseFg onHiddenChanged:"+category);
        // The list is refreshed only when the fragment becomes visible again and an adapter
        // exists.
        if(!hidden&&adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
}

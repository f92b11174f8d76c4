/*
 * Lists the question banks stored on the device and lets the user filter them by description, open
 * one, delete one, or add it to or remove it from the merged search. Row actions from
 * AnguidbAdapter arrive as an action code plus a row position. Delete and the two search actions
 * pass through a confirmation dialog first, while opening one sends the bank straight to the
 * handler given in the constructor. Search changes run in the completion callback of the inherited
 * startGetRequest and post message codes that RefreshHandler turns into hiding progress and
 * refreshing the included ids. Once an adapter exists, the list is also rebuilt on resume, when
 * shown again, on any data result, and after the EventBus event db_loaded_refresh.
 */
package com.taltetro.angui.fragment.general;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppLog;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.AnguidbAdapter;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.tiku.SearchModel;
import com.taltetro.angui.pub.PubInterlBaseFragment;
import com.taltetro.angui.util.AnguidbManager;
import com.taltetro.angui.util.SearchManager;
import com.taltetro.mystudiolib.httpbase.BaseFragment;
import com.taltetro.mystudiolib.httpbase.BaseFragmentHandler;
import com.taltetro.mystudiolib.httpbase.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class InterlBaseFragment4Loaded extends PubInterlBaseFragment {
    RecyclerView recyclerView;
    AnguidbAdapter adapter;
    View rootView;
    Button searchButton;
    EditText searchInput;
    Handler handler;
    EventBus.Listener refreshListener;

    /**
     * dbList is what the adapter shows and may be a keyword-filtered subset. allDbList holds every
     * bank from the last reload and is the source for filtering. fullDbList holds the banks active
     * in search, and their ids make up includedIds.
     */
    ArrayList<Anguidb> dbList, allDbList, fullDbList;
    ArrayList<String> includedIds;
    Anguidb selectedDb;
    AnguidbManager dbManager;
    AnguidbManager dbStore;
    AnguidbAdapter.AnguidbActionListener itemListener;

    /**
     * _handler receives each bank the user opens, as message 243 with the bank in obj.
     */
    public InterlBaseFragment4Loaded(Handler _handler) {
        handler = _handler;
    }

    /**
     * On completion it saves the bank, loads its search models and indexes them. A failed save
     * posts message 4 with an error text. The two later failures post the same message and also
     * call deactivateDb on the bank. Success posts 61426.
     */
    private void addToSearch(final int position) {
        // The bank is taken from dbList before the request starts, so the position must index the
        // list as currently shown, filter included.
        final Anguidb db = dbList.get(position);
        showProgress();
        startGetRequest(0, new TaskCallback() {
            @Override
            public void onComplete() {
                boolean success = dbStore.saveDb(db);
                if (!success) {
                    sendDataMessage(4, "错误，请重试");
                    return;
                }
                SearchManager manager = new SearchManager();
                ArrayList<SearchModel> models = manager.loadSearchModels(getActivity(), db);
                if (models == null || models.size() == 0) {
                    sendDataMessage(4, "错误，请重试");
                    dbStore.deactivateDb(db);
                    return;
                }
                boolean res = manager.indexModels(getContext(), models);
                if (!res) {
                    sendDataMessage(4, "错误，请重试");
                    dbStore.deactivateDb(db);
                    return;
                }
                sendMessageWhat(61426);
            }
        }, 0);
    }

    /**
     * The bank's entries are deleted from the search index first, and it is deactivated only if
     * that worked. Each failing step posts message 4 with its own text, and success posts 61426.
     */
    private void removeFromSearch(int position) {
        final Anguidb db = dbList.get(position);
        showProgress();
        startGetRequest(0, new TaskCallback() {
            @Override
            public void onComplete() {
                boolean res = new SearchManager().deleteByDbId(getContext(), db);
                if (!res) {
                    sendDataMessage(4, "错误1，请重试");
                    return;
                }
                res = dbStore.deactivateDb(db);
                if (!res) {
                    sendDataMessage(4, "错误2，请重试");
                    return;
                }

                sendMessageWhat(61426);
            }
        }, 0);
    }

    /**
     * Deletion is refused, with a toast, for the bank whose id equals the app's current one and
     * for any bank whose id is in includedIds. includedIds must therefore be current when this
     * runs.
     */
    private void deleteDb(int position) {
        Anguidb db = dbList.get(position);
        if(((AnguiApp) getActivity().getApplication()).getDbId().equals(db.getId())){
            showToast("该题库正在使用，不能删除");
            return;
        }
        if(includedIds.contains(db.getId())){
            showToast("该题库已加入检索，不能删除");
            return;
        }
        if (dbManager.delete(db)) {
            // The bank is removed from both dbList and allDbList.
            dbList.remove(db);
            allDbList.remove(db);
            adapter.notifyDataSetChanged();
        } else {
            showToast("删除失败，请重试");
        }

    }

    private void openDb(int position) {
        if (dbList == null)
            AppLog.debug("dblist is none");
        else {
            // A position outside dbList is caught and only logged, so a stale row index does
            // nothing visible.
            try {
                AppLog.debug("position:" + position);
                selectedDb = dbList.get(position);
                sendDbMessage(selectedDb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds everything from storage. dbList gets every stored bank, and allDbList is a separate
     * list with the same entries so filtering can later replace dbList. includedIds comes from the
     * active banks. A new adapter is set each time, which also drops any keyword filter.
     */
    private void reloadList() {
        if (dbList != null) {
            dbList.clear();
            allDbList.clear();
            allDbList = null;
            dbList = null;
        }
        // These casts require getAll and queryActiveDbs to return ArrayList instances; another
        // List type would throw ClassCastException.
        dbList = (ArrayList<Anguidb>) dbManager.getAll();
        allDbList = new ArrayList<>();
        for (Anguidb db : dbList) {
            allDbList.add(db);
        }
        fullDbList =  (ArrayList<Anguidb>) dbStore.queryActiveDbs();

        includedIds = new ArrayList<String>();
        for (Anguidb db : fullDbList) {
            includedIds.add(db.getId());
        }
        if (adapter != null)
            adapter = null;
        adapter = new AnguidbAdapter(getContext(), dbList, includedIds, itemListener);
        recyclerView.setAdapter(adapter);
    }

    private void refresh() {
        reloadList();
    }

    /**
     * deleteDb runs only from the positive button. The position is fixed when the dialog opens, so
     * the list must not be reloaded or filtered while it is shown. The next two methods follow the
     * same pattern for the search actions.
     */
    private void confirmDelete(final int position) {
        if (dbList == null)
            AppLog.debug("dblist is none");
        else {
            try {
                AppLog.debug("position:" + position);
                new AlertDialog.Builder(getContext())
                        .setTitle("确认删除?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteDb(position);
                            }
                        })
                        .create()
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void confirmRemoveFromSearch(final int position){
        if (dbList == null)
            AppLog.debug("dblist is none");
        else {
            try {
                AppLog.debug("position:" + position);
                new AlertDialog.Builder(getContext())
                        .setTitle("确认移出融合检索?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                removeFromSearch(position);
                            }
                        })
                        .create()
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void confirmAddToSearch(final int position) {
        if (dbList == null)
            AppLog.debug("dblist is none");
        else {
            try {
                AppLog.debug("position:" + position);
                new AlertDialog.Builder(getContext())
                        .setTitle("确认加入融合检索?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                addToSearch(position);
                            }
                        })
                        .create()
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * itemListener must exist before reloadList builds an adapter. Code 1 opens, 2 deletes, 4 adds
     * to search and 5 removes from search, while other codes are ignored; flag carries the row
     * position.
     */
    private void bindListeners() {
        itemListener = new AnguidbAdapter.AnguidbActionListener() {
            @Override
            public void onActionClick(int flag, int witch) {
                switch (witch) {
                    case 1:
                        openDb(flag);
                        break;
                    case 2:
                        confirmDelete(flag);
                        break;
                    case 4:
                        confirmAddToSearch(flag);
                        break;
                    case 5:
                        confirmRemoveFromSearch(flag);
                        break;
                    default:
                }

            }
        };
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed keyword is matched as a case-sensitive substring of each description
                // in allDbList. Repeated searches therefore start from the full list, not the
                // previous result. An empty keyword only shows a toast and keeps the current list.
                String kw = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(kw)) {
                    showToast("必须输入关键字");
                    return;
                }
                if (allDbList == null)
                    return;
                if (dbList != null) {
                    dbList.clear();
                    dbList = null;
                }
                dbList = new ArrayList<Anguidb>();
                for (Anguidb db : allDbList) {
                    if (db.getDiscription().contains(kw)) {
                        dbList.add(db);
                    }
                }
                if (adapter != null) {
                    adapter = null;
                }
                adapter = new AnguidbAdapter(getContext(), dbList, includedIds, itemListener);
                recyclerView.setAdapter(adapter);
            }
        });
        // The listener only posts 65534, so the reload itself runs when RefreshHandler handles
        // that message.
        refreshListener = new EventBus.Listener() {
            @Override
            public void call(Object _data) {
                sendMessageWhat(65534);
            }
        };
        EventBus.addListener("db_loaded_refresh", refreshListener);
    }

    // hands the chosen question bank to the host's handler
    private void sendDbMessage(Anguidb db) {
        Message message = new Message();
        message.what = 243;
        message.obj = db;
        handler.sendMessage(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter check keeps this from running before onCreateView has set up the
        // RecyclerView and managers that reloadList needs. The same guard appears in setupViews
        // and onHiddenChanged.
        if (adapter != null)
            reloadList();
    }


    @Override
    protected BaseFragmentHandler createHandler() {
        return new InterlBaseFragment4Loaded.RefreshHandler(this);
    }

    @Override
    public void onDataReceived(HashMap<String, String> result) {
        AppLog.debug("*************************");
        // Any data result rebuilds the list from storage without reading the map's contents.
        reloadList();
        AppLog.debug("*************************");
    }

    @Override
    public void setupViews() {
        if (adapter != null)
            reloadList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("---------------InterlBaseFg4loaded onCreated View:");
        // The first inflated view is kept and returned on later calls, so views, managers and
        // listeners are set up only once per instance.
        if (rootView != null) {

            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_interlbase, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_fragment_interlbase);
        searchButton = (Button) rootView.findViewById(R.id.bt_fragment_interlbase_search);
        searchInput = (EditText) rootView.findViewById(R.id.et_fragment_interlbase_search);
        AnguiApp app = (AnguiApp) getContext().getApplicationContext();
        // Both fields hold the same AnguidbManager instance.
        dbManager = AnguidbManager.getInstance();
        dbStore = AnguidbManager.getInstance();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // bindListeners has to come before refresh, because reloadList hands itemListener to the
        // new adapter.
        bindListeners();
        refresh();


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus so the bus stops calling back into a destroyed fragment.
        if (refreshListener != null)
            EventBus.removeListener("db_loaded_refresh", refreshListener);
    }

    /**
     * Updates includedIds in place and notifies the current adapter, so a keyword filter in dbList
     * survives. It needs reloadList to have run first, since it uses includedIds and adapter.
     */
    public void updateSearchIds(){
        fullDbList =  (ArrayList<Anguidb>) dbStore.queryActiveDbs();
        includedIds.clear();
        for (Anguidb db : fullDbList) {
            includedIds.add(db.getId());
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again reloads the list, but only once an adapter exists.
        if(hidden== false){
            if (adapter != null)
                reloadList();
        }
    }

    /**
     * Reaches the fragment through fragmentRef and checks get() for null before each call, so
     * messages arriving after the fragment is gone are skipped. super.handleMessage runs first for
     * every message.
     */
    static class RefreshHandler extends BaseFragmentHandler {
        public RefreshHandler(BaseFragment activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 65534: reload the list, 61426: search set changed
            if (msg.what == 65534) {
                if (fragmentRef.get() != null)
                    ((InterlBaseFragment4Loaded) fragmentRef.get()).reloadList();

            }
            if(msg.what == 61426){
                if(fragmentRef.get() != null) {
                    ((InterlBaseFragment4Loaded) fragmentRef.get()).hideProgressIfNeeded();
                    ((InterlBaseFragment4Loaded) fragmentRef.get()).updateSearchIds();
                }
            }
        }
    }
}

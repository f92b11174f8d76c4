/*
 * Shows a practice home screen with two grids: question categories from the loaded question bank,
 * and a fixed set of tools, where each tap opens a matching activity. onCreateView binds the
 * views, then loadDatabase starts a data sync on the fragment's handler, shows a blocking dialog
 * and, when a network is available, asks the server whether the bank has an update. The handler
 * reacts to message codes: 241 fills the category grid, attaches click handling and caches
 * pictures, while 244 deletes the stored bank, falls back to the test bank and reloads. Server
 * replies arrive in onTaskComplete, keyed by request codes 1031, 1033 and 1034. The dbLoaded flag
 * is shared by loadDatabase and the handler, so a new load is refused until the previous one has
 * reported back.
 */
package com.taltetro.angui.fragment.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.database.DatabaseManager;

import app.util.AppLog;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.tiku.Category;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.ui.BlankActivity2;
import com.taltetro.angui.ui.CaseActivity2;
import com.taltetro.angui.ui.CollectCatalogActivity;
import com.taltetro.angui.ui.CollectsActivity2;
import com.taltetro.angui.ui.DiscussActivity2;
import com.taltetro.angui.ui.ErrorsActivity2;
import com.taltetro.angui.ui.ExamActivity2;
import com.taltetro.angui.ui.ExamOnlineManActivity;
import com.taltetro.angui.ui.ExamRecordActivity;
import com.taltetro.angui.ui.HelpActivity;
import com.taltetro.angui.ui.HiddenActivity2;
import com.taltetro.angui.ui.JudgeActivity2;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.angui.ui.MultiActivity2;
import com.taltetro.angui.ui.OriginCatalogActivity;
import com.taltetro.angui.ui.SearchActivity2;
import com.taltetro.angui.ui.SearchActivity4Global;
import com.taltetro.angui.ui.SearchActivity4Union;
import com.taltetro.angui.ui.SheetActivity;
import com.taltetro.angui.ui.SingleActivity2;
import com.taltetro.angui.ui.VipBuyActivity;
import com.taltetro.angui.util.AnguidbManager;
import com.taltetro.mystudiolib.httpbase.BaseFragment;
import com.taltetro.mystudiolib.httpbase.BaseFragmentHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httpbase.TaskCallback;
import com.taltetro.mystudiolib.httputils.DiskCache;
import com.taltetro.mystudiolib.httputils.HttpUtil;
import com.taltetro.mystudiolib.httputils.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PracticeFragment extends BaseFragment {
    @Override
    protected BaseFragmentHandler createHandler() {
        return new PracticeHandler(this);
    }

    /**
     * Dispatches messages by their what code and runs the fragment's methods in reaction to them.
     * Messages that match no case are ignored.
     */
    public class PracticeHandler extends BaseFragmentHandler {
        public PracticeHandler(BaseFragment baseFragment) {
            super(baseFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Click listeners are attached only after a successful load, so taps on either
                // grid do nothing until this message arrives. dbLoaded is set before
                // setupNormalGrid because that method may call loadDatabase again, and the guard
                // would otherwise refuse it.
                case 241:
                    loadingDialog.dismiss();
                    dbLoaded = true;
                    setupNormalGrid();
                    GridItemClickListener taskItemClickListener = new GridItemClickListener();
                    normalGrid.setOnItemClickListener(taskItemClickListener);
                    specialGrid.setOnItemClickListener(taskItemClickListener);
                    downloadPictures();
                    break;
                // dbLoaded must be true before loadDatabase runs here, or its guard would show the
                // "still loading" toast and skip the reload of the test bank.
                case 244:
                    loadingDialog.dismiss();
                    dbLoaded = true;
                    showToast("读取数据出错，请重新下载数据文件");

                    removeStaleDatabase();
                    app.resetToTestDb();
                    loadDatabase();
                    break;
                // Triggers a reload of the current bank without resetting it.
                case 243:
                    loadDatabase();
                    break;
                // arg1 and arg2 carry the classify value and the target screen, as read in
                // routeMessage.
                case 246:
                    routeMessage(msg);
                    break;
                default:
                    break;
            }
        }
    }

    private Toolbar toolbar;
    /**
     * The %s is filled with the application's package name in getDbDirPath, giving the app's
     * private databases folder.
     */
    private String dbDirFormat = "/data/data/%s/databases";
    private ProgressDialog loadingDialog;
    private View rootView;
    private GridView normalGrid;
    private GridView specialGrid;
    protected TextView qqView;

    private TextView nameView;

    protected AnguiApp app;


    /**
     * Collects picture references from the general list once for every category of type 7; the set
     * removes duplicates when several such categories exist. Pictures are stored as a
     * comma-separated string; blank strings are skipped, and entries are added untrimmed. For
     * example, "a.png,b.png" adds two entries.
     */
    public void downloadPictures() {
        final Set<String> pictureSet = new HashSet<>();
        ArrayList<Category> cats = app.getExerciseList();
        for (Category cat : cats) {
            if (cat.getType() == 7) {
                ArrayList<GeneralModel> gens = app.getGeneralListC();
                for (GeneralModel gen : gens) {
                    String pictures = gen.getPictures();
                    if (pictures != null && !pictures.trim().equals("")) {
                        String[] lines = pictures.split(",");
                        for (String line : lines) {
                            pictureSet.add(line);
                        }
                    }
                }
            }
        }

        // download those pictures
        startGetRequest(0, new TaskCallback() {
            @Override
            public void onComplete() {
                for (String iconUrl : pictureSet) {
                    Boolean check = DiskCache.ensureFileCached(getContext(), iconUrl);
                    AppLog.debug("download " + iconUrl + (check ? " success" : " failed"));
                }
            }
        }, 0);
    }

    /**
     * arg1 is passed on unchanged as "Classify", and arg2 selects the screen: 1 opens the
     * collected list, 2 the errors list and 3 the hidden list. Any other arg2 opens nothing.
     */
    private void routeMessage(Message message) {
        Bundle bundle = new Bundle();
        bundle.putInt("Classify", message.arg1);
        switch (message.arg2) {
            case 1:
                openActivityWithBundle(CollectsActivity2.class, bundle);
                break;
            case 2:
                openActivityWithBundle(ErrorsActivity2.class, bundle);
                break;
            case 3:
                openActivityWithBundle(HiddenActivity2.class, bundle);
                break;
        }
    }

    /**
     * Deletes the current bank's file from the databases folder and clears its flag in the
     * preferences file named after DatabaseManager's class string, so the bank is treated as not
     * yet installed. The flag is only rewritten when it is currently true.
     */
    public void removeStaleDatabase() {
        Anguidb origin = app.getCurrentDb();
        String origin_path = getDbFilePath(getContext().getApplicationContext(), origin.getName());
        File dbFile = new File(origin_path);
        if (dbFile.exists()) {
            AppLog.debug(String.format("panduan database %s exist,delete it", origin.getName()));
            dbFile.delete();
            SharedPreferences sp = app.getSharedPreferences(DatabaseManager.class.toString(), Context.MODE_PRIVATE);
            if (sp.getBoolean(origin.getName(), false)) {
                sp.edit().putBoolean(origin.getName(), false).apply();
            }
        }

        // The second cleanup runs only when the MD5 of the bank's description differs from its
        // name. It then deletes the file with that name under the faces folder and asks
        // AnguidbManager to refresh the entry, if an instance exists.
        if (!HttpUtil.md5(origin.getDiscription()).equals(origin.getName())) {
            String face_path = StoragePaths.facesDir + File.separatorChar + origin.getName();
            File faceFile = new File(face_path);
            if (faceFile.exists()) {
                faceFile.delete();
            }

            AnguidbManager manager = AnguidbManager.getInstance();
            if (manager != null) {
                manager.refresh(origin);
            }
        }
    }

    /**
     * Builds the path by joining the databases folder and the file name with "/". For example, a
     * package named p and a file x give /data/data/p/databases/x.
     */
    private String getDbFilePath(Context context, String file) {
        return getDbDirPath(context) + "/" + file;
    }

    private String getDbDirPath(Context context) {
        return String.format(dbDirFormat, context.getApplicationInfo().packageName);
    }

    /**
     * A response code of "0" counts as success for every request handled here. Other request codes
     * fall through to the base class only.
     */
    @Override
    public void onTaskComplete(int what, HttpResponse response) {
        super.onTaskComplete(what, response);
        switch (what) {
            // On success, the new bank info is stored in settings and "database_up" is published
            // as true. On a failure code, the stored info is cleared and false is published. If
            // parsing throws, the trace is printed and no event is published.
            case 1031:
                if (response.getCode().equals("0")) {
                    try {
                        Anguidb newdb = response.getObject(Anguidb.class);
                        app.getSettings().setNotifyDatabase(true, newdb);
                        EventBus.notifyListeners("database_up", true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    app.getSettings().setNotifyDatabase(false, null);
                    EventBus.notifyListeners("database_up", false);
                    AppLog.debug("获取 db 出错");
                }
                break;
            case 1033:
                if (response.getCode().equals("0")) {
                    AppLog.debug("qq key:" + response.getData());
                    // The returned data is used as the key appended to the group-join URI in
                    // openQq.
                    openQq(response.getData());
                } else {
                    AppLog.debug("获取 qq key 出错");
                }
                break;
            case 1034:
                if (response.getCode().equals("0")) {
                    AppLog.debug("share addr:" + response.getData());
                    // Passes the returned share text to a system chooser so the user picks the app
                    // to send it with.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, response.getData());
                    startActivity(Intent.createChooser(intent, "分享"));
                } else {
                    AppLog.debug("获取 share addr 出错");
                }
                break;
            default:
                break;
        }
    }

    /**
     * One cell is built per category, with the icon taken from the category's remark and the text
     * from its name. The maps use the same keys and view ids as setupSpecialGrid, so both grids
     * share one item layout.
     */
    private void setupNormalGrid() {
        ArrayList<Category> cats = app.getExerciseList();
        // An empty or null list means the bank could not be read. The app falls back to the test
        // bank and reloads instead of showing an empty grid.
        if (cats == null || cats.size() == 0) {
            showToast("数据读取出错,恢复至初始题库");
            app.resetToTestDb();
            loadDatabase();
            return;
        }

        int len = cats.size();
        int[] icons = new int[len];
        String[] texts = new String[len];
        for (int i = 0; i < len; ++i) {
            Category cat = cats.get(i);
            icons[i] = getTypeIcon(cat.getRemark());
            texts[i] = cat.getName();
        }

        List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < len; ++i) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icons[i]);
            map.put("text", texts[i]);
            data_list.add(map);
        }

        String[] keys = {"image", "text"};
        SimpleAdapter adapter = new SimpleAdapter(getContext(), data_list, R.layout.item_gv_mian, keys, new int[]{R.id.iv_item_gv_main, R.id.tv_item_gv_main});
        normalGrid.setAdapter(adapter);
    }

    /**
     * One listener serves both grids and tells them apart by parent.getId(). The login and VIP
     * check applies to positions 0 to 9 in either grid, so the last two tool cells, share and
     * help, stay open to everyone.
     */
    private class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<Category> cats = app.getExerciseList();

            if (position < 10) {
                if (getUserStatus() == -1) {
                    openActivity(LoginActivity.class);
                    return;
                } else if (getUserStatus() == -2) {
                    openActivity(VipBuyActivity.class);
                    return;
                }
            }

            switch (parent.getId()) {
                case R.id.gv_fragment_practice_normal:
                    // The category's type picks the screen, not its position. Types outside 1 to 7
                    // open nothing.
                    int answerType = cats.get(position).getType();
                    switch (answerType) {
                        // 单选
                        case 1:
                            openActivity(SingleActivity2.class);
                            break;
                        // 多选
                        case 2:
                            openActivity(MultiActivity2.class);
                            break;
                        // 判断
                        case 3:
                            openActivity(JudgeActivity2.class);
                            break;
                        // 填空
                        case 4:
                            openActivity(BlankActivity2.class);
                            break;
                        // 简答
                        case 5:
                            openActivity(DiscussActivity2.class);
                            break;
                        // 案例
                        case 6:
                            openActivity(CaseActivity2.class);
                            break;
                        // 速查表格
                        case 7:
                            AppLog.debug("to sheet activity");
                            openActivity(SheetActivity.class);
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.gv_fragment_practice_special:
                    switch (position) {
                        // 本地快检
                        case 0:
                            openActivity(SearchActivity2.class);
                            break;
                        // 融合检索
                        case 1:
                            openActivity(SearchActivity4Union.class);
                            break;
                        // 全站搜索
                        case 2:
                            openActivity(SearchActivity4Global.class);
                            break;
                        // 模拟考试
                        case 3:
                            openActivity(ExamActivity2.class);
                            break;
                        // 考试记录
                        case 4:
                            openActivity(ExamRecordActivity.class);
                            break;
                        // 收藏、错题、屏蔽题库
                        case 5:
                        case 6:
                        case 7:
                            // Positions 5, 6 and 7 map to classify values 1, 2 and 3, in the same
                            // order that routeMessage uses for collected, error and hidden lists.
                            Bundle bundle = new Bundle();
                            bundle.putInt("collect_classify", position - 4);
                            openActivityWithBundle(CollectCatalogActivity.class, bundle);
                            break;
                        case 8:
                            openActivity(ExamOnlineManActivity.class);
                            break;
                        // angui yuanwen
                        case 9:
                            openActivity(OriginCatalogActivity.class);
                            break;
                        case 10:
                            shareApp();
                            break;
                        case 11:
                            openActivity(HelpActivity.class);
                            break;
                        default:
                            break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * True when no load is in progress. loadDatabase clears it, and handler messages 241 and 244
     * set it again.
     */
    private Boolean dbLoaded = true;

    /**
     * Guards against overlapping loads. A second call before message 241 or 244 arrives only shows
     * a toast.
     */
    private void loadDatabase() {
        if (!dbLoaded) {
            showToast("上次读取还未完成");
            return;
        }
        dbLoaded = false;

        String real_name = app.getDbDescription();
        // Descriptions longer than 15 characters are cut to 15 and get "..." added. For example, a
        // 20-character name is shown as 18 characters.
        if (real_name.length() > 15) {
            real_name = real_name.substring(0, 15) + "...";
        }
        nameView.setText(real_name);

        AppLog.debug("dbName:" + app.getDbDescription());
        // The fragment's handler is passed so the sync can report back with the codes handled in
        // PracticeHandler.
        app.startDataSync(getHandler());
        showLoadingDialog();
        saveDatabaseFlag();

        checkDatabaseUpdate();
    }

    /**
     * Nothing is sent when there is no network. The bank id is parsed as an integer, so it must be
     * numeric here. Ids from 10000 to 20000 inclusive skip the update request; all others send
     * request 1031 with the id and version.
     */
    private void checkDatabaseUpdate() {
        if (NetworkUtil.getNetworkType(getContext()) == NetworkUtil.NETWORK_NONE) {
            return;
        }

        HashMap params = new HashMap<>();
        params.put("type", app.getDbId());
        params.put("version", app.getDbVersion());
        AppLog.debug("param angui db type:" + app.getDbId());
        AppLog.debug("param angui db version:" + app.getDbVersion());
        int dbtype = Integer.parseInt(app.getDbId());
        if (dbtype >= 10000 && dbtype <= 20000) {
        } else {
            markProgressPending();
            startTaskWithParams(1031, "tiku/resources/getAnguidb", params);
        }
    }

    /**
     * Returns 0 when access is allowed, -1 when no user is logged in and -2 when the user is not a
     * VIP. Bank id "10" is allowed without any login check.
     */
    private int getUserStatus() {
        if (app.getDbId().equals("10")) {
            return 0;
        }
        if (app.getCurrentUser() == null) {
            return -1;
        }
        if (app.getCurrentUser().getUserAddition() != null && app.getCurrentUser().getUserAddition().getVip() == 1) {
            return 0;
        }
        return -2;
    }

    private void showLoadingDialog() {
        // The dialog is indeterminate and cannot be cancelled by the user; it is dismissed only by
        // handler messages 241 and 244.
        loadingDialog = ProgressDialog.show(getContext(), "提醒", "正在读取数据,请稍后", true, false);
    }

    /**
     * Publishes "database" as true only for bank id "10", the same id that getUserStatus lets
     * through without a login.
     */
    private void saveDatabaseFlag() {
        if (app.getDbId().equals("10")) {
            EventBus.notifyListeners("database", true);
        } else {
            EventBus.notifyListeners("database", false);
        }
    }

    private void initViews() {
        // The host activity must be an AppCompatActivity, because it is cast to one to install
        // this toolbar as the action bar.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_fragment_practice);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("home");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's up arrow acts like the system back button.
                getActivity().onBackPressed();
            }
        });

        normalGrid = (GridView) rootView.findViewById(R.id.gv_fragment_practice_normal);
        specialGrid = (GridView) rootView.findViewById(R.id.gv_fragment_practice_special);
        qqView = (TextView) rootView.findViewById(R.id.tv_fragment_practice_qq);
        nameView = (TextView) rootView.findViewById(R.id.tv_fragment_practice_name);
        // The tool grid is built here because its content is fixed, while the category grid waits
        // for the data load.
        setupSpecialGrid();
    }

    private void setupSpecialGrid() {
        // Both arrays have twelve entries, matched by index. Their order must match the position
        // cases in GridItemClickListener, and the loop's use of icons.length requires texts to be
        // at least as long as icons.
        int[] icons = {
                R.drawable.search,
                R.drawable.search,
                R.drawable.search,
                R.drawable.test,
                R.drawable.simple,
                R.drawable.collect,
                R.drawable.error,
                R.drawable.hidden,
                R.drawable.test,
                R.drawable.recite,
                R.drawable.share,
                R.drawable.order
        };

        String[] texts = {
                "本地快检",
                "融合检索",
                "全站检索",
                "模拟考试",
                "考试记录",
                "收藏题库",
                "错题库",
                "屏蔽题库",
                "在线考试",
                // yuanwen
                "安规原文",
                "软件分享",
                // help
                "使用帮助",
        };

        List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < icons.length; ++i) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icons[i]);
            map.put("text", texts[i]);
            data_list.add(map);
        }

        String[] keys = {"image", "text"};
        SimpleAdapter adapter = new SimpleAdapter(getContext(), data_list, R.layout.item_gv_mian, keys, new int[]{R.id.iv_item_gv_main, R.id.tv_item_gv_main});
        specialGrid.setAdapter(adapter);
    }

    private void bindQqButton() {
        // The QQ key is fetched from the server on each tap, and its reply arrives as request 1033
        // in onTaskComplete.
        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.getNetworkType(getContext()) == NetworkUtil.NETWORK_NONE) {
                    showToast("请连接网络后重试");
                    return;
                }

                startTask(1033, "tiku/resources/getQQKey");
                return;
            }
        });
    }

    /**
     * Maps a category remark to its icon. Any unrecognized remark falls back to the single-choice
     * icon.
     */
    private int getTypeIcon(String remark) {
        int icon = R.drawable.single;

        if (remark.equals("single")) {
            icon = R.drawable.single;
        } else if (remark.equals("multi")) {
            icon = R.drawable.multi;
        } else if (remark.equals("judgement")) {
            icon = R.drawable.judgement;
        } else if (remark.equals("blanks")) {
            icon = R.drawable.blanks;
        } else if (remark.equals("discuss")) {
            icon = R.drawable.discuss;
        } else if (remark.equals("mycase")) {
            icon = R.drawable.mycase;
        }

        return icon;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // app must be set and initViews must run before loadDatabase, which uses both app and
        // nameView. bindQqButton needs qqView, which is also set in initViews.
        rootView = inflater.inflate(R.layout.fragment_practice, container, false);
        app = (AnguiApp) getActivity().getApplication();
        initViews();
        loadDatabase();
        bindQqButton();
        return rootView;
    }

    /**
     * Returns true when the intent was started. If startActivity throws, for example when no
     * installed app handles the URI scheme, a toast is shown and false is returned.
     */
    public boolean openQq(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            showToast("未安装手Q或安装的版本不支持");
            return false;
        }
    }

    private void openActivity(Class<?> to) {
        Intent intent = new Intent();
        intent.setClass(getContext(), to);
        startActivity(intent);
    }

    private void openActivityWithBundle(Class<?> to, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(getContext(), to);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sends request 1034 only when a network is present. The share text arrives later in
     * onTaskComplete.
     */
    private void shareApp() {
        if (NetworkUtil.getNetworkType(getContext()) == NetworkUtil.NETWORK_NONE) {
            showToast("请连接网络后重试");
            return;
        }

        startTask(1034, "tiku/resources/getShareAddr");
    }

    /**
     * A fresh Message is built because a delivered Message cannot be sent again. what, arg1, arg2
     * and obj are carried over; message 246 needs arg1 and arg2 for routing.
     */
    public void forwardMessage(Message msg) {
        Message message = new Message();
        message.what = msg.what;
        message.arg1 = msg.arg1;
        message.arg2 = msg.arg2;
        message.obj = msg.obj;
        getHandler().sendMessage(message);
    }
}

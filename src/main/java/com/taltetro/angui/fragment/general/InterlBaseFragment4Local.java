/*
 * Shows the app's local question banks in a list and lets the user open, delete, search by
 * description, add to or remove from fusion search, share a bank to the server as public or
 * private, and send updates of a bank already shared. Sharing runs as a chain: choose a mode, type
 * a description, fetch the user's score (1069), check the bank file (17767), then upload (1067 or
 * 1068), with selectedDb, shareMode and pendingCount carrying state between the steps. An update
 * starts from the share code dialog and goes through a check (17768) to request 1107. Results come
 * back through onTaskEmpty, onTaskError and onTaskComplete, and local change events from the event
 * bus are fed into onTaskComplete as request 17769. Fusion search work reports success with
 * message 0xf002, which RefreshHandler turns into an id refresh.
 */
package com.taltetro.angui.fragment.general;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

import com.alibaba.fastjson.JSON;
import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.LocalDbAdapter;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.db.QuestionDao;
import com.taltetro.angui.db.TikuDbHelper;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.CommonResult;
import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.angui.model.net.NetDb;
import com.taltetro.angui.model.net.UserScore;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.SearchModel;
import com.taltetro.angui.pub.PubInterlBaseFragment;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.angui.util.AnguidbManager;
import com.taltetro.angui.util.LocalDbManager;
import com.taltetro.angui.util.SearchManager;
import com.taltetro.mystudiolib.httpbase.BaseFragment;
import com.taltetro.mystudiolib.httpbase.BaseFragmentHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.TaskCallback;
import com.taltetro.mystudiolib.httpbase.UserSession;

import app.util.AppLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Rows come from localDbRepo and the fusion state from anguidbRepo; both are taken from
 * getInstance in onCreateView before the list is first loaded.
 */
public class InterlBaseFragment4Local extends PubInterlBaseFragment {

    /**
     * Rows now shown; after a search it holds only the matches, and the positions the adapter
     * reports back index into this list, not into allLocalDbs.
     */
    ArrayList<LocalDb> localDbs;

    RecyclerView recyclerView;
    LocalDbAdapter adapter;
    /**
     * Created in initSearchAndList and handed to every adapter built later, so it must exist
     * before reloadDbList or the search button builds one.
     */
    LocalDbAdapter.LocalDbActionListener itemListener;

    /**
     * Kept across onCreateView calls; once set, the view is reused and only the adapter is
     * refreshed.
     */
    View rootView;
    EventBus.Listener dbChangeListener;

    /**
     * Bank that the current share, update or open step acts on; the share and update handlers set
     * it back to null when their flow ends.
     */
    LocalDb selectedDb;
    //分享模式
    //1:公共分享 2:私密分享
    int shareMode = 0;
    //记录是否有未完成的分享流程
    AtomicInteger pendingCount = new AtomicInteger(0);

    Button searchButton;
    EditText searchEdit;
    /**
     * Full list from the last reload, holding the same objects as localDbs; searches filter this
     * list, so they always start from every active bank.
     */
    ArrayList<LocalDb> allLocalDbs;
    //message handler
    Handler handler;
    //database directory format
    String dbDirFormat = "%s/databases";
    /**
     * Source of active local banks, also used to save share results and to deactivate deleted
     * banks.
     */
    LocalDbManager localDbRepo;
    //融合检索数据库ID
    ArrayList<String> anguidIds;
    /**
     * Active fusion search records; only their ids are passed on to the adapter, through
     * anguidIds.
     */
    ArrayList<Anguidb> anguidbs;
    AnguidbManager anguidbRepo;

    /**
     * The handler given here receives message 0xf3 with the bank to open; it is separate from the
     * RefreshHandler that createHandler supplies.
     */
    public InterlBaseFragment4Local(Handler handler) {
        this.handler = handler;
    }


    /**
     * Shown for a bank that already has a server id. Share flag 1 gets the public wording and any
     * other flag the private one. The update button appears only when textlink is set; change
     * events set it and a successful 1107 update clears it.
     */
    private void showShareCodeDialog(LocalDb db) {

        StringBuffer sb = new StringBuffer();
        if (db.getShareFlag() == 1) {
            sb.append("该题库已被公享\n");
            sb.append("请使用名称或提取码提取\n");
        } else {
            sb.append("该题库已被私享\n");
            sb.append("请使用提取码提取\n");
        }
        sb.append("提取码:\n").append(db.getShareCode());

        // Final copy of the share code, captured by the copy button's listener.
        final String tag = db.getShareCode();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder
                .setTitle("提醒")
                .setMessage(sb.toString())
                .setPositiveButton("复制提取码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ClipboardManager clipboard = (ClipboardManager)
                                getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip label is fixed; only the share code is placed on the clipboard.
                        ClipData clip = ClipData.newPlainText("Label", tag);
                        clipboard.setPrimaryClip(clip);
                        showToast("已复制");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (db.getTextlink() != null) {
            builder.setNeutralButton("更新至服务器", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showUpdateDescDialog();
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Asks for a note about the update; an empty entry only shows a toast and starts nothing, and
     * a missing selectedDb skips the dialog altogether.
     */
    private void showUpdateDescDialog() {
        if (selectedDb == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final EditText editText = new EditText(getContext());
        AlertDialog dialog =
                builder.setTitle("更新描述")
                        .setView(editText)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String desc = editText.getText().toString();
                                if (TextUtils.isEmpty(desc)) {
                                    showToast("请输入题更新内容");
                                    return;
                                }
                                dialog.dismiss();
                                // pendingCount goes up before verification starts; the exits of
                                // verifyDbForUpdate, updateSharedDb and the 1107 and 17768
                                // handlers bring it back down.
                                pendingCount.incrementAndGet();
                                // The note goes into content, which updateSharedDb sends as the
                                // "name" parameter.
                                selectedDb.setContent(desc);
                                verifyDbForUpdate(selectedDb);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })

                        .create();
        dialog.show();
    }

    /**
     * Checks that the bank file can be read before an update is sent; the flow continues in
     * onTaskEmpty under request code 17768.
     */
    private void verifyDbForUpdate(final LocalDb db) {
        // 加入进度对话框，校验完毕取消进度对话框
        if (db == null) {
            pendingCount.decrementAndGet();
            return;
        }

        showProgressWithTitle("提醒", "校验数据");

        // taskRunner runs the check inside this callback under code 17768; onError reports failure
        // with result 1.
        taskRunner.sendGet(17768, new TaskCallback() {
            @Override
            public void onComplete() {
                // Opens the bank by its name with helper version 2 and queries questions with a
                // null argument only to test that the file can be read.
                TikuDbHelper helper = new TikuDbHelper(getActivity().getApplicationContext(), db.getName(), 2);
                QuestionDao dao = new QuestionDao(getActivity().getApplicationContext(), helper);
                ArrayList<GeneralModel> questions = (ArrayList<GeneralModel>) dao.queryQuestions(null);
                // The database is closed before the result is sent, so the file is not left open
                // when the update step reads it.
                dao.getDatabase().close();
                // 取消进度对话框
                hideProgressIfNeeded();
                // A null list counts as a failed check (result 1); any list, even an empty one,
                // passes (result 0). The list itself is not needed, so it is cleared at once.
                if (questions == null) {
                    sendTaskResult(1, getProgress(), null);
                } else {
                    questions.clear();
                    sendTaskResult(0, getProgress(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                sendTaskResult(1, getProgress(), null);
            }
        }, 0);


    }

    /**
     * Reached from onTaskEmpty once check 17767 is done. A missing bank, or one that already has a
     * server id, ends the flow and lowers pendingCount.
     */
    private void uploadDbForShare(LocalDb db) {
        if (db == null) {
            pendingCount.decrementAndGet();
            showToast("错误，请重试");
            return;
        }
        if (db.getNetId() != 0) {
            pendingCount.decrementAndGet();
            showToast("已分享，请重试");
            return;
        }

        final AnguiApp app = (AnguiApp) getActivity().getApplication();

        HashMap params = new HashMap<>();
        // The current user's id and name come from the application; onShareItemClick only starts
        // this flow when a user is logged in.
        params.put("uid", app.getCurrentUser().getId());
        params.put("uname", app.getCurrentUser().getName());
        params.put("discription", db.getDiscription());
        // "name" carries the text the user typed, stored in content by showDescDialogForShare,
        // while "discription" carries the bank's own description.
        params.put("name", db.getContent());

        List<String> filenames = new ArrayList<>();
        // One file is uploaded: the bank's full path under the app's databases folder.
        filenames.add(getDbFilePath(getContext().getApplicationContext(), db.getName()));

        // Mode 1 uploads as public (request 1067) and mode 2 as private (request 1068); both use
        // the returned code in onTaskComplete. Any other mode drops the selection without
        // uploading.
        if (shareMode == 1) {
            startTaskWithParamsList(1067, "file/tiku/addDb4Public", params, filenames);
        } else if (shareMode == 2) {
            startTaskWithParamsList(1068, "file/tiku/addDb4Private", params, filenames);
        } else {
            selectedDb = null;
        }
    }

    /**
     * Sends a changed bank that was already shared. Its checks run in order: bank present, shared
     * (netId not 0), version present and not above 15. Each failed check lowers pendingCount.
     */
    private void updateSharedDb(LocalDb db) {
        if (db == null) {
            pendingCount.decrementAndGet();
            showToast("错误，请重试");
            return;
        }
        if (db.getNetId() == 0) {
            pendingCount.decrementAndGet();
            showToast("未分享，请重试");
            return;
        }

        if (db.getVersion() == null) {
            pendingCount.decrementAndGet();
            selectedDb = null;
            showToast("已超过最大可更新次数");
            return;
        } else {
            try {
                // Example: version "15" compares as 0 and passes, "15.1" compares as 1 and stops
                // the update, and "abc" throws NumberFormatException and goes to the catch.
                float f = Float.parseFloat(db.getVersion());
                // A version above 15 blocks further updates; a null version is treated the same
                // way. A version that is not a number logs the error, shows an error message and
                // stops.
                if (Float.compare(f, 15.0f) > 0) {
                    pendingCount.decrementAndGet();
                    selectedDb = null;
                    showToast("已超过最大可更新次数");
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                pendingCount.decrementAndGet();
                selectedDb = null;
                showToast("错误，请重试");
                return;
            }

        }

        final AnguiApp app = (AnguiApp) getActivity().getApplication();

        HashMap params = new HashMap<>();
        params.put("uid", app.getCurrentUser().getId());
        params.put("uname", app.getCurrentUser().getName());
        params.put("discription", db.getDiscription());
        params.put("name", db.getContent());
        // The server id tells which shared bank the upload replaces.
        params.put("id", db.getNetId());

        // The text link holds the date of the last local edit as Date.toString() writes it (the
        // list shows it the same way); it is sent as "yyyy-MM-dd HH:mm:ss" in the device time zone.
        Date date = new Date(db.getTextlink());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strTime = format.format(date);
        params.put("date", strTime);
        // The current version is sent; on success the data in the 1107 reply becomes the new
        // version.
        params.put("version", db.getVersion());

        List<String> filenames = new ArrayList<>();
        filenames.add(getDbFilePath(getContext().getApplicationContext(), db.getName()));

        // Request 1107 ends in onTaskComplete or onTaskError, both of which clear selectedDb.
        startTaskWithParamsList(1107, "file/tiku/updateDb4Custom", params, filenames);

    }

    /**
     * Same readability check as verifyDbForUpdate but under code 17767, so onTaskEmpty continues
     * with uploadDbForShare instead of updateSharedDb.
     */
    private void verifyDbForShare(final LocalDb db) {
        // 加入进度对话框，校验完毕取消进度对话框
        if (db == null) {
            pendingCount.decrementAndGet();
            return;
        }

        showProgressWithTitle("提醒", "校验数据");

        taskRunner.sendGet(17767, new TaskCallback() {
            @Override
            public void onComplete() {
                // Helper version 2 and a null query argument, as in the update check; the database
                // is closed before the result is reported.
                TikuDbHelper helper = new TikuDbHelper(getActivity().getApplicationContext(), db.getName(), 2);
                QuestionDao dao = new QuestionDao(getActivity().getApplicationContext(), helper);
                ArrayList<GeneralModel> questions = (ArrayList<GeneralModel>) dao.queryQuestions(null);
                dao.getDatabase().close();
                // 取消进度对话框
                hideProgressIfNeeded();
                // Null fails with result 1; any non-null list passes with result 0 and is cleared
                // straight away.
                if (questions == null) {
                    sendTaskResult(1, getProgress(), null);
                } else {
                    questions.clear();
                    sendTaskResult(0, getProgress(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                sendTaskResult(1, getProgress(), null);
            }
        }, 0);
    }


    /**
     * Copies the row into an Anguidb by a JSON round trip, so fields with matching names carry
     * over. The callback saves the record, loads its search models and indexes them; if a later
     * step fails after saving, the record is deactivated again so it does not stay active without
     * an index. Errors go out as data message 4, and success sends 0xf002.
     */
    private void addToFusionSearch(int pos) {
        // pos indexes localDbs, so after a search it refers to a row of the filtered list.
        final Anguidb anguidb = JSON.parseObject(JSON.toJSONString(localDbs.get(pos)), Anguidb.class);
        showProgress();
        startGetRequest(0, new TaskCallback() {
            @Override
            public void onComplete() {
                if (!anguidbRepo.saveDb(anguidb)) {
                    sendDataMessage(4, "错误，请重试");
                } else {
                    SearchManager manager = new SearchManager();
                    ArrayList<SearchModel> searchModels = manager.loadSearchModels(getActivity(), anguidb);
                    // A null or empty model list counts as failure, the same as a failed index.
                    if (searchModels == null || searchModels.size() == 0) {
                        sendDataMessage(4, "错误，请重试");
                        anguidbRepo.deactivateDb(anguidb);
                        return;
                    }
                    if (!manager.indexModels(getContext(), searchModels)) {
                        sendDataMessage(4, "错误，请重试");
                        anguidbRepo.deactivateDb(anguidb);
                    } else {
                        sendMessageWhat(0xf002);
                    }
                }
            }
        }, 0);

    }


    /**
     * Request 1069 fetches the user's score; onTaskComplete then compares it with the cost of the
     * chosen mode, 10 for public and 300 for private.
     */
    private void requestUserScore() {
        HashMap params = new HashMap<>();
        final AnguiApp app = (AnguiApp) getActivity().getApplication();
        params.put("id", app.getCurrentUser().getId());

        startTaskWithParams(1069, "user/score/getScore", params);
    }


    /**
     * A bank whose id equals the application's current bank id is refused. Otherwise the record is
     * deactivated through localDbRepo, and it leaves the lists only when that call succeeds.
     */
    private void deleteDb(int pos) {
        LocalDb db = localDbs.get(pos);
        final AnguiApp app = (AnguiApp) getActivity().getApplication();

        if (app.getDbId().equals(db.getId())) {
            showToast("该题库正在使用，不能删除");
            return;
        }

        if (localDbRepo.deactivateDb(db)) {
            // The item is removed by object from both the shown list and allLocalDbs, so a later
            // search does not list it again.
            localDbs.remove(db);
            allLocalDbs.remove(db);
            adapter.notifyDataSetChanged();
        } else {
            showToast("删除失败，请重试");
        }
    }


    /**
     * @param context 上下文
     * @return 数据库路径
     */
    private String getDbFilePath(Context context, String filename) {
        // Example: a bank named n resolves to the app's dataDir followed by /databases/n.
        String dirpath = getDbDir(context);
        return dirpath + "/" + filename;
    }

    /**
     * @param context 上下文
     * @return 获取数据库根目录
     */
    private String getDbDir(Context context) {
        // The app's databases folder, where the bank helpers open their files.
        return String.format(dbDirFormat, context.getApplicationInfo().dataDir);
    }


    /**
     * Rebuilds everything from the repositories: active local banks into localDbs, a copy of that
     * list into allLocalDbs, and the ids of active fusion banks into anguidIds. A new adapter is
     * always built, so any search filter is dropped. recyclerView and itemListener must be set
     * first.
     */
    private void reloadDbList() {
        //重新检索数据库列表
        if (localDbs != null) {
            localDbs.clear();
            allLocalDbs.clear();
            allLocalDbs = null;
            localDbs = null;
        }
        localDbs = (ArrayList<LocalDb>) localDbRepo.queryActiveDbs();
        // allLocalDbs holds the same objects as localDbs, so edits to a row show in both and
        // removal by object works in deleteDb.
        allLocalDbs = new ArrayList<>();
        for (LocalDb db : localDbs) {
            allLocalDbs.add(db);
        }
        anguidbs = (ArrayList<Anguidb>) anguidbRepo.queryActiveDbs();
        // A new id list is made here; refreshAnguidbIds instead clears and refills the list the
        // adapter already holds.
        anguidIds = new ArrayList<>();
        for (Anguidb db : anguidbs) {
            anguidIds.add(db.getId());
        }
        if (adapter != null) adapter = null;
        adapter = new LocalDbAdapter(getContext(), localDbs, anguidIds, itemListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * @param pos 确认删除数据库
     */
    private void confirmDelete(final int pos) {
        // pos is used only after the user confirms, so it indexes whatever localDbs holds at that
        // moment.
        if (localDbs == null) {
            AppLog.debug("dblist is none");
            return;
        }
        AppLog.debug("position:" + pos);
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
                        deleteDb(pos);
                    }
                })
                .create()
                .show();
    }

    /**
     * @param db 发送选择的数据库
     */
    private void sendDbToHandler(LocalDb db) {
        // The file is looked up by bank name; if it is missing, the flow stops with a message
        // asking the user to delete the bank and import it again.
        String filePath = getDbFilePath(getContext().getApplicationContext(), db.getName());
        if (!new File(filePath).exists()) {
            AppLog.debug(String.format("panduan database %s exist", db.getName()));
            showToast("数据文件有误，请删除后重新导入");
        } else {
            // Fields are copied one by one into an Anguidb. A server id, when set, goes into
            // content as text, the same form the share result writes into the current bank's
            // content.
            Anguidb anguidb = new Anguidb();
            anguidb.setId(db.getId());
            anguidb.setDiscription(db.getDiscription());
            anguidb.setName(db.getName());
            anguidb.setVersion(db.getVersion());
            anguidb.setTextlink(db.getTextlink());
            anguidb.setRes(db.getRes());
            if (db.getNetId() != 0) {
                anguidb.setContent(String.valueOf(db.getNetId()));
            }
            Message msg = new Message();
            // Message 0xf3 goes to the handler passed to the constructor, not to RefreshHandler.
            msg.what = 0xf3;
            msg.obj = anguidb;
            handler.sendMessage(msg);
        }
    }


    /**
     * Confirms before removing the row at pos from fusion search; an exception while building the
     * dialog is printed and ignored.
     */
    private void confirmRemoveFromFusion(final int pos) {
        if (localDbs == null) {
            AppLog.debug("dblist is none");
            return;
        }
        try {
            AppLog.debug("position:" + pos);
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
                            removeFromFusionSearch(pos);
                        }
                    })
                    .create()
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Confirms before adding the row at pos to fusion search; an exception while building the
     * dialog is printed and ignored.
     */
    private void confirmAddToFusion(final int pos) {
        if (localDbs == null) {
            AppLog.debug("dblist is none");
            return;
        }
        try {
            AppLog.debug("position:" + pos);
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
                            addToFusionSearch(pos);
                        }
                    })
                    .create()
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * code is a row position. A user who is not logged in is sent to login and nothing else
     * happens. A bank that is already shared only shows its code dialog. A new share is refused
     * while pendingCount is not 0, that is, while an earlier share or update has not reached an
     * exit that lowers it.
     */
    private void onShareItemClick(int code) {

        if (!UserSession.isLoggedIn()) {
            startActivityByClass(LoginActivity.class);
        } else {
            if (localDbs == null) {
                AppLog.debug("dblist is none");
                return;
            }
            selectedDb = localDbs.get(code);
            if (selectedDb.getNetId() != 0) {
                showShareCodeDialog(selectedDb);
            } else {
                //未分享下的情况
                if (pendingCount.get() != 0) {
                    showToast("上一个分享流程尚未走完，请重试");
                    return;
                }
                showShareModeDialog();
            }
        }
    }

    /**
     * Sets selectedDb and sends the bank out to be opened; exceptions, such as those from a stale
     * position, are printed and ignored.
     */
    private void openDb(final int pos) {
        if (localDbs == null) {
            AppLog.debug("dblist is none");
            return;
        }
        try {
            AppLog.debug("position:" + pos);
            selectedDb = localDbs.get(pos);
            sendDbToHandler(selectedDb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Events that do not hold a LocalDb fail the cast and are dropped. Accepted ones are wrapped
     * with code 0 into a JSON CommonResult and fed back as request 17769, so they take the same
     * path as server results. The first list load runs at the end, after the listener is in place.
     */
    private void registerDbChangeListener() {
        // The listener is kept in a field so that onDestroy can remove the same instance;
        // otherwise the event bus would keep calling a finished fragment.
        EventBus.addListener("db_local_change_msg", dbChangeListener = new EventBus.Listener() {
            @Override
            public void call(Object msg) {
                LocalDb db = null;
                try {
                    db = (LocalDb) msg;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                CommonResult result = new CommonResult(0, "success", db);
                sendTaskResult(0, 17769, JSON.toJSONString(result));
            }
        });

        reloadDbList();
    }

    /**
     * Action codes from the adapter are 0 share, 1 open, 2 delete, 4 add to fusion and 5 remove
     * from fusion; any other code does nothing.
     */
    private void initSearchAndList() {

        itemListener = new LocalDbAdapter.LocalDbActionListener() {
            @Override
            public void onActionClick(int pos, int action) {
                switch (action) {
                    case 0:     //share
                        onShareItemClick(pos);
                        break;
                    case 1:     //open
                        openDb(pos);
                        break;
                    case 2:     //delete
                        confirmDelete(pos);
                        break;
                    case 4: //add to fusion search
                        confirmAddToFusion(pos);
                        break;
                    case 5: //remove from fusion search
                        confirmRemoveFromFusion(pos);
                        break;
                }
            }
        };

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed. Matching is a case-sensitive substring test on the
                // description, so "math" matches "math 1" but not "Math 1".
                String keyword = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    showToast("必须输入关键字");
                    return;
                }
                // Before the first reload there is nothing to search.
                if (allLocalDbs == null) return;
                if (localDbs != null) {
                    // Clearing localDbs empties only that list; allLocalDbs is a separate list
                    // with the same objects, so the full set survives.
                    localDbs.clear();
                    localDbs = null;
                }
                localDbs = new ArrayList<>();
                for (LocalDb db : allLocalDbs) {
                    if (db.getDiscription().contains(keyword)) {
                        localDbs.add(db);
                    }
                }

                if (adapter != null) adapter = null;
                // A new adapter over the filtered list means later positions refer to the matches
                // only.
                adapter = new LocalDbAdapter(getContext(), localDbs, anguidIds, itemListener);
                recyclerView.setAdapter(adapter);

            }
        });
    }


    /**
     * Deletes the index entries first, then deactivates the record; the two error texts tell which
     * step failed. Success sends 0xf002, as adding does.
     */
    private void removeFromFusionSearch(int pos) {
        final Anguidb anguidb = JSON.parseObject(JSON.toJSONString(localDbs.get(pos)), Anguidb.class);
        showProgress();
        startGetRequest(0, new TaskCallback() {
            @Override
            public void onComplete() {
                SearchManager manager = new SearchManager();
                if (!manager.deleteByDbId(getContext(), anguidb)) {
                    sendDataMessage(4, "错误1，请重试");
                    return;
                }
                if (!anguidbRepo.deactivateDb(anguidb)) {
                    sendDataMessage(4, "错误2，请重试");
                    return;
                }
                sendMessageWhat(0xf002);
            }
        }, 0);


    }

    /**
     * The costs listed here match the checks made in onTaskComplete for 1069. Cancel leaves
     * shareMode and pendingCount as they are.
     */
    private void showShareModeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        AlertDialog dialog =
                builder
                        .setTitle("提醒")
                        .setMessage("公享：所有人均能下载,10积分每次\n" +
                                "私享：仅能通过提取码提取,300积分每次\n" +
                                "积分可以通过发帖或评论获得\n" +
                                "评论一次可获得10积分\n" +
                                "发帖一次可获得30~300积分")
                        .setPositiveButton("公享", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The share mode must be set before the description dialog,
                                // because the score check in onTaskComplete and the upload path
                                // both read it.
                                shareMode = 0x01;
                                showDescDialogForShare();
                            }
                        })
                        .setNeutralButton("私享", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                shareMode = 0x02;
                                showDescDialogForShare();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })

                        .create();
        dialog.show();

    }


    /**
     * Collects the description for a new share; a missing selectedDb skips the dialog, and an
     * empty entry only shows a toast.
     */
    private void showDescDialogForShare() {

        if (selectedDb == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final EditText editText = new EditText(getContext());
        AlertDialog dialog =
                builder.setTitle("题库描述")
                        .setView(editText)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String desc = editText.getText().toString();
                                if (TextUtils.isEmpty(desc)) {
                                    showToast("请输入题库详细描述");
                                    return;
                                }
                                dialog.dismiss();
                                // pendingCount goes up here, marking a share flow in progress;
                                // onShareItemClick refuses new shares until it is back to 0.
                                pendingCount.incrementAndGet();
                                // The typed text replaces content on the in-memory bank;
                                // uploadDbForShare sends it as "name".
                                selectedDb.setContent(desc);
                                requestUserScore();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })

                        .create();
        dialog.show();
    }

    /**
     * RefreshHandler holds a reference to this fragment and reacts to 0xf002.
     */
    @Override
    protected BaseFragmentHandler createHandler() {
        return new RefreshHandler(this);
    }


    /**
     * Continues the share and update flows after the file check: 17767 leads to the upload and
     * 17768 to the update, both using selectedDb as it stands at that moment.
     */
    @Override
    public void onTaskEmpty(int requestCode) {
        super.onTaskEmpty(requestCode);
        switch (requestCode) {
            case 17767: //public db
                uploadDbForShare(selectedDb);
                break;
            case 17768: //update db
                updateSharedDb(selectedDb);
                break;
            default:
                break;
        }
    }

    /**
     * Failed checks and failed share requests reset shareMode, clear selectedDb and lower
     * pendingCount; a failed 1107 keeps shareMode, which the update path does not read.
     */
    @Override
    public void onTaskError(int requestCode) {
        super.onTaskError(requestCode);
        switch (requestCode) {
            case 17768:
            case 17767:
                showToast("数据库校验失败");
                shareMode = 0;
                selectedDb = null;
                pendingCount.decrementAndGet();
                break;
            case 1067:
            case 1068:
            case 1069:
                shareMode = 0;
                selectedDb = null;
                pendingCount.decrementAndGet();
                showToast("错误，请重试");
                break;
            case 1107:
                selectedDb = null;
                pendingCount.decrementAndGet();
                showToast("上传失败，请重试");
                break;
        }
    }

    /**
     * Handles share uploads (1067 and 1068), the score request (1069), local change events (17769)
     * and update results (1107). Every case first reads the response code as an integer, and any
     * non-zero code ends its flow.
     */
    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        switch (requestCode) {
            case 1067:  //public
            case 1068:  //private
                if (Integer.parseInt(response.getCode()) != 0) {
                    selectedDb = null;
                    pendingCount.decrementAndGet();
                    showToast("上传失败，请重试");
                    break;
                }
                try {
                    // The server id, share flag and share code are written to the bank and saved,
                    // so the next share click on this row shows the code dialog instead of
                    // starting a new share.
                    NetDb netDb = response.getObject(NetDb.class);
                    if (selectedDb != null) {

                        selectedDb.setNetId(netDb.getId());
                        selectedDb.setShareFlag(netDb.getShareFlag());
                        selectedDb.setShareCode(netDb.getShareCode());
                        localDbRepo.updateDb(selectedDb);
                        final AnguiApp app = (AnguiApp) getActivity().getApplication();
                        // If the shared bank is the one in use, the saved profile's current bank
                        // gets the server id as its content, in the form sendDbToHandler uses.
                        if (app.getDbId().equals(selectedDb.getId())) {
                            app.getSettings().getProfile().getCurrentDb().setContent(netDb.getId() + "");
                            app.getSettings().saveProfile();
                        }
                        showToast("上传成功," + "分享码请再次点击分享查看");
                        selectedDb = null;
                        pendingCount.decrementAndGet();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    selectedDb = null;
                    pendingCount.decrementAndGet();
                    showToast("上传失败，请重试");
                }
                break;
            case 1069://    获取用户积分

                // A failed score request is reported as not enough points and ends the flow.
                if (Integer.parseInt(response.getCode()) != 0) { //个人积分获取失败
                    showToast("积分不足");
                    shareMode = 0;
                    selectedDb = null;
                    pendingCount.decrementAndGet();
                    break;
                }
                try {
                    UserScore userScore = response.getObject(UserScore.class);

                    AppLog.debug("shareFlag:" + shareMode);
                    AppLog.debug("userScore:" + userScore);
                    // Example: a score of 250 passes public (250 ≥ 10) but fails private (250 <
                    // 300).
                    if (shareMode == 0x01 && userScore.getScore() < 10) {
                        showToast("积分不足");
                        shareMode = 0;
                        selectedDb = null;
                        pendingCount.decrementAndGet();
                        break;
                    }
                    if (shareMode == 0x02 && userScore.getScore() < 300) {
                        showToast("积分不足");
                        shareMode = 0;
                        selectedDb = null;
                        pendingCount.decrementAndGet();
                        break;
                    }
                    // With enough points the flow moves on to the file check, and pendingCount
                    // stays raised.
                    verifyDbForShare(selectedDb);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToast("积分不足");
                    shareMode = 0;
                    selectedDb = null;
                    pendingCount.decrementAndGet();
                    break;
                }
                break;
            case 17769:
                // Code 17769 comes from a local change event sent through sendTaskResult, not
                // from a server request. The response code is the 0 that registerDbChangeListener
                // puts in the wrapped result.
                if (Integer.parseInt(response.getCode()) != 0) {
                    selectedDb = null;
                    pendingCount.decrementAndGet();
                    showToast("上传失败，请重试");
                    break;
                }
                try {
                    // A row with the same id only gets its textlink copied, and only when the
                    // event carries one. An id not in localDbs, such as one hidden by a search,
                    // triggers a full reload, which also drops the filter.
                    LocalDb db = response.getObject(LocalDb.class);
                    boolean isFind = false;
                    for (LocalDb local : localDbs) {
                        if (db.getId().equals(local.getId())) {
                            isFind = true;
                            if (db.getTextlink() != null) {
                                local.setTextlink(db.getTextlink());
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                    //如果没找到对应的db
                    if (!isFind) {
                        onDataReceived(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1107:  //更新结果
                if (Integer.parseInt(response.getCode()) != 0) {
                    selectedDb = null;
                    pendingCount.decrementAndGet();
                    showToast("上传失败，请重试");
                    break;
                }
                if (selectedDb == null) {
                    break;
                }
                // The reply's data is the new version. The edit time moves from textlink to date
                // and textlink becomes null, so the code dialog stops offering an update until
                // another change event sets it.
                String version = response.getData();
                selectedDb.setDate(selectedDb.getTextlink());
                selectedDb.setTextlink(null);
                selectedDb.setVersion(version);
                localDbRepo.updateDb(selectedDb);
                pendingCount.decrementAndGet();

                final AnguiApp app = (AnguiApp) getContext().getApplicationContext();
                AnguidbManager anguiDbManager = AnguidbManager.getInstance();

                // A fusion search record for the same shared bank, found by server id, gets the
                // new version too.
                Anguidb anguidb = anguiDbManager.findByNetId(selectedDb.getNetId());
                if(anguidb!=null){
                    anguidb.setVersion(version);
                    anguiDbManager.updateAnguidb(anguidb);
                }


                try {
                    // The current bank's id is compared with both the local id and the server id,
                    // and a match on either updates the saved profile's version. Ids that are not
                    // numbers throw, and the profile is left as it is.
                    int selectedId = Integer.parseInt(app.getSettings().getProfile().getCurrentDb().getId());
                    int localId = Integer.parseInt(selectedDb.getId());
                    int netId = selectedDb.getNetId();
                    if(selectedId==localId||selectedId==netId){
                        app.getSettings().getProfile().getCurrentDb().setVersion(version);
                        app.getSettings().saveProfile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                showToast("更新成功");
                selectedDb = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A second call returns the kept view and only refreshes the adapter. On the first call the
     * order matters: views, repositories and the layout manager come before initSearchAndList, and
     * registerDbChangeListener runs last because it loads the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            adapter.notifyDataSetChanged();
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_interlbase, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_fragment_interlbase);
        searchButton = (Button) rootView.findViewById(R.id.bt_fragment_interlbase_search);
        searchEdit = (EditText) rootView.findViewById(R.id.et_fragment_interlbase_search);

        AnguiApp app = (AnguiApp) getContext().getApplicationContext();

        localDbRepo = LocalDbManager.getInstance();
        anguidbRepo = AnguidbManager.getInstance();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        initSearchAndList();

        registerDbChangeListener();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The listener is removed only if registration took place.
        super.onDestroy();
        if (dbChangeListener != null)
            EventBus.removeListener("db_local_change_msg", dbChangeListener);
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        // The framework passes true when the fragment becomes hidden, so the adapter is refreshed
        // when it is shown again.
        super.onHiddenChanged(isVisibleToUser);
        if (!isVisibleToUser) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setupViews() {
        // Refreshes rows in place; it does nothing before the first list load.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataReceived(HashMap<String, String> params) {
        // Every call reloads the whole list and ignores params; the 17769 handler calls it with
        // null.
        reloadDbList();
    }


    //融合检索数据库发生改变后，更新列表
    public void refreshAnguidbIds() {
        // Refills the same anguidIds list the adapter was built with, so notifyDataSetChanged
        // picks up the new fusion state without a new adapter; reloadDbList must have run first.
        anguidbs = (ArrayList<Anguidb>) anguidbRepo.queryActiveDbs();
        anguidIds.clear();
        for (Anguidb db : anguidbs) {
            anguidIds.add(db.getId());
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Only message 0xf002 gets extra handling here, after the base class has seen it; it is sent
     * when a fusion add or remove succeeds. If fragmentRef no longer yields a fragment, nothing is
     * done.
     */
    static class RefreshHandler extends BaseFragmentHandler {

        public RefreshHandler(BaseFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0xf002) {
                if (fragmentRef.get() != null) {
                    ((InterlBaseFragment4Local) fragmentRef.get()).hideProgressIfNeeded();
                    ((InterlBaseFragment4Local) fragmentRef.get()).refreshAnguidbIds();
                }
            }
        }
    }

}

/*
 * The app's main screen. It hosts five tab fragments in one container and switches between them by
 * hiding the old fragment and showing the new one. It indexes currentTab and tabFragments by the
 * same positions that TabController reports. On creation it starts the login service, builds the
 * tabs, asks the server for the latest app version and raises EventBus events for pending notify
 * flags. On first launch it also shows the protocol dialog, which carries this activity's handler.
 * UiMessageHandler turns handler messages into a database switch or a permission decision. Request
 * code 1024 is shared by the runtime permission request and the all-files settings screen.
 */
package com.taltetro.angui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppLog;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.common.ImConnection;
import com.taltetro.angui.dialog.ProtocolDlg;
import com.taltetro.angui.fragment.general.DataBaseFragment;
import com.taltetro.angui.fragment.general.LearnFragment;
import com.taltetro.angui.fragment.general.MaterialFragment;
import com.taltetro.angui.fragment.general.MineFragment;
import com.taltetro.angui.fragment.general.PracticeFragment;
import com.taltetro.angui.fragment.general.PracticeFragment4Export;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.SoftVersion;
import com.taltetro.angui.widgets.ItemInfo;
import com.taltetro.angui.widgets.TabController;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on BaseUi: HTTP calls go out through startTask and come back in onTaskComplete, and handler
 * messages go to the handler that createHandler builds.
 */
public class MainTabActivity extends BaseUi {
    private TabLayout tabLayout;
    private TabController tabNavigator;
    private List<ItemInfo> tabItems;
    /**
     * Set in initTabs to either PracticeFragment4Export or PracticeFragment, depending on whether
     * the installed package is flagged debuggable.
     */
    PracticeFragment practiceFragment;
    DataBaseFragment dataBaseFragment;
    LearnFragment learnFragment;
    MineFragment mineFragment;
    MaterialFragment materialFragment;
    /**
     * Holds the fragments in tab order: practice, database, learn, material, mine. This matches
     * the order of tabItems, so index i here is tab i in the listener and in switchFragment.
     */
    private Fragment[] tabFragments;
    /**
     * Index of the fragment now shown. switchFragment uses it as the one to hide, so it must
     * always match what is really visible.
     */
    private int currentTab;
    private Boolean permissionPrompted;
    private AnguiApp app;
    private SoftVersion softVersion;
    private FragmentManager fragmentManager;

    /**
     * Receives this activity's handler messages. It is created through createHandler and handed to
     * ProtocolDlg in onCreate.
     */
    public class UiMessageHandler extends BaseUiHandler {

        public UiMessageHandler(BaseUi baseUi) {
            super(baseUi);
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);

            switch (message.what) {
                // Message 243 carries an Anguidb in obj. The app switches to that database, then
                // moves the TabLayout back to the first tab and passes the original message on to
                // the practice fragment.
                case 243:
                    Anguidb db = (Anguidb) message.obj;
                    app.switchDatabase(db);
                    tabLayout.selectTab(tabLayout.getTabAt(0));
                    Message msg = new Message();
                    msg.what = message.what;
                    msg.obj = message.obj;
                    practiceFragment.forwardMessage(message);
                    break;

                // 36866 saves the permission flag as granted and then asks for the storage and
                // phone-state permissions; 36865 saves it as not granted and leaves the screen
                // through onBackPressed.
                case 36866:
                    setPermissionState(true);
                    requestStoragePermissions();

                    break;

                case 36865:
                    setPermissionState(false);
                    onBackPressed();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Only permissions that are not yet held go into the runtime request, so an empty list sends
     * no request at all. The request code 1024 is the one that onRequestPermissionsResult and
     * onActivityResult check.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android 11+
            List<String> permissionList = new ArrayList<>();
            //申请读取手机状态权限
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissionList.size() != 0) {
                String[] permissions = new String[permissionList.size()];
                permissionList.toArray(permissions);
                requestPermissions(permissions, 1024);
            }

            //判断是否拥有全部文件访问权限
            if (!Environment.isExternalStorageManager()) {
                try {
                    String packageName = getPackageName();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + packageName));
                    // If no activity can handle the settings intent, nothing is started and no
                    // result or dialog follows.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        AppLog.debug("-----------have permission handler-----------");
                        startActivityForResult(intent, 1024);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            //Android 10-
            List<String> permissionList = new ArrayList<>();
            //申请手机状态及 WRITE_EXTERNAL_STORAGE 权限
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionList.size() != 0) {
                String[] permissions = new String[permissionList.size()];
                permissionList.toArray(permissions);
                requestPermissions(permissions, 1024);
            }
        }
    }

    @Override
    public BaseUiHandler createHandler() {
        return new UiMessageHandler(this);
    }

    /**
     * Waits about one second on a new thread and then raises one EventBus event for each notify
     * flag that is set. The events are raised from that background thread, not the main thread. If
     * the sleep is interrupted, the stack trace is printed and the flags are read anyway.
     */
    private void checkNotifyStatus() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Reads the profile's notify flags from the background thread.
                boolean isHaveChecks = app.getSettings().getProfile().getNotify().ismNewCheck();
                boolean isHaveFeedback = app.getSettings().getProfile().getNotify().ismNewComment();
                boolean isHaveVerify = app.getSettings().getProfile().getNotify().ismNewVerify();
                boolean isHaveConversation = app.getSettings().getProfile().getNotify().ismNewConversation();
                // A false flag raises no event, so a listener only ever sees TRUE from this
                // method.
                if (isHaveChecks) {
                    EventBus.notifyListeners("check_msg", Boolean.TRUE);
                }
                if (isHaveFeedback) {
                    EventBus.notifyListeners("comment_msg", Boolean.TRUE);
                }
                if (isHaveVerify) {
                    EventBus.notifyListeners("verify_msg", Boolean.TRUE);
                }
                if (isHaveConversation) {
                    EventBus.notifyListeners("conversation", Boolean.TRUE);
                }
            }
        });
        thread.start();
    }

    private void loadSoftVersion() {
        showProgress();

        // The request id 1036 must match the case in onTaskComplete.
        startTask(1036, "tiku/resources/getSoftVersion");
    }

    /**
     * Sets up the tab bar, the five fragments and the first visible fragment. The app field must
     * be assigned first, because loadSoftVersion's result and the notify thread both read app.
     */
    private void initTabs() {
        tabItems = new ArrayList<>();
        tabItems.add(new ItemInfo(R.drawable.icon_main_tab_micro_normal, R.drawable.icon_main_tab_micro_selected, "练习"));
        tabItems.add(new ItemInfo(R.drawable.icon_main_tab_news_normal, R.drawable.icon_main_tab_news_selected, "题库", "database", 1));
        tabItems.add(new ItemInfo(R.drawable.icon_book, R.drawable.icon_book_selected, "学社"));
        tabItems.add(new ItemInfo(R.drawable.icon_sector, R.drawable.icon_sector_selected, "资料"));
        tabItems.add(new ItemInfo(R.drawable.icon_main_tab_person_normal, R.drawable.icon_main_tab_person_selected, "我的", "notify", 4));

        tabNavigator = new TabController(tabItems, tabLayout, this);
        if (isDebugBuild()) {
            practiceFragment = new PracticeFragment4Export();
        } else {
            practiceFragment = new PracticeFragment();
        }

        dataBaseFragment = new DataBaseFragment();
        learnFragment = new LearnFragment();
        mineFragment = new MineFragment();

        materialFragment = new MaterialFragment();

        // These positions must stay in line with tabItems above, because the listener passes the
        // tab index straight into this array.
        tabFragments = new Fragment[]{
                practiceFragment,
                dataBaseFragment,
                learnFragment,
                materialFragment,
                mineFragment,
        };

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only the practice fragment is put into the container here. The other tabs are added the
        // first time switchFragment reaches them.
        fragmentTransaction.replace(R.id.nav_host_frame_layout, practiceFragment);
        fragmentTransaction.show(practiceFragment);
        fragmentTransaction.commit();

        currentTab = 0;

        //检查APP是否有更新
        loadSoftVersion();

        checkNotifyStatus();
    }

    private void setTabSelectListener() {
        // Every case does the same work for its own index: a tap on the tab that is already shown
        // does nothing, and any other tap hides the current fragment and shows the chosen one. An
        // index outside 0 to 4 falls to default and is ignored.
        tabNavigator.setListener(new TabController.TabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                switch (index) {
                    case 0:
                        //练习
                        if (currentTab != 0) {
                            switchFragment(currentTab, 0);
                            currentTab = 0;
                        }
                        break;

                    case 1:
                        //题库
                        if (currentTab != 1) {
                            switchFragment(currentTab, 1);
                            currentTab = 1;
                        }
                        break;

                    case 2:
                        //学社
                        if (currentTab != 2) {
                            switchFragment(currentTab, 2);
                            currentTab = 2;
                        }
                        break;

                    case 3:
                        //资料
                        if (currentTab != 3) {
                            switchFragment(currentTab, 3);
                            currentTab = 3;
                        }
                        break;

                    case 4:
                        //我的
                        if (currentTab != 4) {
                            switchFragment(currentTab, 4);
                            currentTab = 4;
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit in the installed package's ApplicationInfo flags. If the
     * package lookup throws NameNotFoundException, it returns false.
     */
    private boolean isDebugBuild() {
        PackageManager pm = this.getPackageManager();
        boolean debuggable = false;
        try {
            if ((pm.getApplicationInfo(this.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debuggable = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        AppLog.debug("is debug:" + debuggable);

        return debuggable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1024) {
            // The all-files settings screen does not always return RESULT_OK even after access is
            // granted. Any other result code shows the manual-grant dialog unless access is held.
            if (resultCode != Activity.RESULT_OK
                    && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager())) {
                showPermissionSettingsDialog();
            }
        }
    }


    /**
     * Explains that phone state and external storage are needed. The positive button opens this
     * app's system details page in a new task, kept out of recents and history, and then sets
     * permissionPrompted to false. The negative button only closes the dialog.
     */
    private void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("安规需要 “手机状态” 和 “外部存储器” 来保存做题记录及程序升级，请到 “应用信息 -> 权限” 中授予！");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                permissionPrompted = false;
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Saves the choice in the app settings. onCreate reads it back through the profile's
     * isPermissionGranted to decide whether to show the protocol dialog.
     */
    private void setPermissionState(boolean state) {
        app.getSettings().setPermissionGranted(state);
    }

    /**
     * The order matters: app must be assigned before initTabs, and the listener can only be set
     * after initTabs has created tabNavigator.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        tabLayout = findViewById(R.id.nav_view);

        app = ((AnguiApp) getApplication());
        app.startLoginService();
        initTabs();

        setTabSelectListener();

        // First launch: the protocols are agreed to before the storage permissions are asked for.
        if (!app.getSettings().getProfile().isPermissionGranted()) {
            // The dialog gets this activity's handler, and UiMessageHandler saves the permission
            // flag when it receives 36866 or 36865.
            new ProtocolDlg(this, getHandler()).show();
        }
    }

    /**
     * Releases the tab controller and closes the ImConnection link and its timer when the activity
     * goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tabNavigator.release();
        ImConnection.disconnect();
        ImConnection.cancelTimer();
    }

    /**
     * Hides the fragment at from and shows the one at to, adding it to the container first if it
     * is not attached yet. Fragments that have been added stay attached while hidden, so they keep
     * their state between tab switches. commitAllowingStateLoss does not throw if the commit comes
     * after the state has been saved.
     */
    private void switchFragment(int from, int to) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(tabFragments[from]);
        if (!tabFragments[to].isAdded()) {
            transaction.add(R.id.nav_host_frame_layout, tabFragments[to]);
        }
        transaction.show(tabFragments[to]);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] per, @NonNull int[] result) {
        super.onRequestPermissionsResult(requestCode, per, result);

        if (requestCode == 1024) {
            for (int i = 0; i < result.length; i++) {
                if (result[i] != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
        }
    }

    /**
     * Nothing happens unless the response code is "0". In the switch, a positive compareVersions
     * result means the server has a newer build, zero means the versions are equal, and a negative
     * result means the installed build is newer. Only the first case shows the update dialog; the
     * other two clear the stored update notice.
     */
    @Override
    public void onTaskComplete(int requestId, HttpResponse response) {
        super.onTaskComplete(requestId, response);
        switch (requestId) {
            case 1036:
                if (response.getCode().equals("0")) {
                    try {
                        softVersion = response.getObject(SoftVersion.class);
                        String current = getVersionName();
                        String onlineVersion = softVersion.getVersion();
                        // The names are compared component by component as numbers. A null name
                        // from getVersionName makes this call throw, and the catch below then
                        // skips every version update, including the event.
                        int ret = compareVersions(onlineVersion, current);
                        if (ret > 0) {
                            //大于当前版本
                            app.getSettings().setCanUse(true);
                            app.getSettings().setNotifySoft(true, softVersion);

                            EventBus.notifyListeners("soft_version", true);

                            // The dialog cannot be cancelled, so it can only be closed with its
                            // button, which opens softVersion's address with ACTION_VIEW. If
                            // getUpThings is empty, a default message is shown instead.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("提醒").setMessage(TextUtils.isEmpty(softVersion.getUpThings()) ? "软件有新版本了" : softVersion.getUpThings()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(softVersion.getAddr()));
                                    startActivity(intent);
                                }
                            }).setCancelable(false);
                            builder.show();
                        } else {
                            // An installed version newer than the server's sets canUse to false;
                            // an equal version sets it to true.
                            if (ret == 0) {
                                //等于，最新版
                                app.getSettings().setCanUse(true);
                            } else {
                                //小于当前版本
                                app.getSettings().setCanUse(false);
                            }
                            app.getSettings().setNotifySoft(false, null);
                            EventBus.notifyListeners("soft_version", false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Splits both names on dots and compares each part in turn, using "0" for a missing part.
     * Parts are compared as integers, and if either part is not a number, as strings. For example,
     * "1.10" against "1.9" gives 10 against 9, which is positive, and "2.0" against "2" is 0. For
     * "1.0-beta" against "1.0", the part "0-beta" is not a number, so the string comparison
     * against "0" returns a positive value.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Integer.compare(Integer.parseInt(sa.trim()), Integer.parseInt(sb.trim()));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Returns the installed package's versionName, or null when the name is empty or when the
     * package lookup throws.
     */
    public String getVersionName() {
        String versionName = null;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            int versionCode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

}

/*
 * Application entry point that, in onCreate, sets storage paths and server base addresses, opens
 * the shared SQLite helper and saved profile, and initialises the database and message managers.
 * It then starts a background thread that loads the administrator conversation. Question lists,
 * settings and current-database metadata are afterwards served from the QuestionStore and
 * ProfileManager it holds. The conversation and its BookmsgDao are shared between that loader
 * thread and the callers of saveMessage and loadMoreMessages, and all of them lock on this
 * application object. saveMessage waits until the loader has created the store, and database
 * switches write the chosen metadata back into the saved profile.
 */
package com.taltetro.angui;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import app.db.DatabaseLibraryLoader;
import app.database.DatabaseManager;
import app.util.AppLog;

import com.taltetro.angui.common.ImConnection;
import com.taltetro.angui.common.ProfileManager;
import com.taltetro.angui.common.QuestionLoader;
import com.taltetro.angui.common.QuestionStore;
import com.taltetro.angui.common.UserCollectManager;
import com.taltetro.angui.config.ServerUrls;
import com.taltetro.angui.config.WeChatConfig;
import com.taltetro.angui.dao.BookmsgDao;
import com.taltetro.angui.localdal.general.MySqlHelper;
import com.taltetro.angui.message.BookMessageManager;
import com.taltetro.angui.message.CheckMessageManager;
import com.taltetro.angui.message.CommentMessageManager;
import com.taltetro.angui.message.ExamMessageManager;
import com.taltetro.angui.message.VerifyMessageManager;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.Bookmsg;
import com.taltetro.angui.model.net.Conversation;
import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.model.net.User;
import com.taltetro.angui.model.tiku.Category;
import com.taltetro.angui.model.tiku.Chapter;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.services.GetMsgService;
import com.taltetro.angui.services.GetNoteService;
import com.taltetro.angui.services.LoginService;
import com.taltetro.angui.util.AnguidbManager;
import com.taltetro.angui.util.AppDbManager;
import com.taltetro.angui.util.LocalDbManager;
import com.taltetro.mystudiolib.algorithm.SortedListMap;
import com.taltetro.mystudiolib.httpbase.BaseApp;
import com.taltetro.mystudiolib.httpbase.BaseService;
import com.taltetro.mystudiolib.httpbase.PackageNames;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 类说明：以应用为单位，初始化配置，获取配置对象
 */
public class AnguiApp extends BaseApp implements Application.ActivityLifecycleCallbacks {


    /**
     * Name and version handed to the single MySqlHelper that every database manager and DAO here
     * shares.
     */
    private static final String DB_NAME = "AnguiDb_4.0";
    private static final int DB_VERSION = 11;


    //用户信息
    private User user;

    /**
     * Collect manager built last in initComponents, after its preferences and helper exist; null
     * before onCreate.
     */
    private UserCollectManager service;


    /**
     * Wraps the shared preferences; its profile holds the current database metadata and the
     * first-run flag.
     */
    private ProfileManager settings;

    /**
     * Created in the constructor, so the question-list getters never see null; QuestionLoader
     * fills it in startDataSync.
     */
    private QuestionStore dataStore;

    private Boolean checkedFlag;

    /**
     * Stays null until the conversation loader thread creates it; saveMessage blocks on this
     * object's monitor until then.
     */
    private BookmsgDao messageStore;


    private MySqlHelper dbHelper;

    /**
     * Administrator conversation, assigned by the loader thread while it holds this object's lock.
     */
    private Conversation conversation;


    /**
     * Runs before onCreate, so only state that needs no Context is set here.
     */
    public AnguiApp() {
        this.dataStore = new QuestionStore();
        checkedFlag = false;
    }

    private void initComponents() {
        // Must come first: the three managers below, the collect manager and the message DAO all
        // take this helper.
        dbHelper = new MySqlHelper(getApplicationContext(), DB_NAME, DB_VERSION);

        AnguidbManager.init(this, dbHelper);
        AppDbManager.init(this, dbHelper);
        LocalDbManager.init(this,dbHelper);

        new DatabaseLibraryLoader(getApplicationContext()).loadLibs();
        SharedPreferences pref = HttpUtil.getPreferences(getApplicationContext());
        settings = new ProfileManager(pref);
        // The profile must be loaded before the first-run check and before openCurrentDb reads the
        // current database name.
        settings.loadProfile();

        CheckMessageManager.init(this);
        CommentMessageManager.init(this);
        BookMessageManager.init(this);
        VerifyMessageManager.init(this);
        ExamMessageManager.init();

        // First run only: the database named in the profile is prepared once, then the init flag
        // is saved so later launches skip that step.
        if (!settings.getProfile().isInit()) {
            openCurrentDb();
            settings.getProfile().setInit(true);
            settings.saveProfile();
        }

        service = new UserCollectManager(getApplicationContext(), pref, dbHelper);
        service.loadCollects();
    }

    /**
     * 私信列表管理，加载管理员私信会话
     */
    private void loadDefaultConversation() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Locks the application object so that saveMessage and loadMoreMessages never see
                // the conversation or store half-built.
                synchronized (AnguiApp.this) {
                    //管理员信息加载
                    conversation = new Conversation();
                    conversation.setmConvid("0");
                    conversation.setmName("管理员");

                    //目前信息读取到内存
                    messageStore = new BookmsgDao(getApplicationContext(), dbHelper);
                    // Wakes threads waiting in saveMessage, but they cannot continue until this
                    // block ends, so they also wait for the first page to load.
                    AnguiApp.this.notifyAll();
                    // The page index comes from getmNum and the page size from getmLimit; a first
                    // page shorter than the limit, for example 7 rows with a limit of 20, marks
                    // the conversation as fully loaded.
                    ArrayList<Bookmsg> mg = (ArrayList<Bookmsg>) messageStore.queryPage(conversation.getmConvid(),
                            conversation.getmNum());
                    if (mg.size() < conversation.getmLimit()) {
                        conversation.setmIsAll(true);
                    }
                    // Advances the page counter even when the page is empty, so the next
                    // loadMoreMessages call asks for the following page.
                    conversation.addNum();
                    if (mg.size() > 0) {
                        // The first row of the page supplies the preview text and the date shown
                        // for the conversation.
                        Bookmsg lm = mg.get(0);
                        conversation.setmLastMsg(lm.getContent());
                        conversation.setmDate(lm.getDate());
                        conversation.addMsgs(mg);
                    }
                }

            }
        }.start();
    }

    /**
     * DatabaseManager must be initialised before getInstance is used.
     */
    private void openCurrentDb() {
        DatabaseManager.init(getApplicationContext());
        DatabaseManager.getInstance().prepareDatabase(settings.getProfile().getCurrentDb().getName());
    }

    /**
     * C配置初始化
     */
    private void initConfig() {
        try {
            // getExternalFilesDir returns null when external storage is unavailable, which makes
            // getAbsolutePath throw; the catch then falls back to internal app storage.
            StoragePaths.rootDir = getExternalFilesDir("").getAbsolutePath();
            if (StoragePaths.rootDir == null) {
                StoragePaths.rootDir = getFilesDir().getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            StoragePaths.rootDir = getFilesDir().getAbsolutePath();
        }
        // Faces and images live in subfolders of whichever root was chosen above.
        StoragePaths.facesDir = StoragePaths.rootDir + File.separator + "faces";
        StoragePaths.imagesDir = StoragePaths.rootDir + File.separator + "images";
        AppLog.info("C.dir.base:" + StoragePaths.rootDir);
        AppLog.info("C.dir.faces:" + StoragePaths.facesDir);
        AppLog.info("C.dir.images:" + StoragePaths.imagesDir);

        // Both branches fill the same five static base addresses, which are used by the HTTP
        // library, the websocket connection and file downloads.
        if (isDebuggable()) {
            com.taltetro.mystudiolib.httpbase.ServerUrls.apiUrl = "https://www.server.example/";
            com.taltetro.mystudiolib.httpbase.ServerUrls.publicUrl = "https://www.server.example/file/download4Tiku?filename=";
            ImConnection.baseUrl = "wss://www.server.example/websocket/";
            ServerUrls.fileDownloadUrl= "https://www.server.example/file/download?filename=";
            ServerUrls.shareDownloadUrl= "https://www.server.example/file/download4Share?filename=";
        } else {
            com.taltetro.mystudiolib.httpbase.ServerUrls.apiUrl = "https://www.server.example/";
            com.taltetro.mystudiolib.httpbase.ServerUrls.publicUrl = "https://www.server.example/file/download4Tiku?filename=";
            ImConnection.baseUrl = "wss://www.server.example/websocket/";
            ServerUrls.fileDownloadUrl= "https://www.server.example/file/download?filename=";
            ServerUrls.shareDownloadUrl= "https://www.server.example/file/download4Share?filename=";
        }




        PackageNames.modelPackage = "com.taltetro.angui.model.net";
    }

    /**
     * Points every base address at another server; tests and runs use it for the backend stand-in
     * on 127.0.0.1.
     */
    public static void setServer(String baseUrl, String wsUrl) {
        com.taltetro.mystudiolib.httpbase.ServerUrls.apiUrl = baseUrl;
        // Paths are appended directly, so baseUrl needs its trailing slash; wsUrl is used as
        // given.
        com.taltetro.mystudiolib.httpbase.ServerUrls.publicUrl = baseUrl + "file/download4Tiku?filename=";
        ServerUrls.fileDownloadUrl = baseUrl + "file/download?filename=";
        ServerUrls.shareDownloadUrl = baseUrl + "file/download4Share?filename=";
        ImConnection.baseUrl = wsUrl;
    }

    private void initDebugLog() {
        AppLog.disableLogging();
    }

    private void initReleaseLog() {
        AppLog.enableLogging();
    }


    public ArrayList<GeneralModel> getGeneralListA() {

        return dataStore.getMultiList();

    }

    public ArrayList<Chapter> getSpecialList() {
        return dataStore.getChapterList();

    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Debuggable builds call initReleaseLog, which enables logging; other builds call
        // initDebugLog, which disables it.
        if (isDebuggable()) {
            initReleaseLog();

        } else {
            initDebugLog();

        }

        this.getApplicationContext();

        // Config runs before components, so storage paths and base addresses are set before any
        // manager starts. Components run before the loader thread, which needs dbHelper.
        initConfig();

        initComponents();

        loadDefaultConversation();

        // Every lifecycle callback below is empty.
        this.registerActivityLifecycleCallbacks(this);

        WeChatConfig.registerWeChat(this);

    }



    public ArrayList<GeneralModel> getGeneralListC() {

        return dataStore.getReadSheetList();

    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    public ArrayList<GeneralModel> getGeneralListD() {

        return dataStore.getSingleList();

    }


    public String getDbDescription() {
        return settings.getProfile().getCurrentDb().getDiscription();
    }

    public String getDbId() {
        return settings.getProfile().getCurrentDb().getId();
    }

    public String getDbVersion() {
        return settings.getProfile().getCurrentDb().getVersion();
    }

    public User getCurrentUser() {

        // Null until setUser is called.
        return user;

    }

    public void startLoginService() {
        BaseService.startService(getApplicationContext(), LoginService.class);
        // both wait for this saved login before they fetch the user's messages and notes
        BaseService.startService(getApplicationContext(), GetMsgService.class);
        BaseService.startService(getApplicationContext(), GetNoteService.class);
    }

    /**
     * 判断App是否是Debug版本
     */
    public boolean isDebuggable() {
        PackageManager pm = this.getPackageManager();
        boolean debuggable = false;
        try {
            ApplicationInfo pi = pm.getApplicationInfo(this.getPackageName(), 0);
            // FLAG_DEBUGGABLE is one bit of the flags mask, so any nonzero AND result means the
            // build is debuggable.
            debuggable = (0 != (pi.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            /*debuggable variable will remain false*/
        }
        AppLog.info("is debug:" + debuggable);
        return debuggable;
    }

    public void startDataSync(android.os.Handler h) {

        Anguidb db = settings.getProfile().getCurrentDb();
        // The loader receives the current database metadata, the shared store and helper, and the
        // caller's Handler.
        QuestionLoader ql = new QuestionLoader(getApplicationContext(), db, dataStore, dbHelper, h);
        ql.start();

    }

    public void loadMoreMessages() {
        synchronized (this) {
            // Once a short page has been seen, no further queries are made.
            if (conversation.getmIsAll()) {
                return;
            }
            ArrayList<Bookmsg> mg = (ArrayList<Bookmsg>) messageStore.queryPage(conversation.getmConvid(), conversation.getmNum());
            int k = mg.size();
            // An empty page returns before addNum, so the page counter stays put and a later call
            // asks for the same page again.
            if (k <= 0) {
                return;
            }

            conversation.addMsgs(mg);

            if (k < conversation.getmLimit()) {
                conversation.setmIsAll(true);
            }

            conversation.addNum();
            // The preview text and date move to the first row of each newly loaded page.
            conversation.setmDate(mg.get(0).getDate());
            conversation.setmLastMsg(mg.get(0).getContent());
        }
    }

    public void resetToTestDb() {
        // Overwrites the current database metadata with fixed test values, saves them, then
        // prepares the file named angui.db.
        settings.getProfile().getCurrentDb().setName("angui.db");
        settings.getProfile().getCurrentDb().setVersion("1");
        settings.getProfile().getCurrentDb().setId("10");
        settings.getProfile().getCurrentDb().setTextlink("20181205/abe74244b0c45da06d2fc953ae72d7e4.html");
        settings.getProfile().getCurrentDb().setDiscription("测试题库");
        settings.saveProfile();
        DatabaseManager.init(getApplicationContext());
        DatabaseManager.getInstance().prepareDatabase(settings.getProfile().getCurrentDb().getName());

    }


    public void setAutoNextSeconds(int seconds) {
        settings.setAutoNextTime(seconds);
    }


    /**
     * Settings use numbered slots: 1 auto-next, 2 auto-add-wrong, 4 shuffle options, 8 wrong-in,
     * 16 skip hidden; the getters near the end of the class read the same slots.
     */
    public void setAutoAddWrong(Boolean b) {
        settings.setSetting2(b);
    }

    public void setAutoNext(Boolean b) {
        settings.setSetting1(b);
    }

    public void setShuffleOptions(Boolean b) {
        settings.setSetting4(b);
    }

    public void setSkipHidden(Boolean b) {
        settings.setSetting16(b);
    }

    public void setWrongIn(Boolean b) {
        settings.setSetting8(b);
    }

    public void setUser(User u) {
        user = u;
    }

    public void switchDatabase(Anguidb db) {
        // When the MD5 of the description equals the stored name, only the metadata is copied and
        // prepareDatabase is not called. Otherwise the file named by the MD5 of getRes is prepared
        // first.
        String s = HttpUtil.md5(db.getDiscription());
        if (s.equals(db.getName())) {
            settings.getProfile().getCurrentDb().setName(db.getName());
            settings.getProfile().getCurrentDb().setVersion(db.getVersion());
            settings.getProfile().getCurrentDb().setId(db.getId());
            settings.getProfile().getCurrentDb().setDiscription(db.getDiscription());
            settings.getProfile().getCurrentDb().setTextlink(db.getTextlink());
            // A null or empty content string is stored as null in both branches.
            if (db.getContent() != null && !db.getContent().equals("")) {
                settings.getProfile().getCurrentDb().setContent(db.getContent());
            } else {
                settings.getProfile().getCurrentDb().setContent(null);
            }
        } else {
            DatabaseManager.init(getApplicationContext());
            boolean r = DatabaseManager.getInstance().prepareDatabase(HttpUtil.md5(db.getRes()));
            // If preparation fails, the current metadata is left unchanged, though the profile is
            // still saved below.
            if (r) {
                settings.getProfile().getCurrentDb().setName(HttpUtil.md5(db.getRes()));
                settings.getProfile().getCurrentDb().setVersion(db.getVersion());
                settings.getProfile().getCurrentDb().setId(db.getId());
                settings.getProfile().getCurrentDb().setDiscription(db.getDiscription());
                settings.getProfile().getCurrentDb().setTextlink(db.getTextlink());
                if (db.getContent() != null && !db.getContent().equals("")) {
                    settings.getProfile().getCurrentDb().setContent(db.getContent());
                } else {
                    settings.getProfile().getCurrentDb().setContent(null);
                }
            }
        }
        settings.saveProfile();
    }

    public void saveMessage(Bookmsg bm) {
        String convId = null;
        String convName = null;
        String convPort = null;
        // 类型 5 以接收方为会话，类型 6 以发送方为会话，其余类型不归属会话
        switch (bm.getType()) {
            case 5:
                convId = bm.getTuid();
                convName = bm.getTuname();
                if (bm.getTuportrait() != null && !bm.getTuportrait().equals("")) {
                    convPort = bm.getTuportrait();
                }
                break;
            case 6:
                convId = bm.getFuid();
                convName = bm.getFuname();
                if (bm.getFuportrait() != null && !bm.getFuportrait().equals("")) {
                    convPort = bm.getFuportrait();
                }
                break;
            default:
                break;
        }

        // Types other than 5 and 6 get a null conversation id, yet they are still saved and added
        // to the administrator conversation.
        bm.setConvid(convId);
        synchronized (this) {
            boolean interrupted = false;
            // The loop guards against spurious wake-ups; an interruption is remembered instead of
            // aborting, so the message is still saved.
            while (messageStore == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            // Restores the interrupt status that wait cleared, so callers can still see it.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            messageStore.save(bm);
            conversation.addMsg(bm);
        }
    }

    public void addNotes(ArrayList<Note> cs) {
        dataStore.attachNotes(cs);
    }


    public ProfileManager getSettings() {
        return settings;
    }

    /**
     * 获取当前日期字符串
     */
    public String getCurrentTime() {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
        // across threads. The output uses the default time zone and a 24-hour clock and is 19
        // characters long.
        Date now = new Date();
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(now);
    }


    public MySqlHelper getDbHelper() {
        return dbHelper;
    }


    public UserCollectManager getService() {
        return service;
    }

    public int getAutoNextSeconds() {
        return settings.getAutoNextTime();
    }


    public void onNetworkChanged(boolean isAvaliabled) {

    }

    public void onBackgroundChanged(boolean isForgeted) {

    }

    public ArrayList<GeneralModel> getGeneralListM() {
        return dataStore.getBlankList();
    }


    /**
     * Null until the loader thread started in onCreate has run.
     */
    public Conversation getConversation() {
        return conversation;
    }

    public ArrayList<GeneralModel> getGeneralListN() {
        return dataStore.getDiscussList();
    }


    public Anguidb getCurrentDb() {
        return settings.getProfile().getCurrentDb();
    }


    public ArrayList<GeneralModel> getGeneralListR() {
        return dataStore.getCaseList();
    }

    public Boolean isAutoAddWrong() {
        return settings.isSetting2();
    }

    public Boolean isAutoNext() {
        return settings.isSetting1();
    }

    public Boolean getCheckedFlag() {
        return checkedFlag;
    }


    public Boolean isShuffleOptions() {
        return settings.isSetting4();
    }

    public Boolean isSkipHidden() {
        return settings.isSetting16();
    }

    public Boolean isWrongIn() {
        return settings.isSetting8();
    }

    public ArrayList<GeneralModel> getGeneralListY() {
        return dataStore.getJudgeList();
    }

    public ArrayList<Category> getExerciseList() {
        return dataStore.getSheetList();
    }

    public SortedListMap<Integer, Collect> getCollectCache(){
        return dataStore.getCollectMap();
    }

}

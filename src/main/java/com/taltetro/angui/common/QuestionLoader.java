/*
 * Runs on its own thread to fill a QuestionStore for one question bank, then reports to a Handler.
 * It resets the store and reads questions and the menu from the bank's own database file. It then
 * reads chapters, collects and notes through the shared helper, attaching collects and notes to
 * the questions they refer to. The Handler gets 241 when at least three menu entries were read,
 * and 244 otherwise, including after any exception.
 */
package com.taltetro.angui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import app.util.AppLog;
import com.taltetro.angui.dao.CollectDao;
import com.taltetro.angui.dao.NoteDao;
import com.taltetro.angui.dao.TikuRecordDao;
import com.taltetro.angui.db.MenuDao;
import com.taltetro.angui.db.QuestionDao;
import com.taltetro.angui.db.TikuDbHelper;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.model.tiku.Category;
import com.taltetro.angui.model.tiku.Chapter;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class QuestionLoader extends Thread {
    Anguidb db;
    Handler handler;
    QuestionStore store;
    Context context;
    SQLiteHelper dbHelper;

    public QuestionLoader(Context context, Anguidb db, QuestionStore store, SQLiteHelper dbHelper, Handler handler) {
        this.db = db;
        this.handler = handler;
        this.store = store;
        this.context = context;
        this.dbHelper = dbHelper;
    }

    @Override
    public void run() {
        try {
            // 读取题库
            store.clearAll();
            store.initLists();

            // The bank file is opened by the Anguidb's name with version 2, and it is closed in
            // finally even when a query throws.
            TikuDbHelper tikuDbHelper = new TikuDbHelper(context,
                    db.getName(), 2);
            try {
                QuestionDao dao = new QuestionDao(context, tikuDbHelper);
                List<GeneralModel> models = dao.queryQuestions(null);
                store.distributeModels((ArrayList<GeneralModel>) models);
                // 读取目录
                MenuDao mdao = new MenuDao(context, tikuDbHelper);
                List<Category> cateList = mdao.queryMenus(null);
                store.setSheetList((ArrayList<Category>) cateList);
            } finally {
                tikuDbHelper.close();
            }

            // 读取章节
            TikuRecordDao tdao = new TikuRecordDao(context, dbHelper);
            // A non-numeric id falls back to -1 here, so the chapter query runs with -1. The
            // collect and note steps below parse the id without this guard, so their
            // NumberFormatException reaches the outer catch and sends 244.
            int tikid=-1;
            try {
                tikid=Integer.valueOf(db.getId());
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            List<Chapter> chapterList = tdao.listByType(tikid);
            store.setChapterList((ArrayList<Chapter>) chapterList);

            AppLog.debug("single list read done,size:"+
                    store.getSingleList().size());
            AppLog.debug("multi list read done,size:"+store.getMultiList().size());
            AppLog.debug("judge list read done,size:"+store.getJudgeList().size());
            AppLog.debug("blank list read done,size:"+store.getBlankList().size());
            AppLog.debug("discuss list read done,size:"+store.getDiscussList().size());
            AppLog.debug("case list read done,size:"+store.getCaseList().size());
            AppLog.debug("sheet list read done,size:"+store.getReadSheetList().size());
            // 读取收藏
            CollectDao cdao = new CollectDao(context, dbHelper);
            List<Collect> collects = cdao.listByType(Integer.valueOf(db.getId()));
            AppLog.debug(db.getName() + " collection size:" + collects.size());

            store.markCollects((ArrayList<Collect>) collects);

            // 读取笔记
            List<Note> notelist = null;
            SharedPreferences prefs = HttpUtil.getPreferences(context);
            String uid = prefs.getString("uid", null);
            // Notes belong to a user. With no "uid" in the preferences, an empty list is stored
            // and attachNotes returns at once.
            if (uid != null) {
                NoteDao noteDao = new NoteDao(context, dbHelper);
                notelist = noteDao.listByTypeAndUser(Integer.valueOf(db.getId()), uid);
                AppLog.debug(db.getName() + " Note size:" + notelist.size());
            } else {
                notelist = new ArrayList<>();
            }
            store.setNoteList((ArrayList<Note>) notelist);
            store.attachNotes((ArrayList<Note>) notelist);
            // 先读一部分题
            if (store.getSheetList() != null
                    && store.getSheetList().size() >= 3) {
                // Reached only when the menu list holds three or more entries; a null or shorter
                // list sends 244.
                handler.sendEmptyMessage(241);
            } else {
                handler.sendEmptyMessage(244);
            }
        } catch (Exception e) {
            // Any failure here, including a DAO result that is not an ArrayList at one of the
            // casts, leaves the store partly filled and sends 244.
            e.printStackTrace();
            handler.sendEmptyMessage(244);
        }
    }
}

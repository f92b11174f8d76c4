/*
 * Base screen for paging through practice questions in a ViewPager2, in order mode (practiceMode
 * 1), random mode (2) or recite mode (any other value). onCreate builds controlListener, which
 * routes each per-page control event from PaperItemAdapter to a handler here, so it must run
 * before setupPager passes it to a new adapter. setupPager restores saved answers, lets the
 * subclass fill models through one of the abstract setup methods, then binds the adapter and jumps
 * to the saved page. Answers, collect and hidden flags are stored as Collect rows through
 * collectDao and the app's collect cache, and random-mode progress is serialized to a file named
 * by the MD5 of a key. Progress is saved on pause and on back for classify values below 8, and
 * classify 8 or above also skips activity results and hide-advance.
 */
package com.taltetro.angui.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.PaperItemAdapter;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.listener.PaperControlListener;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.angui.model.net.NetDb;
import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.PaperControlEnum;
import com.taltetro.angui.model.tiku.Randadapter;
import com.taltetro.angui.model.tiku.RandomRecord2;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.angui.ui.DbItemUpdateActivity;
import com.taltetro.angui.ui.FeedBackActivity;
import com.taltetro.mystudiolib.myownutils.activitys.ImageBrowActivity;
import com.taltetro.mystudiolib.myownutils.adapters.ImageBrowDatas;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.angui.ui.NavigatorActivity;
import com.taltetro.angui.ui.NetNoteActivity;
import com.taltetro.angui.ui.NoteActivity;
import com.taltetro.angui.ui.OriginCatalogActivity;
import com.taltetro.angui.util.AnguidbManager;
import com.taltetro.angui.util.LocalDbManager;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppLog;

public abstract class PaperPractice extends PaperUi {
    protected FrameLayout container;
    protected ViewPager2 viewPager;
    protected Toolbar toolbar;
    protected List<GeneralModel> models;
    protected AnguiApp app;
    protected PaperItemAdapter adapter;
    /**
     * Total page count, used as the denominator of the indicator and as the upper bound when
     * advancing pages.
     */
    protected int count = 0;
    /**
     * Zero-based index of the page on screen; it is also what gets persisted as progress and
     * passed to the navigator.
     */
    protected int currentIndex = 0;
    /**
     * 1 selects order mode, 2 random mode and any other value recite mode, as branched on in
     * setupPager.
     */
    protected int practiceMode = 1;
    /**
     * Question class of this paper: 2 or below keeps shuffled-option adapters, below 4 records
     * answer history, and 8 or above skips saving, activity results and hide-advance.
     */
    protected int classify = 1;
    protected TextView pageIndicator;
    protected ImageView modeIcon;
    /**
     * In random mode, maps a page position to its question number, see getQuestionNumber; null or
     * empty outside random mode.
     */
    protected ArrayList<Integer> randomOrder;
    protected PaperControlListener controlListener;
    /**
     * Page that started the 1108 network lookup, compared with currentIndex in onTaskComplete so a
     * result only opens a screen if the user is still on that page.
     */
    private int requestIndex;

    /**
     * Persists position and answers through the inherited saveRecordAndAnswers, and in random mode
     * also writes a RandomRecord2 with each model's Udata, the page order and, for classify 2 or
     * below, each model's shuffled-option adapter.
     */
    protected void saveProgress() {
        saveRecordAndAnswers(app, currentIndex, practiceMode, classify);
        if (practiceMode == 2) {
            ArrayList<Udata> mUdataList = new ArrayList<Udata>();
            ArrayList<Randadapter> mRandAdapterList = new ArrayList<Randadapter>();
            ArrayList<GeneralModel> mModels = getModelList(app, classify);
            // The inherited record has already been saved at this point, so only the random-mode
            // file is skipped when models or order are missing.
            if (mModels == null || randomOrder == null) {
                return;
            }
            // Entries are added in model-list order; restoreRandomState copies them back by index
            // and refuses a list of a different size.
            for (GeneralModel model : mModels) {
                mUdataList.add(model.getuData());
                if (classify <= 2) {
                    mRandAdapterList.add(model.getmRandAdapter());
                }
            }
            RandomRecord2 record = new RandomRecord2();
            record.setmUdataList(mUdataList);
            record.setmRandomData(randomOrder);
            if (classify <= 2) {
                record.setmRandAdapterList(mRandAdapterList);
            }
            saveRecord(buildFileKey(classify, practiceMode), record);
        }
    }

    /**
     * Serializes the record with Java serialization into StoragePaths.rootDir, creating the
     * directory if needed and overwriting any file of the same name. It returns false only for a
     * null argument; I/O exceptions are caught and logged.
     */
    protected Boolean saveRecord(String filename, RandomRecord2 record) {
        if (filename == null || record == null) {
            return false;
        }
        // The key is hashed so loadRandomRecord and deleteRecordFile, which hash the same way,
        // reach the same file for the same key.
        filename = encodeFileName(filename);
        AppLog.info("save file to:" + StoragePaths.rootDir);
        File s = new File(StoragePaths.rootDir);
        if (!s.exists()) {
            s.mkdirs();
        }
        try {
            filename = StoragePaths.rootDir + "/" + filename;
            AppLog.info("save file name:" + filename);
            File f = new File(filename);
            f.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(f);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(record);
            }
            AppLog.info("record saved tosd");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppLog.error("FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.error("IOException");
        }
        return true;
    }

    /**
     * Shows a one-based position, e.g. currentIndex 4 with count 50 displays "5/50".
     */
    protected void updateIndicator() {
        int current = currentIndex + 1;
        int total = count;
        String info = current + "/" + total;
        pageIndicator.setText(info);
    }

    /**
     * Notes need a login; otherwise the user's own note on this question is reused, or a new one
     * is prefilled with question number, user, database id and class. Request code 3001 makes
     * onActivityResult refresh the current page on return.
     */
    protected void openNote(int position) {
        GeneralModel model = models.get(position);
        if (!isLoggedIn()) {
            startActivityByClass(LoginActivity.class);
        } else {
            Bundle bundle = new Bundle();
            Note note = findOwnNote(model);
            if (note != null) {
                bundle.putSerializable("note", note);
            } else {
                note = new Note();
                // Uses the question number, not the page position, so in random mode the note
                // binds to the real question.
                note.setQid(getQuestionNumber(position));
                note.setUid(app.getCurrentUser().getId());
                note.setUname(app.getCurrentUser().getName());
                note.setDbtype(app.getDbId());
                note.setClassify(model.getClassify());
                bundle.putSerializable("note", note);
            }
            openActivityWithBundleForResult(NoteActivity.class, bundle, 3001);
        }
    }

    /**
     * Opens the shared notes of this question without a login check; only question number,
     * database type and class are filled in.
     */
    protected void openNetNote(int position) {
        GeneralModel model = models.get(position);
        Bundle bundle = new Bundle();
        Note note = new Note();
        note.setQid(getQuestionNumber(position));
        // getDbType can replace a local database id with the id held in its content, so network
        // notes are keyed by that value.
        note.setDbtype(getDbType() + "");
        note.setClassify(model.getClassify());
        bundle.putSerializable("note", note);
        startActivityWithBundle(NetNoteActivity.class, bundle);
    }

    /**
     * Pictures are a comma-separated list of names; at most the first two are shown. ex must be a
     * non-null Integer: 0 opens the viewer on the first image, any other value on the second.
     */
    protected void openPictures(int position, Object ex) {
        String pics = models.get(position).getPictures();
        AppLog.info("pics:" + pics);
        if (pics == null || pics.equals("")) {
            return;
        }
        String[] a = pics.split(",");
        ArrayList<ImageBrowDatas> list = new ArrayList<ImageBrowDatas>();
        // Possible for a string of separators only, e.g. "," splits into an empty array because
        // trailing empty strings are dropped.
        if (a.length == 0) {
            return;
        } else if (a.length == 1) {
            // Image file names are hashed the same way as record file names before being resolved
            // under StoragePaths.rootDir.
            list.add(ImageBrowDatas.ofFile(buildImagePath(encodeFileName(a[0]))));
        } else {
            list.add(ImageBrowDatas.ofFile(buildImagePath(encodeFileName(a[0]))));
            list.add(ImageBrowDatas.ofFile(buildImagePath(encodeFileName(a[1]))));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("PICS", list);
        if ((int) ex == 0) {
            bundle.putInt("POSITION", 0);
        } else {
            bundle.putInt("POSITION", 1);
        }
        startActivityWithBundle(ImageBrowActivity.class, bundle);
    }

    /**
     * ex is the new checkbox state as a Boolean; null is ignored. A first check creates and
     * inserts a Collect row and registers it in the model and the app cache, later changes only
     * toggle the collect flag, and unchecking with no row leaves storage untouched but still
     * redraws the page.
     */
    private void onCollectClicked(int position, Object ex) {
        GeneralModel model = models.get(position);
        Boolean isChecked = (Boolean) ex;
        if (isChecked == null) {
            return;
        }
        Collect collect = model.getCollect();
        if (isChecked) {
            if (collect == null) {
                collect = new Collect();
                collect.setnNum(getQuestionNumber(position));
                collect.setIsCollect(1);
                collect.setnClass(model.getClassify());
                collect.setnDbType(Integer.parseInt(app.getDbId()));
                collectDao.insert(collect);
                model.setCollect(collect);
                app.getCollectCache().add(model.getClassify(), collect);
            } else {
                collect.setIsCollect(1);
                collectDao.update(collect);
            }
        } else if (collect != null) {
            collect.setIsCollect(0);
            collectDao.update(collect);
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * Same row handling as onCollectClicked but for the hidden flag; in addition, hiding a
     * question on a paper with classify below 8 moves to the next page.
     */
    protected void onHiddenClicked(int position, Object ex) {
        GeneralModel model = models.get(position);
        Collect collect = model.getCollect();
        Boolean isChecked = (Boolean) ex;
        if (isChecked == null) {
            return;
        }
        if (isChecked) {
            if (collect == null) {
                collect = new Collect();
                collect.setnNum(getQuestionNumber(position));
                collect.setM_nIsHidden(1);
                collect.setnClass(model.getClassify());
                collect.setnDbType(Integer.parseInt(app.getDbId()));
                collectDao.insert(collect);
                model.setCollect(collect);
                app.getCollectCache().add(model.getClassify(), collect);
            } else {
                collect.setM_nIsHidden(1);
                collectDao.update(collect);
            }
        } else if (collect != null) {
            collect.setM_nIsHidden(0);
            collectDao.update(collect);
        }
        adapter.notifyItemChanged(position);
        if (classify >= 8) return;
        // Example with count 10: hiding on index 9 increments to 10, which is not below count, so
        // the index returns to 9 and the pager stays on the last page. Otherwise the inherited
        // findNextIndex picks the page starting from the incremented index.
        if (isChecked) {
            currentIndex++;
            if (currentIndex < count) {
                currentIndex = findNextIndex(app, 1, classify, currentIndex, practiceMode, count, randomOrder);
            } else {
                currentIndex--;
            }
            viewPager.setCurrentItem(currentIndex);
        }
    }

    /**
     * Returns null when the hashed file is missing or when reading fails for any reason, including
     * a file that does not hold a RandomRecord2.
     */
    protected RandomRecord2 loadRandomRecord(String filename) {
        filename = encodeFileName(filename);
        AppLog.info("read file name:" + StoragePaths.rootDir + "/" + filename);
        File f = new File(StoragePaths.rootDir + "/" + filename);
        if (!f.exists()) {
            AppLog.info("file do not exist");
            return null;
        }
        try (FileInputStream fis = new FileInputStream(f);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            RandomRecord2 record = (RandomRecord2) ois.readObject();
            return record;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Records an 'x' result, which sets the wrong flag, raises the wrong count and extends the
     * answer history, then redraws the page.
     */
    public void markWrong(GeneralModel model, int position) {
        recordAnswer(model, position, 'x');
        showToast("已加入错题库");
        adapter.notifyItemChanged(position);
    }

    // Keeps only the last six answer results
    private String appendRecordChar(String record, char c) {
        // A null history counts as empty. Example: "vvxvvv" plus 'x' gives "vvxvvvx", length 7,
        // trimmed to "vxvvvx".
        String result = record == null ? "" : record;
        result = result + c;
        if (result.length() > 6) {
            result = result.substring(result.length() - 6);
        }
        return result;
    }

    /**
     * Hashes the name with MD5 through HttpUtil, so any key maps to a fixed-length file name.
     */
    protected String encodeFileName(String filename) {
        return HttpUtil.md5(filename);
    }

    protected String buildImagePath(String filename) {
        return StoragePaths.rootDir + File.separatorChar + filename;
    }

    /**
     * Random mode reads the stored order, so randomOrder must be set there; other modes are
     * one-based, e.g. position 0 is question 1.
     */
    protected int getQuestionNumber(int position) {
        return practiceMode == 2 ? randomOrder.get(position) : position + 1;
    }

    /**
     * Returns the first note whose user id equals the current user's id, or null when the model
     * has no notes or none match.
     */
    protected Note findOwnNote(GeneralModel model) {
        ArrayList<Note> notes = model.getNoteList();
        if (notes == null || notes.size() == 0) {
            return null;
        }
        for (Note note : notes) {
            if (note.getUid().equals(app.getCurrentUser().getId())) {
                return note;
            }
        }
        return null;
    }

    /**
     * Writes randomOrder to a fixed file named "random" under StoragePaths.facesDir, deleting any
     * old one first, so NavigatorActivity can read the current order. Directory or delete failures
     * show a toast and return false; write failures return false without a toast.
     */
    protected boolean saveRandomRecordToSd() {
        AppLog.info("gen random record file to sd");
        String fileDir = StoragePaths.facesDir;
        File dir = new File(fileDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                showToast("错误，请重试");
                return false;
            }
        }
        File file = new File(fileDir, "random");
        if (file.exists()) {
            if (!file.delete()) {
                showToast("错误，请重试");
                return false;
            }
        }
        try (FileOutputStream out = new FileOutputStream(file);
             ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(randomOrder);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Ids from 10000 to 20000 inclusive are replaced by the number in the current database's
     * content when that is non-empty, e.g. id "10005" with content "3" yields 3. If the id does
     * not parse, -1 is returned; if the content does not parse, the parsed id is returned.
     */
    protected int getDbType() {
        int dbType = -1;
        try {
            dbType = Integer.parseInt(app.getDbId());
            if (dbType >= 10000 && dbType <= 20000) {
                String item = app.getCurrentDb().getContent();
                if (item == null || item.equals("")) {
                    return dbType;
                }
                dbType = Integer.parseInt(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbType;
    }

    /**
     * Clears answers, rewinds to the first page and persists that; in random mode the record file
     * is also deleted so restoreRandomState finds nothing to restore.
     */
    protected void resetPaper() {
        resetAnswers(app, classify);
        currentIndex = 0;
        saveRecordAndAnswers(app, currentIndex, practiceMode, classify);
        if (practiceMode == 2) {
            deleteRecordFile(buildFileKey(classify, practiceMode));
        }
    }

    /**
     * Hashes the key like saveRecord and removes the file if present; a missing file is only
     * logged.
     */
    protected void deleteRecordFile(String filename) {
        filename = encodeFileName(filename);
        AppLog.info("read file name:" + StoragePaths.rootDir + "/" + filename);
        File f = new File(StoragePaths.rootDir + "/" + filename);
        if (!f.exists()) {
            AppLog.info("file do not exist");
            return;
        }
        try {
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties and drops the order so a following restoreRandomState or random-mode setup starts
     * without the previous sequence.
     */
    protected void clearRandomOrder() {
        if (randomOrder != null) {
            randomOrder.clear();
            randomOrder = null;
        }
    }

    protected Boolean isLoggedIn() {
        if (!UserSession.isLoggedIn()) {
            return false;
        }
        return true;
    }

    /**
     * setupPager calls the one matching practiceMode before building the adapter from models, so
     * each must leave models ready for display.
     */
    protected abstract void setupReciteMode();

    protected abstract void setupOrderMode();

    protected abstract void setupRandomMode();

    /**
     * Accepts only the first answer per question, since any stored answer, even an empty one,
     * returns early. A null param counts as "". When the model has a shuffled-option adapter its
     * answer is compared, otherwise the model's own answer.
     */
    public void onAnswerSubmitted(int position, Object param) {
        GeneralModel model = models.get(position);
        String yourAnswer = model.getuData().getAnswer();
        if (yourAnswer != null) {
            return;
        }
        yourAnswer = param == null ? "" : (String) param;
        String correctAnswer = model.getAnswer();
        boolean isCorrect;
        if (model.getmRandAdapter() != null) {
            isCorrect = yourAnswer.equals(model.getmRandAdapter().getstrAnswer());
        } else {
            isCorrect = yourAnswer.equals(correctAnswer);
        }
        model.getuData().setAnswer(yourAnswer);
        model.getuData().setCorrect(isCorrect);
        // History and wrong-list changes happen only for classify below 4; other classes just
        // store the answer on the model.
        if (classify < 4) {
            if (isCorrect) {
                recordAnswer(model, position, 'v');
                // With the auto-remove setting on, three correct results in a row take the
                // question off the wrong list, e.g. history "xvv" becomes "xvvv", whose last three
                // are "vvv".
                if (app.isAutoAddWrong() && isMarkedDone(model, position)) {
                    removeFromWrong(model, position);
                }
            } else {
                recordAnswer(model, position, 'x');
                showToast("已加入错题库");
            }
        }
        adapter.notifyItemChanged(position);

        if (isCorrect && app.isAutoNext()) {
            // Advances only if the answered page is the one on screen, so a late answer from
            // another page does not move the pager.
            if (currentIndex == position) {
                currentIndex++;
                if (currentIndex < count) {
                    currentIndex = findNextIndex(app, 1, classify, currentIndex, practiceMode, count, randomOrder);
                } else {
                    currentIndex--;
                    showToast("请使用导航，清空做题记录");
                }
                viewPager.setCurrentItem(currentIndex);
            }
        }
    }

    /**
     * Creates a Collect row on the first answer, with question number, class and database id, or
     * updates the existing one. An 'x' sets the wrong flag and raises the wrong count; every
     * result is appended to the six-character history.
     */
    public void recordAnswer(GeneralModel model, int position, char resultChar) {
        Collect collect = model.getCollect();
        if (collect == null) {
            collect = new Collect();
            collect.setnNum(getQuestionNumber(position));
            if (resultChar == 'x') {
                collect.setIsWrong(1);
                collect.increaseWrongNum();
            }
            collect.setnClass(model.getClassify());
            collect.setnDbType(Integer.parseInt(app.getDbId()));
            collect.setstrDoneRecord(appendRecordChar(collect.getstrDoneRecord(), resultChar));
            collectDao.insert(collect);
            model.setCollect(collect);
            app.getCollectCache().add(model.getClassify(), collect);
        } else {
            if (resultChar == 'x') {
                collect.setIsWrong(1);
                collect.increaseWrongNum();
            }
            collect.setstrDoneRecord(appendRecordChar(collect.getstrDoneRecord(), resultChar));
            collectDao.update(collect);
        }
    }

    // True when the last three recorded answers were all correct
    protected boolean isMarkedDone(GeneralModel model, int position) {
        Collect collect = model.getCollect();
        if (collect == null) {
            return false;
        }
        String record = collect.getstrDoneRecord();
        // Example: "vxvvv" ends in "vvv" and counts as done; "vv" is too short and does not.
        return record != null && record.length() >= 3 && record.substring(record.length() - 3).equals("vvv");
    }

    /**
     * Toggles wrong-list membership: no row or a cleared flag marks the question wrong, otherwise
     * it is removed.
     */
    protected void onErrorClicked(int position) {
        GeneralModel model = models.get(position);
        Collect collect = model.getCollect();
        if (collect == null || collect.getIsWrong() == 0) {
            markWrong(model, position);
        } else {
            removeFromWrong(model, position);
        }
    }

    /**
     * Requires a login. Database ids from 10000 to 19999 open the editor directly with request
     * 3002, ids from 20000 to 79999 first fetch the network database with task 1108, and all
     * others open the feedback screen. A non-numeric id returns silently.
     */
    protected void onVerifyClicked(int position) {
        if (!isLoggedIn()) {
            startActivityByClass(LoginActivity.class);
            return;
        }
        GeneralModel model = models.get(position);
        int dbType = 0;
        try {
            dbType = Integer.parseInt(app.getDbId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (dbType >= 10000 && dbType < 80000) {
            if (dbType < 20000) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("Model", model);
                openActivityWithBundleForResult(DbItemUpdateActivity.class, bundle, 3002);
            } else {
                requestIndex = position;
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("id", dbType);
                startTaskWithParams(1108, "tiku/netDb/getById", params);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("classify", model.getClassify());
            bundle.putInt("num", getQuestionNumber(position));
            startActivityWithBundle(FeedBackActivity.class, bundle);
        }
    }

    /**
     * Handles task 1108: on code 0, a network database owned by another user leads to the feedback
     * screen; one owned by the current user is saved or updated as a local database, announced,
     * and then the editor opens. Any exception is only printed.
     */
    @Override
    public void onTaskComplete(int requestCode, HttpResponse hr) {
        super.onTaskComplete(requestCode, hr);
        if (requestCode == 1108) {
            try {
                final int code = Integer.parseInt(hr.getCode());
                if (code == 0) {
                    NetDb netDb = hr.getObject(NetDb.class);
                    if (netDb == null) {
                        showToast("错误，请重试");
                        return;
                    }
                    // Both screens open only while the user is still on the page that sent the
                    // request.
                    if (netDb.getUid() != Integer.parseInt(app.getCurrentUser().getId())) {
                        if (currentIndex == requestIndex) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("classify", models.get(requestIndex).getClassify());
                            bundle.putInt("num", getQuestionNumber(requestIndex));
                            startActivityWithBundle(FeedBackActivity.class, bundle);
                        }
                        return;
                    }
                    LocalDbManager dbManager = LocalDbManager.getInstance();
                    LocalDb db = dbManager.queryActiveDbByNetId(netDb.getId());
                    Anguidb anguidb = AnguidbManager.getInstance().findByNetId(netDb.getId());
                    if (anguidb == null) {
                        return;
                    }
                    Boolean isSuccess = false;
                    if (db == null) {
                        // Converts the network record into a local one by a JSON round trip, which
                        // copies the fields the two classes share.
                        db = JSON.parseObject(JSON.toJSONString(netDb), LocalDb.class);
                        if (db == null) {
                            return;
                        }
                        // The first local database gets id "10000"; later ones are saved with a
                        // null id.
                        if (dbManager.queryAllDbs().size() == 0) {
                            db.setId("10000");
                        } else {
                            db.setId(null);
                        }
                        db.setName(app.getCurrentDb().getName());
                        db.setNetId(netDb.getId());
                        db.setIsactive("1");
                        db.setRes(anguidb.getRes());
                        db.setVersion(anguidb.getVersion());
                        isSuccess = dbManager.saveDb(db);
                    } else {
                        db.setName(app.getCurrentDb().getName());
                        db.setVersion(anguidb.getVersion());
                        db.setRes(anguidb.getRes());
                        isSuccess = dbManager.updateDb(db);
                    }
                    if (isSuccess) {
                        // Tells listeners on "db_local_change_msg" about the saved or updated
                        // local database before the editor opens.
                        EventBus.notifyListeners("db_local_change_msg", db);
                        if (currentIndex == requestIndex) {
                            GeneralModel model = models.get(requestIndex);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Model", model);
                            openActivityWithBundleForResult(DbItemUpdateActivity.class, bundle, 3002);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes page count, current index and class to NavigatorActivity with request 241. In random
     * mode the order file must be written first, and the navigator is not opened if that fails.
     */
    public void openNavigator() {
        Bundle bundle = new Bundle();
        bundle.putInt("size", count);
        bundle.putInt("now", currentIndex);
        bundle.putInt("classify", classify);

        if (practiceMode == 2) {
            if (!saveRandomRecordToSd()) {
                return;
            }
            bundle.putBoolean("random_file", true);
        }
        openActivityWithBundleForResult(NavigatorActivity.class, bundle, 241);
    }

    /**
     * Results are ignored for classify 8 or above. Request 241 returns a page to jump to, or -1 to
     * reset the paper and rebuild the pager; 3001 redraws after note editing; 3002 applies an
     * edited question.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (classify >= 8) {
            return;
        }
        switch (requestCode) {
            case 241:
                if (resultCode == Activity.RESULT_OK) {
                    currentIndex = data.getIntExtra("position", -1);
                    if (currentIndex != -1) {
                        viewPager.setCurrentItem(currentIndex);
                    } else {
                        resetPaper();
                        setupPager(viewPager, modeIcon);
                        updateIndicator();
                    }
                }
                break;
            case 3001:
                adapter.notifyItemChanged(currentIndex);
                break;
            case 3002:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        GeneralModel resultModel = (GeneralModel) data.getSerializableExtra("Model");
                        if (resultModel == null) {
                            return;
                        }
                        GeneralModel model = models.get(currentIndex);
                        AppLog.info("--------------------");
                        AppLog.info(JSON.toJSONString(resultModel));
                        AppLog.info(JSON.toJSONString(model));
                        AppLog.info("--------------------");
                        // Edits are applied only when the returned model has the same id as the
                        // page now on screen; options A to F are copied only for classify 2 or
                        // below.
                        if (resultModel.getId() == model.getId()) {
                            model.setQuestion(resultModel.getQuestion());
                            model.setAnswer(resultModel.getAnswer());
                            model.setExplain(resultModel.getExplain());
                            model.setPinyinFirst(resultModel.getPinyinFirst());
                            if (model.getClassify() <= 2) {
                                model.setOptionA(resultModel.getOptionA());
                                model.setOptionB(resultModel.getOptionB());
                                model.setOptionC(resultModel.getOptionC());
                                model.setOptionD(resultModel.getOptionD());
                                model.setOptionE(resultModel.getOptionE());
                                model.setOptionF(resultModel.getOptionF());
                            }
                            adapter.notifyItemChanged(currentIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Order matters: answers are reset, the old order dropped, saved state restored, and only then
     * does the subclass build models, so restored answers and order are present when the adapter
     * is created. currentIndex then comes from the inherited getRecordCount for this mode.
     */
    protected void setupPager(ViewPager2 viewPager, ImageView modeIcon) {
        resetAnswers(app, classify);
        clearRandomOrder();
        restoreRandomState();
        if (practiceMode == 1) {
            setupOrderMode();
            adapter = new PaperItemAdapter(this, models, controlListener);
            viewPager.setAdapter(adapter);
            modeIcon.setImageResource(R.drawable.order);
        } else if (practiceMode == 2) {
            setupRandomMode();
            adapter = new PaperItemAdapter(this, models, controlListener);
            viewPager.setAdapter(adapter);
            modeIcon.setImageResource(R.drawable.random);
        } else {
            setupReciteMode();
            adapter = new PaperItemAdapter(this, models, controlListener);
            viewPager.setAdapter(adapter);
            modeIcon.setImageResource(R.drawable.recite);
        }
        currentIndex = getRecordCount(practiceMode);
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Non-random modes use the inherited loadAnswers. Random mode restores from the record file
     * only if it holds a Udata list of the same size as the current model list, then copies
     * answers, correctness and, for classify 2 or below, shuffled-option adapters by index. Any
     * exception is printed and the restore is abandoned.
     */
    protected void restoreRandomState() {
        try {
            if (practiceMode != 2) {
                loadAnswers(app, classify, practiceMode);
            } else {
                RandomRecord2 record2 = loadRandomRecord(buildFileKey(classify, practiceMode));
                if (record2 != null) {
                    ArrayList<GeneralModel> modelList = getModelList(app, classify);
                    if (record2.getmUdataList() == null) return;
                    if (modelList.size() != record2.getmUdataList().size()) return;
                    randomOrder = record2.getmRandomData();
                    int length = modelList.size();
                    for (int i = 0; i < length; i++) {
                        modelList.get(i).getuData().setAnswer(record2.getmUdataList().get(i).getAnswer());
                        modelList.get(i).getuData().setCorrect(record2.getmUdataList().get(i).getCorrect());
                        if (classify <= 2) {
                            modelList.get(i).setmRandAdapter(record2.getmRandAdapterList().get(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dispatches each page control to its handler; SUBMIT_CLICKED and ANSWER_CLICKED both end
        // in onAnswerSubmitted, and a control without a case does nothing.
        controlListener = new PaperControlListener() {
            @Override
            public void onPaperControl(int position, PaperControlEnum control, Object ex) {
                switch (control) {
                    case COLLECT_CLICKED:
                        onCollectClicked(position, ex);
                        break;
                    case HIDDEN_CLICKED:
                        onHiddenClicked(position, ex);
                        break;
                    case SUBMIT_CLICKED:
                        onSubmitClicked(position, ex);
                        break;
                    case ANSWER_CLICKED:
                        onAnswerSubmitted(position, ex);
                        break;
                    case NOTE_CLICKED:
                        openNote(position);
                        break;
                    case NET_NOTE_CLICKED:
                        openNetNote(position);
                        break;
                    case PICTURE_CLICKED:
                        openPictures(position, ex);
                        break;
                    case NAVIGATOR_CLICKED:
                        openNavigator();
                        break;
                    case VERIFY_CLICKED:
                        onVerifyClicked(position);
                        break;
                    case ERROR_CLICKED:
                        onErrorClicked(position);
                        break;
                    case ORIGIN_CLICKED:
                        openOriginCatalog(position);
                        break;

                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Progress is saved on pause and also on back. A save here covers leaving the screen by
        // any route. The mock exam selects no record and so saves nothing here.
        if (classify < 8 && currentRecord != null) {
            currentRecord.setMode(practiceMode);
            saveProgress();
        }
    }

    /**
     * Removes child views from the container, if one was set, as the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Saves with the same guard as onPause after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (classify < 8 && currentRecord != null) {
            currentRecord.setMode(practiceMode);
            saveProgress();
        }
    }

    /**
     * Acts only on an existing row whose wrong flag is set; it clears the flag but keeps the wrong
     * count and answer history.
     */
    public void removeFromWrong(GeneralModel model, int position) {
        Collect collect = model.getCollect();
        if (collect != null) {
            if (collect.getIsWrong() == 0) return;
            collect.setIsWrong(0);
            collectDao.update(collect);
            showToast("已移出错题库");
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Submit and direct answer selection go through the same answer handling.
     */
    public void onSubmitClicked(int position, Object param) {
        onAnswerSubmitted(position, param);
    }

    /**
     * Opens the origin catalog screen; the position is not used.
     */
    protected void openOriginCatalog(int position) {
        startActivityByClass(OriginCatalogActivity.class);
    }

}

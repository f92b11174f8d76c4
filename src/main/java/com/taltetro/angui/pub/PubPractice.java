/*
 * Base for a question-practice screen that shows a pager of fragments in one of three lists: mode
 * 1 uses orderFragments, mode 2 randomFragments, and any other mode reciteFragments. setupPager
 * clears answers, releases old lists, restores saved state, then has the subclass build the list
 * for the mode and shows it at the saved position. In mode 2 the answers and the random index
 * order are also serialized to a file in StoragePaths.facesDir, named by the md5 of
 * buildFileKey(chapterId, mode); saveProgress writes it, restoreRandomRecord reads it and
 * reloadPractice deletes it.
 */
package com.taltetro.angui.pub;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.PubPagerAdapter;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.RandomRecord;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import app.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public abstract class PubPractice extends PubUi {
    protected AnguiApp app;
    protected PubPagerAdapter pagerAdapter;

    protected ArrayList<PubFragment> currentFragments;
    protected ArrayList<PubFragment> orderFragments;
    protected ArrayList<PubFragment> randomFragments;
    /**
     * The question order for mode 2; it is saved with the answers and restored before
     * buildRandomFragments runs.
     */
    protected ArrayList<Integer> randomIndexes;
    protected ArrayList<PubFragment> reciteFragments;

    protected int pageIndex = 0;
    /**
     * Pager position passed to submitAnswer when progress is saved.
     */
    protected int currentPosition = 0;
    protected int mode = 1;
    protected int chapterId = 1;



    /**
     * Restarts the chapter: it clears answers, stores position 0, and in mode 2 deletes the record
     * file so restoreRandomRecord finds nothing on the next setup.
     */
    protected void reloadPractice(){
        clearUdata(app,chapterId);
        currentPosition = 0;
        submitAnswer(app, 0, mode, chapterId);

        if(mode == 2){
            deleteRecord(buildFileKey(chapterId, mode));
        }
    }




    /**
     * randomIndexes is released together with randomFragments, so setupPager starts from a null
     * order before restoring one.
     */
    protected void releaseLists(){
        if(orderFragments != null){
            orderFragments.clear();
            orderFragments = null;
        }
        if(reciteFragments != null){
            reciteFragments.clear();
            reciteFragments = null;
        }
        if(randomFragments != null){
            randomFragments.clear();
            randomIndexes.clear();
            randomIndexes = null;
            randomFragments = null;
        }
        pagerAdapter = null;
    }


    /**
     * Uses the same md5-named path as readRecord and saveRecord; a missing file is a no-op.
     */
    protected void deleteRecord(String fname) {
        String fileKey = HttpUtil.md5(fname);
        String fullName = StoragePaths.facesDir + "/" + fileKey;
        AppLog.debug("read file name:" + fullName);
        File src = new File(fullName);
        if (!src.exists()) {
            AppLog.debug("file do not exist");
            return;
        }

        try {
            src.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when the file is missing or cannot be read or cast; the stream is closed on
     * every path.
     */
    protected RandomRecord readRecord(String fname) {
        String fileKey = HttpUtil.md5(fname);
        String fullName = StoragePaths.facesDir + "/" + fileKey;
        AppLog.debug("read file name:" + fullName);
        File src = new File(fullName);
        if (!src.exists()) {
            AppLog.debug("file do not exist");
            return null;
        }
        try (FileInputStream fis = new FileInputStream(src);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            return (RandomRecord) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Modes other than 2 load saved answers directly. In mode 2 a record is applied only when its
     * answer list has as many entries as the chapter's model list, so a stale record from a
     * differently sized chapter is ignored; answers and correct flags are then copied by index.
     */
    protected void restoreRandomRecord(){
        RandomRecord rc;
        if(mode != 2){
            loadSavedAnswers(app, chapterId, mode);
        }else{
            rc = readRecord(buildFileKey(chapterId, mode));
            if (rc != null) {
                ArrayList<GeneralModel> modelList = getModelList(app, chapterId);
                if (rc.getmUdataList() == null)
                    return;
                if (modelList.size() != rc.getmUdataList().size())
                    return;
                randomIndexes = rc.getmRandomData();
                for (int i = 0; i < modelList.size(); i++) {
                    modelList.get(i).getuData().setAnswer(rc.getmUdataList().get(i).getAnswer());
                    modelList.get(i).getuData().setCorrect(rc.getmUdataList().get(i).getCorrect());
                }
            }
        }
    }


    protected void  saveProgress() {
        // The position is stored for every mode; the file below is written only in mode 2, and
        // only once randomIndexes exists.
        submitAnswer(app, currentPosition, mode, chapterId);

        /* 存储随机模式记录 */
        if (mode != 2)
            return;
        ArrayList<Udata> uDatas = new ArrayList<>();
        ArrayList<GeneralModel> modelList = getModelList(app,chapterId);
        if (modelList == null || randomIndexes == null)
            return;
        for (GeneralModel model : modelList) {
            uDatas.add(model.getuData());
        }

        RandomRecord record = new RandomRecord();
        record.setmUdataList(uDatas);
        record.setmRandomData(randomIndexes);
        saveRecord(buildFileKey(chapterId, mode),record);
    }


    /**
     * A null name or record returns false. Otherwise the directory is created if needed and the
     * file's contents are replaced with one serialized RandomRecord.
     */
    protected Boolean saveRecord(String fname, RandomRecord rc) {
        if (fname == null || rc == null)
            return false;
        String fileKey = HttpUtil.md5(fname);
        AppLog.debug("save file to:" + StoragePaths.facesDir);
        File dir = new File(StoragePaths.facesDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            String fullName = StoragePaths.facesDir + "/" + fileKey;
            AppLog.debug("save file name:" + fullName);
            File fm = new File(fullName);
            fm.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(fm);
                 ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos)) {
                objectOutputStream.writeObject(rc);
            }
            AppLog.debug("record saved tosd");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppLog.error("FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.error("IOException");
        }
        return true;
    }



    protected abstract void buildOrderFragments();
    protected abstract void buildReciteFragments();
    protected abstract void buildRandomFragments();


    protected void setupPager(ViewPager pager, ImageView indicator){
        // releaseLists nulls randomIndexes, so it must run before restoreRandomRecord, which
        // refills it, and both must come before the build call that reads it.
        clearUdata(app, chapterId);
        releaseLists();
        restoreRandomRecord();
        if (mode == 1) {
            buildOrderFragments();
            currentFragments = orderFragments;
            pagerAdapter = new PubPagerAdapter(getSupportFragmentManager(), currentFragments);
            pager.setAdapter(pagerAdapter);
            indicator.setImageResource(R.drawable.order);
        } else if (mode == 2) {
            buildRandomFragments();
            currentFragments = randomFragments;
            pagerAdapter = new PubPagerAdapter(getSupportFragmentManager(), currentFragments);
            pager.setAdapter(pagerAdapter);
            indicator.setImageResource(R.drawable.random);
        } else {
            buildReciteFragments();
            currentFragments = reciteFragments;
            pagerAdapter = new PubPagerAdapter(getSupportFragmentManager(), currentFragments);
            pager.setAdapter(pagerAdapter);
            indicator.setImageResource(R.drawable.recite);
        }
        // The starting page comes from getCountForType for the current mode.
        currentPosition = getCountForType(mode);
        pager.setCurrentItem(currentPosition);
    }

}

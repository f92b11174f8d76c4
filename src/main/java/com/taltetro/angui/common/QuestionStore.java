/*
 * Holds one question bank in memory, split into one list per question type, together with the
 * menu, chapters, notes and collects. Filling must follow a fixed order: clearAll, initLists,
 * distributeModels, then markCollects and attachNotes. The last two link records to questions by
 * their 1-based position in the list of their type, so the typed lists must already be in place.
 * Type codes 1 to 6 map to single, multi, judge, blank, discuss and case, and code 7 goes to
 * readSheetList. The class has no locking, and the shown loader fills it from its own thread.
 */
package com.taltetro.angui.common;

import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.model.tiku.Category;
import com.taltetro.angui.model.tiku.Chapter;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.mystudiolib.algorithm.SortedListMap;
import app.util.AppLog;

import java.util.ArrayList;

public class QuestionStore {
    private ArrayList<GeneralModel> singleList;
    private ArrayList<GeneralModel> multiList;
    private ArrayList<GeneralModel> judgeList;
    private ArrayList<GeneralModel> blankList;
    private ArrayList<GeneralModel> caseList;
    private ArrayList<GeneralModel> discussList;
    private ArrayList<Category> sheetList;
    /**
     * Collects keyed by type code. It holds only the collects that markCollects did not drop,
     * including any whose type code is outside 1 to 6.
     */
    private SortedListMap<Integer, Collect> collectMap;
    private ArrayList<Chapter> chapterList;
    private ArrayList<Note> noteList;
    /**
     * Questions of type 7. Unlike the other typed lists, they never get notes or collects
     * attached.
     */
    private ArrayList<GeneralModel> readSheetList;

    /**
     * 设置笔记
     */
    public void attachNotes(ArrayList<Note> noteList) {
        // Each note's classify and qid are strings parsed with Integer.parseInt, so a non-numeric
        // value throws out of the loop and leaves all later notes unattached. A type code outside
        // 1 to 6 matches no case and the note is skipped.
        if (noteList == null || noteList.size() == 0) {
            return;
        }
        for (Note n : noteList) {
            AppLog.debug("note id:" + n.getId());
            int type = Integer.parseInt(n.getClassify());
            int q = Integer.parseInt(n.getQid());
            switch (type) {
                case 6: {
                    // qid is 1-based. With three case questions, qid 3 goes to index 2 and qid 4
                    // is skipped. A question's note list is created on first use, and later notes
                    // for the same question are added to it.
                    if (q > caseList.size()) {
                        break;
                    }
                    ArrayList<Note> notes = caseList.get(q - 1).getNoteList();
                    if (notes == null) {
                        notes = new ArrayList<Note>();
                        caseList.get(q - 1).setNoteList(notes);
                    }
                    notes.add(n);
                    break;
                }
                case 5: {
                    if (q > discussList.size()) {
                        break;
                    }
                    ArrayList<Note> notes = discussList.get(q - 1).getNoteList();
                    if (notes == null) {
                        notes = new ArrayList<Note>();
                        discussList.get(q - 1).setNoteList(notes);
                    }
                    notes.add(n);
                    break;
                }
                case 1: {
                    if (q > singleList.size()) {
                        break;
                    }
                    ArrayList<Note> notes = singleList.get(q - 1).getNoteList();
                    if (notes == null) {
                        notes = new ArrayList<Note>();
                        singleList.get(q - 1).setNoteList(notes);
                    }
                    notes.add(n);
                    break;
                }
                case 2: {
                    if (q > multiList.size()) {
                        break;
                    }
                    ArrayList<Note> notes = multiList.get(q - 1).getNoteList();
                    if (notes == null) {
                        notes = new ArrayList<Note>();
                        multiList.get(q - 1).setNoteList(notes);
                    }
                    notes.add(n);
                    break;
                }
                case 3: {
                    if (q > judgeList.size()) {
                        break;
                    }
                    ArrayList<Note> notes = judgeList.get(q - 1).getNoteList();
                    if (notes == null) {
                        notes = new ArrayList<Note>();
                        judgeList.get(q - 1).setNoteList(notes);
                    }
                    notes.add(n);
                    break;
                }
                case 4: {
                    // The same 1-based rule applies here, and a null blankList also skips the
                    // note.
                    if (blankList == null || q > blankList.size()) {
                        break;
                    }
                    ArrayList<Note> notes = blankList.get(q - 1).getNoteList();
                    if (notes == null) {
                        notes = new ArrayList<Note>();
                        blankList.get(q - 1).setNoteList(notes);
                    }
                    notes.add(n);
                    break;
                }
            }
        }
    }

    /**
     * 将题按类型分发 ，方便后续处理
     */
    public void distributeModels(ArrayList<GeneralModel> modelList) {
        // Requires initLists first, because it adds to the lists without null checks; a type code
        // outside 1 to 7 is dropped. Within each list, questions keep the order of modelList, and
        // the 1-based positions in notes and collects refer to that order.
        if (modelList == null) {
            return;
        }
        for (GeneralModel m : modelList) {
            switch (m.getClassify()) {
                case 6: {
                    caseList.add(m);
                    break;
                }
                case 5: {
                    discussList.add(m);
                    break;
                }
                case 1: {
                    singleList.add(m);
                    break;
                }
                case 2: {
                    multiList.add(m);
                    break;
                }
                case 3: {
                    judgeList.add(m);
                    break;
                }
                case 4: {
                    blankList.add(m);
                    break;
                }
                case 7: {
                    AppLog.debug("can read sheet ");
                    readSheetList.add(m);
                    break;
                }
            }
        }
    }

    /**
     * 清空数据
     */
    public void clearAll() {
        // Clears and nulls every list except sheetList, which keeps its value until setSheetList
        // replaces it. After this call, adding to any typed list fails until initLists runs.
        if (singleList != null) {
            singleList.clear();
            singleList = null;
        }
        if (multiList != null) {
            multiList.clear();
            multiList = null;
        }
        if (judgeList != null) {
            judgeList.clear();
            judgeList = null;
        }
        if (blankList != null) {
            blankList.clear();
            blankList = null;
        }
        if (caseList != null) {
            caseList.clear();
            caseList = null;
        }
        if (discussList != null) {
            discussList.clear();
            discussList = null;
        }
        if (readSheetList != null) {
            readSheetList.clear();
            readSheetList = null;
        }
        if (chapterList != null) {
            chapterList.clear();
            chapterList = null;
        }
        if (noteList != null) {
            noteList.clear();
            noteList = null;
        }
        if (collectMap != null) {
            collectMap.clearAll();
            collectMap = null;
        }
    }

    public ArrayList<GeneralModel> getBlankList() {
        return blankList;
    }

    public SortedListMap<Integer, Collect> getCollectMap() {
        return collectMap;
    }

    public ArrayList<GeneralModel> getCaseList() {
        return caseList;
    }

    public ArrayList<GeneralModel> getJudgeList() {
        return judgeList;
    }

    public ArrayList<Category> getSheetList() {
        return sheetList;
    }

    public ArrayList<GeneralModel> getMultiList() {
        return multiList;
    }

    public ArrayList<Chapter> getChapterList() {
        return chapterList;
    }

    public void setNoteList(ArrayList<Note> noteList) {
        this.noteList = noteList;
    }

    public ArrayList<GeneralModel> getReadSheetList() {
        return readSheetList;
    }

    public ArrayList<GeneralModel> getSingleList() {
        return singleList;
    }

    public ArrayList<GeneralModel> getDiscussList() {
        return discussList;
    }

    /**
     * Creates the seven typed lists and collectMap. sheetList, chapterList and noteList are not
     * created here and come only from their setters.
     */
    public void initLists() {
        singleList = new ArrayList<>();
        multiList = new ArrayList<>();
        judgeList = new ArrayList<>();
        caseList = new ArrayList<>();
        discussList = new ArrayList<>();
        blankList = new ArrayList<>();
        readSheetList = new ArrayList<>();
        collectMap = new SortedListMap<>();
    }

    public void setChapterList(ArrayList<Chapter> chapterList) {
        this.chapterList = chapterList;
    }

    public void setSheetList(ArrayList<Category> sheetList) {
        this.sheetList = sheetList;
    }

    /**
     * 将用户收藏记录分发给问题
     */
    public void markCollects(ArrayList<Collect> collects) {
        AppLog.debug("in mark models:");
        // nNum is 1-based like qid, so nNum 1 of type 2 marks multiList index 0. A position beyond
        // the list, or nNum 0, throws IndexOutOfBoundsException, which is printed; the collect is
        // then skipped and never reaches collectMap.
        if (collects != null && collects.size() != 0) {
            for (Collect c : collects) {
                AppLog.debug("collect class:" + c.getnClass() + "-collect num:" + c.getnNum());
                try {
                    // A type code outside 1 to 6, including 7, matches no case and throws nothing,
                    // so that collect goes into collectMap without being attached to any question.
                    switch (c.getnClass()) {
                        case 6: {
                            caseList.get(c.getnNum() - 1).setCollect(c);
                            break;
                        }
                        case 5: {
                            discussList.get(c.getnNum() - 1).setCollect(c);
                            break;
                        }
                        case 1: {
                            singleList.get(c.getnNum() - 1).setCollect(c);
                            break;
                        }
                        case 2: {
                            multiList.get(c.getnNum() - 1).setCollect(c);
                            break;
                        }
                        case 3: {
                            judgeList.get(c.getnNum() - 1).setCollect(c);
                            break;
                        }
                        case 4: {
                            blankList.get(c.getnNum() - 1).setCollect(c);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // 放入map
                collectMap.add(c.getnClass(), c);
            }
        }
    }

}

/*
 * Question record: its classify code, up to six option strings, the answer, pictures, explanation
 * and an index string, plus attached per-user state in a Collect, a Udata and a list of Notes.
 * randomSel builds a Randadapter from the current field values at most once. Randadapter reads the
 * options and answer through this class's getters, so set them before the first randomSel call.
 * ClassifiedModels routes instances by getClassify, and Randadapter treats codes 1 and 2 as single
 * and multiple choice.
 */
package com.taltetro.angui.model.tiku;

import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.pub.AnswerItem;

import java.io.Serializable;
import java.util.ArrayList;

public class GeneralModel extends AnswerItem implements Serializable {
    public Randadapter getmRandAdapter() {
        return mRandAdapter;
    }

    public void setmRandAdapter(Randadapter mRandAdapter) {
        this.mRandAdapter = mRandAdapter;
    }

    /**
     * Creates the adapter only when none exists, so later calls keep the same shuffle even after
     * options or the answer change, because the adapter copied them. Passing null to
     * setmRandAdapter allows a fresh shuffle. The answer must be non-null by then, since the
     * adapter trims it.
     */
    public void randomSel() {
        if (mRandAdapter == null) mRandAdapter = new Randadapter(this);
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getOptionE() {
        return optionE;
    }

    public void setOptionE(String optionE) {
        this.optionE = optionE;
    }

    public String getOptionF() {
        return optionF;
    }

    public void setOptionF(String optionF) {
        this.optionF = optionF;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getPinyinFirst() {
        return pinyinFirst;
    }

    public void setPinyinFirst(String pinyinFirst) {
        this.pinyinFirst = pinyinFirst;
    }


    /**
     * Codes 1 to 7 pick a list in ClassifiedModels.classify; Randadapter remaps the answer only
     * for 1 and 2.
     */
    private int classify;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    private String optionE;
    private String optionF;
    private int id;            // 题库中的id号,和collect对应
    private String question;
    private String answer;
    private String pictures;
    private String explain;
    private String pinyinFirst;     // 索引用
    private Randadapter mRandAdapter;     // 随机选项
    /**
     * This starts as null, so getNoteList returns null until setNoteList is called.
     */
    private ArrayList<Note> m_NoteList = null;    // 网友笔记
    private Collect m_Collect = null;        // 收藏
    /**
     * This starts as an empty Udata, so getuData returns non-null unless setuData is given null.
     */
    private Udata m_uData = new Udata();            // 用户数据

    public ArrayList<Note> getNoteList() {
        return m_NoteList;
    }

    public void setNoteList(ArrayList<Note> noteList) {
        m_NoteList = noteList;
    }

    @Override
    public Udata getuData() {
        return m_uData;
    }

    public void setuData(Udata userData) {
        this.m_uData = userData;
    }

    @Override
    public Collect getCollect() {
        return m_Collect;
    }

    @Override
    public void setCollect(Collect collect) {
        this.m_Collect = collect;
    }

}

/*
 * Flat record of one question found by the union search. It holds the question and bank ids, a
 * classify, the question text, six option texts from A to F, the answer, a pictures text, an
 * explanation and a pinyinFirst text. No field is required or checked.
 */
package com.taltetro.angui.model.tiku;

/**
 * A question in the union-search index, with the id of its bank.
 */
public class SearchModel {
    private int id;
    /**
     * The record names its bank only by this id; showing the bank's name needs a lookup elsewhere.
     */
    private int dbId;
    /**
     * Uses the practice screens' numbering, where BlankActivity2 passes 4 for fill-in-the-blank
     * and CaseActivity2 passes 6 for case questions.
     */
    private int classify;
    private String question;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    private String optionE;
    /**
     * There are six option fields, one more than the five taken by the legacy choice constructors;
     * an option a question lacks stays null.
     */
    private String optionF;
    private String answer;
    /**
     * One string even when there are several pictures; this class does not split it.
     */
    private String pictures;
    private String explain;
    /**
     * Stored as given; nothing here derives it from the question text.
     */
    private String pinyinFirst;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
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
}

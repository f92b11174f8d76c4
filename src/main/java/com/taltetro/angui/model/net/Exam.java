/*
 * Describes one exam: who started it, its name, start and end times, the catalog it draws from,
 * question counts and scores for each kind, the user count, an exceed flag and two codes. It is
 * Serializable with a fixed serialVersionUID and only stores values.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;

public class Exam implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Fields have package access, so code in this package can bypass the setters.
     */
    int id;
    int initiatorId;
    String initiatorName;
    String date;
    String examName;
    /**
     * The times are kept as longs while date is text, and no method here converts between them.
     */
    long startTime;
    long endTime;
    int examCatalogId;
    /**
     * Counts and scores come in pairs for three kinds of question: judge, single and multi. Counts
     * are ints but scores are floats, so fractional scores fit.
     */
    int judgeCount;
    float judgeScore;
    int singleCount;
    float singleScore;
    int multiCount;
    float multiScore;
    int users;
    /**
     * Read through isExceed rather than a get-style getter; defaults to false.
     */
    boolean exceed;
    /**
     * Both codes stay null until they are set.
     */
    String shareCode;
    String activeCode;

    public String getActiveCode() {
        return activeCode;
    }

    public String getDate() {
        return date;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getExamCatalogId() {
        return examCatalogId;
    }

    public String getExamName() {
        return examName;
    }

    public int getId() {
        return id;
    }

    public int getInitiatorId() {
        return initiatorId;
    }

    public String getInitiatorName() {
        return initiatorName;
    }

    public int getJudgeCount() {
        return judgeCount;
    }

    public float getJudgeScore() {
        return judgeScore;
    }

    public int getMultiCount() {
        return multiCount;
    }

    public float getMultiScore() {
        return multiScore;
    }

    public String getShareCode() {
        return shareCode;
    }

    public int getSingleCount() {
        return singleCount;
    }

    public float getSingleScore() {
        return singleScore;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getUsers() {
        return users;
    }

    public boolean isExceed() {
        return exceed;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExamCatalogId(int examCatalogId) {
        this.examCatalogId = examCatalogId;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setExceed(boolean exceed) {
        this.exceed = exceed;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInitiatorId(int initiatorId) {
        this.initiatorId = initiatorId;
    }

    public void setInitiatorName(String initiatorName) {
        this.initiatorName = initiatorName;
    }

    public void setJudgeCount(int judgeCount) {
        this.judgeCount = judgeCount;
    }

    public void setJudgeScore(float judgeScore) {
        this.judgeScore = judgeScore;
    }

    public void setMultiCount(int multiCount) {
        this.multiCount = multiCount;
    }

    public void setMultiScore(float multiScore) {
        this.multiScore = multiScore;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public void setSingleCount(int singleCount) {
        this.singleCount = singleCount;
    }

    public void setSingleScore(float singleScore) {
        this.singleScore = singleScore;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUsers(int users) {
        this.users = users;
    }
}

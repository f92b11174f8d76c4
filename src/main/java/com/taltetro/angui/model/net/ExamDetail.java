/*
 * Holds one exam result record: the exam's id and name, a record id, a date string, three section
 * scores and a total as floats, and the taker's user id, name and phone. Every field has a plain
 * getter and setter with no checks, so an unset number reads as 0 and an unset string as null.
 */
package com.taltetro.angui.model.net;

public class ExamDetail {

    int examId;
    int id;
    /**
     * The date is kept as an unparsed string, so its format is whatever the setter received.
     */
    String date;
    float judgeScore;
    float singleScore;
    float multiScore;
    /**
     * The total is stored as given. No code here adds judgeScore, singleScore and multiScore, so
     * it can differ from their sum when they are set separately.
     */
    float sumScore;
    int uid;
    String uname;
    String phone;
    String examName;

    public String getDate() {
        return date;
    }

    public int getExamId() {
        return examId;
    }

    public String getExamName() {
        return examName;
    }

    public int getId() {
        return id;
    }

    public float getJudgeScore() {
        return judgeScore;
    }

    public float getMultiScore() {
        return multiScore;
    }

    public String getPhone() {
        return phone;
    }

    public float getSingleScore() {
        return singleScore;
    }

    public float getSumScore() {
        return sumScore;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJudgeScore(float judgeScore) {
        this.judgeScore = judgeScore;
    }

    public void setMultiScore(float multiScore) {
        this.multiScore = multiScore;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSingleScore(float singleScore) {
        this.singleScore = singleScore;
    }

    public void setSumScore(float sumScore) {
        this.sumScore = sumScore;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}

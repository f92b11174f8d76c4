/*
 * Describes a question catalog owned by a user id, with its name, resource text, date, deleted
 * flag and a bound for each of the three question kinds also named in Exam: single, multi and
 * judge. It is Serializable with a fixed serialVersionUID.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;

public class ExamCatalog implements Serializable {
    private static final long serialVersionUID = 1L;
    int id;
    int uid;
    String dbName;
    String dbRes;
    String date;
    /**
     * Defaults to false; isDeleted reads it, and setDeleted is the only method here that changes
     * it.
     */
    boolean deleted;
    /**
     * The three bounds are ints that stay at 0 until they are set.
     */
    int singleBound;
    int multiBound;
    int judgeBound;

    public String getDate() {
        return date;
    }

    public String getDbName() {
        return dbName;
    }

    public String getDbRes() {
        return dbRes;
    }

    public int getId() {
        return id;
    }

    public int getJudgeBound() {
        return judgeBound;
    }

    public int getMultiBound() {
        return multiBound;
    }

    public int getSingleBound() {
        return singleBound;
    }

    public int getUid() {
        return uid;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setDbRes(String dbRes) {
        this.dbRes = dbRes;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJudgeBound(int judgeBound) {
        this.judgeBound = judgeBound;
    }

    public void setMultiBound(int multiBound) {
        this.multiBound = multiBound;
    }

    public void setSingleBound(int singleBound) {
        this.singleBound = singleBound;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}

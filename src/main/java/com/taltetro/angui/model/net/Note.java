/*
 * Stores one note: its id, text, a qid, classify and dbtype values, a date, the owner's id, name
 * and portrait, a thumb count and a boolean thumbed flag. Every id-like and count field is a
 * String. Paired int overloads of setId, setUid, setQid, setClassify, setDbtype and setThumbnum
 * convert their argument with String.valueOf, so numeric and text sources fill the same field, and
 * each getter returns the String form.
 */
package com.taltetro.angui.model.net;

import com.taltetro.mystudiolib.httpbase.BaseModel;

import java.io.Serializable;

/**
 * 笔记实体类
 */
public class Note extends BaseModel implements Serializable {
    /**
     * Fixed version id for Java serialization; it has to change when a field change breaks older
     * serialized copies.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String content;
    private String uid;
    private String qid;
    private String classify;
    private String date;
    private String uname;
    private String dbtype;
    private String uportrait;
    private String thumbnum;
    /**
     * Defaults to false, and unlike the string fields it has no overloaded setter.
     */
    private boolean thumbed;



    public String getClassify() {
        return classify;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getDbtype() {
        return dbtype;
    }

    public String getId() {
        return id;
    }

    public String getQid() {
        return qid;
    }

    public String getThumbnum() {
        return thumbnum;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getUportrait() {
        return uportrait;
    }

    public boolean isThumbed() {
        return thumbed;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    /**
     * For example, setClassify(3) stores "3", the same as setClassify("3"), and -1 becomes "-1"
     * with its sign kept.
     */
    public void setClassify(int classify) {
        this.classify = String.valueOf(classify);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDbtype(String dbtype) {
        this.dbtype = dbtype;
    }

    public void setDbtype(int dbtype) {
        this.dbtype = String.valueOf(dbtype);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId(int id) {
        this.id = String.valueOf(id);
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setQid(int qid) {
        this.qid = String.valueOf(qid);
    }

    public void setThumbed(boolean thumbed) {
        this.thumbed = thumbed;
    }

    public void setThumbnum(String thumbnum) {
        this.thumbnum = thumbnum;
    }

    /**
     * The count arrives as an int but is kept as text, so any arithmetic on getThumbnum's result
     * needs it parsed back to a number first.
     */
    public void setThumbnum(int thumbnum) {
        this.thumbnum = String.valueOf(thumbnum);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUid(int uid) {
        this.uid = String.valueOf(uid);
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUportrait(String uportrait) {
        this.uportrait = uportrait;
    }
}

/*
 * Serializable record of a question bank published on the server. It holds the bank's server id,
 * the uploader's uid and uname, the bank's name and description, a version text, res and textlink
 * fields, a date, and active and share flags with a share code. Setters store values as given,
 * with no checks.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;

/**
 * A question bank shared on the server by a user.
 */
public class NetDb implements Serializable {
    /**
     * An explicit serialization version, so Java does not derive one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int uid;
    private String uname;
    private String name;
    /**
     * The field is spelled discription, with accessors getDiscription and setDiscription; any
     * mapping by name must use that spelling.
     */
    private String discription;
    /**
     * The version is text, so comparing two versions needs parsing; plain string order puts "10"
     * before "9".
     */
    private String version;
    private String res;
    private String textlink;
    private String date;
    /**
     * An int flag, not a boolean; nothing here limits it to 0 and 1.
     */
    private int active;
    private int shareFlag;
    /**
     * Nothing here ties this code to shareFlag, so either can be set without the other.
     */
    private String shareCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getTextlink() {
        return textlink;
    }

    public void setTextlink(String textlink) {
        this.textlink = textlink;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getShareFlag() {
        return shareFlag;
    }

    public void setShareFlag(int shareFlag) {
        this.shareFlag = shareFlag;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }
}

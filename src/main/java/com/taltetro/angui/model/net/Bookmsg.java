/*
 * Holds one message of a conversation and keeps every field as text, including type and id. The
 * int overloads of setId and setType store the decimal string, and getType parses it back, so
 * setType(3) followed by getType() returns 3. Fields have package access, so classes in this
 * package can set them without the setters.
 */
package com.taltetro.angui.model.net;

import com.taltetro.mystudiolib.httpbase.BaseEntity;

public class Bookmsg extends BaseEntity {
    String id = null;
    String uid = null;
    String convid = null;
    String fuid = null;
    String funame = null;
    String fuportrait = null;
    String tuid = null;
    String tuname = null;
    String tuportrait = null;
    String contype = null;
    String content = null;
    String date = null;
    String type = null;

    public String getContent() {
        return content;
    }

    /**
     * A null contype reads as "0", so this getter never returns null.
     */
    public String getContype() {
        return (contype == null) ? "0" : contype;
    }

    public String getConvid() {
        return convid;
    }

    public String getDate() {
        return date;
    }

    public String getFuid() {
        return fuid;
    }

    public String getFuname() {
        return funame;
    }

    public String getFuportrait() {
        return fuportrait;
    }

    public String getId() {
        return id;
    }

    public String getTuid() {
        return tuid;
    }

    public String getTuname() {
        return tuname;
    }

    public String getTuportrait() {
        return tuportrait;
    }

    /**
     * Integer.parseInt throws NumberFormatException if type is null or not decimal text, so type
     * must be set before this is read.
     */
    public int getType() {
        return Integer.parseInt(type);
    }

    public String getUid() {
        return uid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContype(String contype) {
        this.contype = contype;
    }

    public void setConvid(String convid) {
        this.convid = convid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public void setFuname(String funame) {
        this.funame = funame;
    }

    public void setFuportrait(String fuportrait) {
        this.fuportrait = fuportrait;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public void setTuname(String tuname) {
        this.tuname = tuname;
    }

    public void setTuportrait(String tuportrait) {
        this.tuportrait = tuportrait;
    }

    public void setType(int type) {
        this.type = String.valueOf(type);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setId(int id) {
        this.id = String.valueOf(id);
    }

    public void setType(String type) {
        this.type = type;
    }
}

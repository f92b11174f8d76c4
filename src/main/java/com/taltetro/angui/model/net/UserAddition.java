/*
 * Serializable bean of one user's extra counters and flags, keyed by id and uid; vip and forbidden
 * each come with a long field (vipOut, forbiddenOut), while the rest are int. Setters store values
 * as given, with no range checks and nothing that keeps a flag in step with its long.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;

public class UserAddition implements Serializable {
    public int getForbidden() {
        return forbidden;
    }

    public long getForbiddenOut() {
        return forbiddenOut;
    }

    public int getHelpCnt() {
        return helpCnt;
    }

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public int getVip() {
        return vip;
    }

    public long getVipOut() {
        return vipOut;
    }

    public void setForbidden(int forbidden) {
        this.forbidden = forbidden;
    }

    public void setForbiddenOut(long forbiddenOut) {
        this.forbiddenOut = forbiddenOut;
    }

    public void setHelpCnt(int helpCnt) {
        this.helpCnt = helpCnt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setVipOut(long vipOut) {
        this.vipOut = vipOut;
    }

    int id;
    int uid;
    int helpCnt;
    int vip;
    long vipOut;
    int forbidden;
    long forbiddenOut;
}

/*
 * Bean for one record carrying id, uid, a date string, a helpCnt and a why code, with two named
 * codes, WHY_BUY = 1 and WHY_COST = 2; setWhy stores any int without checking it.
 */
package com.taltetro.angui.model.net;

public class UserHelp {
    /**
     * These static accessors return the same values as the public constants, so either form can be
     * used.
     */
    public static int getWhyBuy() {
        return WHY_BUY;
    }

    public static int getWhyCost() {
        return WHY_COST;
    }

    public String getDate() {
        return date;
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

    public int getWhy() {
        return why;
    }

    public String getWhyDescribe() {
        return whyDescribe;
    }

    public void setDate(String date) {
        this.date = date;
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

    public void setWhy(int why) {
        this.why = why;
    }

    public void setWhyDescribe(String whyDescribe) {
        this.whyDescribe = whyDescribe;
    }

    int id;
    int uid;
    String date;
    int helpCnt;
    int why;            // WHY_BUY 或 WHY_COST
    /**
     * Free text stored beside the code; nothing here keeps it in step with why.
     */
    String whyDescribe;
    public final static int WHY_BUY = 1;
    public final static int WHY_COST = 2;
}

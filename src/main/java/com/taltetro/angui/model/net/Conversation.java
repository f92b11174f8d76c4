/*
 * Groups the Bookmsg messages of one conversation in a LinkedList, along with a display name,
 * portrait, last message text and paging state. addMsg appends a message at the end, while addMsgs
 * puts a batch at the front. Each addNum call grows mNum by mLimit, and mIsAll is a flag that
 * callers set. Conversations are ordered by their date text.
 */
package com.taltetro.angui.model.net;

import com.taltetro.mystudiolib.httpbase.BaseEntity;

import java.util.ArrayList;
import java.util.LinkedList;

public class Conversation extends BaseEntity implements Comparable {
    private String mConvid = null;
    private String mDate = null;

    /**
     * Created empty in the constructor. setmMsgList can replace it, and addMsg and addMsgs then
     * need the new list to be non-null.
     */
    private LinkedList<Bookmsg> mMsgList = null;

    private String mPortrait = null;
    private String mName = null;

    private int mNum = 0;
    private Boolean mIsAll = false;
    private String mLastMsg = null;

    private int mLimit = 10;

    public Conversation() {
        mMsgList = new LinkedList<Bookmsg>();
    }

    public void addMsg(Bookmsg mobj) {
        mMsgList.add(mobj);
    }

    /**
     * Each element is pushed to the front in turn, so the batch ends up reversed: [x] with [a, b]
     * becomes [b, a, x]. A null list is ignored.
     */
    public void addMsgs(ArrayList<Bookmsg> list) {
        if (list != null) {
            for (Bookmsg obj : list) {
                mMsgList.addFirst(obj);
            }
        }
    }

    /**
     * mLimit is fixed at 10 and has no setter, so two calls take mNum from 0 to 20.
     */
    public void addNum() {
        mNum += mLimit;
    }

    /**
     * Compares date strings lexically. The other object must be a Conversation and both dates must
     * be non-null, otherwise a ClassCastException or NullPointerException is thrown.
     */
    @Override
    public int compareTo(Object other) {
        return mDate.compareTo(((Conversation) other).getmDate());
    }

    public String getmConvid() {
        return mConvid;
    }

    public String getmDate() {
        return mDate;
    }

    public Boolean getmIsAll() {
        return mIsAll;
    }

    public String getmLastMsg() {
        return mLastMsg;
    }

    public int getmLimit() {
        return mLimit;
    }

    public LinkedList<Bookmsg> getmMsgList() {
        return mMsgList;
    }

    public String getmName() {
        return mName;
    }

    public int getmNum() {
        return mNum;
    }

    public String getmPortrait() {
        return mPortrait;
    }

    public void setmConvid(String convid) {
        mConvid = convid;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public void setmIsAll(Boolean isAll) {
        mIsAll = isAll;
    }

    public void setmLastMsg(String lastMsg) {
        mLastMsg = lastMsg;
    }

    public void setmMsgList(LinkedList<Bookmsg> mMsgList) {
        this.mMsgList = mMsgList;
    }

    public void setmName(String name) {
        mName = name;
    }

    public void setmNum(int num) {
        mNum = num;
    }

    public void setmPortrait(String portrait) {
        mPortrait = portrait;
    }
}

/*
 * Holds the flags for pending notifications, plus the database or software version offered for
 * update. It is kept inside the profile that ProfileManager writes as JSON, so renaming or
 * removing a field changes what saved data can be read back.
 */
package com.taltetro.angui.common;

import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.SoftVersion;

import java.io.Serializable;

public class NotifyData implements Serializable {
    /**
     * Kept at 1L so that Java serialization can keep reading streams written earlier; changing it
     * makes those streams unreadable.
     */
    private static final long serialVersionUID = 1L;
    private boolean mNewComment = false;
    private boolean mNewVerify = false;
    private boolean mNewCheck = false;
    private boolean mNewSoft = false;
    private boolean mNewDatabase = false;
    private boolean mNewConversation = false;

    /**
     * Set together with mNewDatabase by ProfileManager.setNotifyDatabase, and likewise
     * mSoft4Update with mNewSoft; both stay null until a caller sets them.
     */
    private Anguidb mDb4Update = null;
    private SoftVersion mSoft4Update = null;

    /**
     * Uses the non-short-circuit | so all five flags are read, and returns true if any one of
     * check, comment, soft, database or verify is set. mNewConversation is not part of this, so a
     * conversation-only notice returns false.
     */
    public boolean fetchNotify() {
        return this.mNewCheck | this.mNewComment | this.mNewSoft | this.mNewDatabase | this.mNewVerify;
    }

    public Anguidb getmDb4Update() {
        return mDb4Update;
    }

    public SoftVersion getmSoft4Update() {
        return mSoft4Update;
    }

    public boolean ismNewCheck() {
        return mNewCheck;
    }

    public boolean ismNewComment() {
        return mNewComment;
    }

    public boolean ismNewConversation() {
        return mNewConversation;
    }

    public boolean ismNewDatabase() {
        return mNewDatabase;
    }

    public boolean ismNewSoft() {
        return mNewSoft;
    }

    public boolean ismNewVerify() {
        return mNewVerify;
    }

    public void setmDb4Update(Anguidb mDb4Update) {
        this.mDb4Update = mDb4Update;
    }

    public void setmNewCheck(boolean mNewCheck) {
        this.mNewCheck = mNewCheck;
    }

    public void setmNewComment(boolean mNewComment) {
        this.mNewComment = mNewComment;
    }

    public void setmNewConversation(boolean mNewConversation) {
        this.mNewConversation = mNewConversation;
    }

    public void setmNewDatabase(boolean mNewDatabase) {
        this.mNewDatabase = mNewDatabase;
    }

    public void setmNewSoft(boolean mNewSoft) {
        this.mNewSoft = mNewSoft;
    }

    public void setmNewVerify(boolean mNewVerify) {
        this.mNewVerify = mNewVerify;
    }

    public void setmSoft4Update(SoftVersion mSoft4Update) {
        this.mSoft4Update = mSoft4Update;
    }

}

/*
 * Records one review result for an object, with the reviewer's name, opinion, result code, read
 * flag and a java.util.Date. It is Serializable with a fixed serialVersionUID. It holds data only;
 * no method here checks or combines the fields.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;
import java.util.Date;

public class CheckDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Fields have package access, so code in this package can read and write them without the
     * accessors.
     */
    int id;
    int objectId;
    int userId;
    int type;
    String objectTitle;
    int result;
    String opinion;
    /**
     * getDate and setDate pass the same Date instance in and out without copying, so changing that
     * instance elsewhere also changes this object.
     */
    Date date;
    int isRead;
    String adminName;
    int objectType;

    public String getAdminName() {
        return adminName;
    }

    public Date getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getObjectId() {
        return objectId;
    }

    public String getObjectTitle() {
        return objectTitle;
    }

    public int getObjectType() {
        return objectType;
    }

    public String getOpinion() {
        return opinion;
    }

    public int getResult() {
        return result;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public void setObjectTitle(String objectTitle) {
        this.objectTitle = objectTitle;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}

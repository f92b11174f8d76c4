/*
 * Describes one shared resource item: its id, name, int type and location string, and the
 * uploader's id, name and portrait. It also holds creation and last dates as strings, counters for
 * comments, downloads and evaluations, a float quality, an int score and two int flags. All fields
 * are package-private with bare getters and setters, so nothing ties the counters to the records
 * they count.
 */
package com.taltetro.angui.model.net;

/**
 * 资源库实体
 */
public class Material {
    /**
     * active and deleted are plain ints with no range check, so any value a setter receives is
     * stored as is.
     */
    int active;
    int commentCount;
    /**
     * The dates stay unparsed strings, so sorting by createDate or lastDate compares text, not
     * time, unless a caller parses them.
     */
    String createDate;
    int deleted;
    /**
     * Counters start at 0 and change only through their setters; no method here increments them.
     */
    int downloadTimes;
    int evaluateTimes;
    int id;
    String lastDate;
    String location;
    String name;
    /**
     * Held as a single string; this class does not split it.
     */
    String pictures;
    /**
     * quality is a float while score is an int, so only quality keeps fractional values.
     */
    float quality;
    int score;
    int type;
    int userId;
    String userName;
    String userPortrait;

    public int getActive() {
        return active;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getDownloadTimes() {
        return downloadTimes;
    }

    public int getEvaluateTimes() {
        return evaluateTimes;
    }

    public int getId() {
        return id;
    }

    public String getLastDate() {
        return lastDate;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getPictures() {
        return pictures;
    }

    public float getQuality() {
        return quality;
    }

    public int getScore() {
        return score;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPortrait() {
        return userPortrait;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setDownloadTimes(int downloadTimes) {
        this.downloadTimes = downloadTimes;
    }

    public void setEvaluateTimes(int evaluateTimes) {
        this.evaluateTimes = evaluateTimes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPortrait(String userPortrait) {
        this.userPortrait = userPortrait;
    }


}

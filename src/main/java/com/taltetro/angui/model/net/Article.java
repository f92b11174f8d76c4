/*
 * Carries one post with its author, channel, location, counts and pictures, and is Serializable
 * with a fixed serialVersionUID. Pictures arrive as semicolon-separated strings in pictures and
 * picThumbs, and pic2List splits them into pictureList and picThumbList. Until pic2List is called,
 * or when a string is blank, the matching list keeps whatever it held before, which is null by
 * default. pictureCount is a separate field that pic2List does not touch.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Article implements Serializable{

    private static final long serialVersionUID = 1L;

    private int id;// 动态id
    private int uid;// 用户id
    private int channelId;// 频道id
    private int isHot; // 是否热门
    private int isTop; // 是否置顶
    private String uPro;// 所属省
    private String uSchool;// 所属学校
    private String uCity;// 所属城市
    private int type;// 动态类别
    private int addTime;
    private String date;
    private String title;// 标题
    private String content;// 内容
    private String commentDate; // 评论人日期
    /**
     * Source text for pictureList. The setter does not refresh the list, so pic2List must be
     * called again after this field changes.
     */
    private String pictures;// 图片,用分号隔开
    private List<String> pictureList;// 图片
    /**
     * Source text for picThumbList, split the same way as pictures.
     */
    private String picThumbs;// 图片,用分号隔开
    private List<String> picThumbList;// 缩略图列表
    private int pictureCount;//图片数量
    private int likes;// 点赞数量
    /**
     * Starts false and stays false until setUserLike is called.
     */
    private boolean isUserLike =false;//当前用户是否点赞
    private int commentCount;
    private int readCount;// 阅读数
    private int isActive;

    public int getAddTime() {
        return addTime;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }
    public int getIsActive() {
        return isActive;
    }

    public int getIsHot() {
        return isHot;
    }

    public int getIsTop() {
        return isTop;
    }

    public int getLikes() {
        return likes;
    }

    public List<String> getPicThumbList() {
        return picThumbList;
    }

    public String getPicThumbs() {
        return picThumbs;
    }

    public int getPictureCount() {
        return pictureCount;
    }

    public List<String> getPictureList() {
        return pictureList;
    }

    public String getPictures() {
        return pictures;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public String getuCity() {
        return uCity;
    }

    public String getuPro() {
        return uPro;
    }

    public String getuSchool() {
        return uSchool;
    }

    public boolean isUserLike() {
        return isUserLike;
    }

    /**
     * Splits each string on semicolons with String.split, which drops trailing empty pieces:
     * "a.jpg;b.jpg;" gives [a.jpg, b.jpg], while ";a.jpg" gives an empty first entry. Lists from
     * Arrays.asList have a fixed size, so add or remove on them throws
     * UnsupportedOperationException. A null or whitespace-only string is skipped, which leaves the
     * old list in place rather than clearing it.
     */
    public void pic2List() {
        if (this.pictures != null&&!this.pictures.trim().isEmpty()) {
            this.pictureList = Arrays.asList(this.pictures.split(";"));
        }
        if (this.picThumbs != null&&!this.picThumbs.trim().isEmpty()) {
            this.picThumbList = Arrays.asList(this.picThumbs.split(";"));
        }
    }
    public void setAddTime(int addTime) {
        this.addTime = addTime;
    }
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsActive(int isActive) {this.isActive = isActive; }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }
    public void setPicThumbList(List<String> picThumbList) {
        this.picThumbList = picThumbList;
    }
    public void setPicThumbs(String picThumbs) {
        this.picThumbs = picThumbs;
    }
    public void setPictureCount(int pictureCount) {
        this.pictureCount = pictureCount;
    }

    /**
     * Sets the list directly without updating pictures, so the two can differ until one of them is
     * rewritten.
     */
    public void setPictureList(List<String> pictureList) {
        this.pictureList = pictureList;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserLike(boolean isUserLike) {
        this.isUserLike = isUserLike;
    };

    public void setuCity(String uCity) {
        this.uCity = uCity;
    }

    public void setuPro(String uPro) {
        this.uPro = uPro;
    }

    public void setuSchool(String uSchool) {
        this.uSchool = uSchool;
    }
}

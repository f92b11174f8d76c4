/*
 * Record of one item a user collected. It holds the user's id, a collect type, ids for an article,
 * a goods item and an interest, a deletion flag, a title and a date.
 */
package com.taltetro.angui.model.net;

public class UserCollect {
    private int id;
    private int userId;
    /**
     * Nothing here enforces that only one of articleId, goodsId or interestId is set. All three
     * are independent ints that start at 0.
     */
    private int collectType;
    private int articleId;
    private int goodsId;
    private int interestId;
    /**
     * An int flag, not a boolean. This class does not hide entries marked deleted, so any
     * filtering happens where lists are built.
     */
    private int isDel;
    /**
     * Stored text, not looked up from the collected item, so it can differ from that item's
     * current title.
     */
    private String title;
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCollectType() {
        return collectType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getInterestId() {
        return interestId;
    }

    public void setInterestId(int interestId) {
        this.interestId = interestId;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

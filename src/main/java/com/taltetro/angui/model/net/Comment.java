/*
 * Serializable record of one article comment as lists show it. It holds the text and its author,
 * the article it belongs to with that article's title and author, a parent id and reply target
 * fields, counts of child comments and thumbs, a read flag and a date. The user's own like can be
 * attached afterwards. Every field is a plain value stored by its setter, and nothing here checks
 * ids or counts against each other.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;

/**
 * A comment on an article; cid is the server's id, id the local row id.
 */
public class Comment implements Serializable {
    /**
     * An explicit serialization version, so Java does not derive one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int cid;
    private int tag;
    private int articleId;
    private String articleTitle;
    private int authorId;
    private int userId;
    private String userName;
    private String userPortrait;
    /**
     * Links this comment to another by id; this class does not check that such a comment exists.
     */
    private int parentId;
    private String content;
    private int tuId;
    private String tuName;
    private int tcId;
    private String tcContent;
    /**
     * Held as sent and not derived from any list here, so it can differ from the number of replies
     * actually loaded.
     */
    private int sonNum;
    /**
     * setCommentLike does not touch this count, so a like attached locally shows here only if a
     * caller also updates the number.
     */
    private int thumbNum;
    private int type;
    /**
     * An int flag rather than a boolean; this class gives its values no meaning.
     */
    private int isRead;
    private String date;
    /**
     * The user's own like of this comment, from the local table; not sent by the server.
     */
    private ArticleCommentLike commentLike;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPortrait() {
        return userPortrait;
    }

    public void setUserPortrait(String userPortrait) {
        this.userPortrait = userPortrait;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTuId() {
        return tuId;
    }

    public void setTuId(int tuId) {
        this.tuId = tuId;
    }

    public String getTuName() {
        return tuName;
    }

    public void setTuName(String tuName) {
        this.tuName = tuName;
    }

    public int getTcId() {
        return tcId;
    }

    public void setTcId(int tcId) {
        this.tcId = tcId;
    }

    public String getTcContent() {
        return tcContent;
    }

    public void setTcContent(String tcContent) {
        this.tcContent = tcContent;
    }

    public int getSonNum() {
        return sonNum;
    }

    public void setSonNum(int sonNum) {
        this.sonNum = sonNum;
    }

    public int getThumbNum() {
        return thumbNum;
    }

    public void setThumbNum(int thumbNum) {
        this.thumbNum = thumbNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The name lacks the get prefix, so JavaBeans-style property lookup, which pairs getX with
     * setX, sees commentLike only as a write-only property.
     */
    public ArticleCommentLike fetchCommentLike() {
        return commentLike;
    }

    /**
     * May be left null, and fetchCommentLike then returns null. ArticleCommentLike is
     * Serializable, so a set like is written along with the comment.
     */
    public void setCommentLike(ArticleCommentLike commentLike) {
        this.commentLike = commentLike;
    }
}

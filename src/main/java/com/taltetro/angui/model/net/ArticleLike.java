/*
 * Plain record of one article like: the liked article's id and kind, a type code, the local row id
 * and a date text, each 0 or null until set.
 */
package com.taltetro.angui.model.net;

/**
 * A like the user gave an article, kept locally.
 */
public class ArticleLike {
    /**
     * Unlike ArticleCommentLike, this class has no commentId and is not Serializable.
     */
    private int id;
    private int type;
    private int articleType;
    private int articleId;
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getArticleType() {
        return articleType;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

/*
 * Groups a post's content text with its page of comments and its author User; unlike Article, it
 * does not implement Serializable.
 */
package com.taltetro.angui.model.net;

public class ArticleDetail {

    private String content;
    private PagesComment commentPageMap;//评论
    private User userMap;// 作者

    public PagesComment getCommentPageMap() {
        return commentPageMap;
    }

    public String getContent() {
        return content;
    }

    public User getUserMap() {
        return userMap;
    }

    public void setCommentPageMap(PagesComment commentPageMap) {
        this.commentPageMap = commentPageMap;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserMap(User userMap) {
        this.userMap = userMap;
    }
}

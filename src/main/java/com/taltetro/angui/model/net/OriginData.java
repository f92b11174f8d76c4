/*
 * Pairs a content text with a pictures text. Both stay null until set, and this class does not
 * split or parse the pictures string.
 */
package com.taltetro.angui.model.net;

public class OriginData {
    private String content;
    private String pictures;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }
}

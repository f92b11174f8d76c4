/*
 * Holds one article channel with its name, hidden flag, extra text and sort position. It is
 * Serializable without a declared serialVersionUID, so Java derives one from the class shape, and
 * adding or removing a field stops earlier serialized forms from being read.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;

public class ArticleChannel implements Serializable{

    private int id;

    private String name;

    private int isHidden;

    private String other;

    private int sortId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }
}

/*
 * A serializable detail entry holding its own int id, a catalogId, a chapter string and a dataRes
 * string, each through a plain getter and setter with no checks.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;

public class OriginDetailCatalog implements Serializable {

    private static final long serialVersionUID = 1L;

    String dataRes;
    /**
     * Kept separately from id; nothing in this class checks it against any catalog.
     */
    int catalogId;
    int id;
    String chapter;
    public int getCatalogId() {
        return catalogId;
    }
    public String getChapter() {
        return chapter;
    }
    public String getDataRes() {
        return dataRes;
    }
    public int getId() {
        return id;
    }
    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }
    public void setChapter(String chapter) {
        this.chapter = chapter;
    }
    public void setDataRes(String dataRes) {
        this.dataRes = dataRes;
    }
    public void setId(int id) {
        this.id = id;
    }


}

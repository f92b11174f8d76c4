/*
 * Holds a GeneralModel together with a string name, a string catalog and an int id through plain
 * getters and setters, with no checks; every field is package-private, so classes in the same
 * package can also reach them directly.
 */
package com.taltetro.angui.model.net;

import com.taltetro.angui.model.tiku.GeneralModel;

public class SearchItem {
    String dbName;

    public String getDbCatalog() {
        return dbCatalog;
    }

    public int getDbId() {
        return dbId;
    }

    public String getDbName() {
        return dbName;
    }

    public GeneralModel getGeneralModel() {
        return generalModel;
    }

    public void setDbCatalog(String dbCatalog) {
        this.dbCatalog = dbCatalog;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setGeneralModel(GeneralModel generalModel) {
        this.generalModel = generalModel;
    }

    String dbCatalog;
    int dbId;
    GeneralModel generalModel;
}

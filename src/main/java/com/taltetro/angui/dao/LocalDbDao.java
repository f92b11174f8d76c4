/*
 * Wraps the localdal LocalDbDao to list, find by id, insert and update LocalDb rows, building
 * condition text from ids and logging each insert result.
 */
package com.taltetro.angui.dao;

import android.content.Context;

import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

import app.util.AppLog;

public class LocalDbDao {

    private com.taltetro.angui.localdal.general.LocalDbDao dal;

    public LocalDbDao(Context context, SQLiteHelper helper) {
        this.dal = new com.taltetro.angui.localdal.general.LocalDbDao(context, helper);
    }

    public List<LocalDb> listAll() {

        // A null condition is used here to list every row.
        return dal.queryList(null);
    }


    public List<LocalDb> query(String sql) {

        return dal.queryList(sql);
    }

    public LocalDb findById(int id) {

        List<LocalDb> localDbs = dal.queryList(" And id = " + id);

        // Both no match and more than one match return null.
        if (localDbs.size() == 1) {
            return localDbs.get(0);
        } else {
            return null;
        }
    }

    public boolean save(LocalDb localDb) {
        boolean result = dal.insertLocalDb(localDb);
        AppLog.info("insert Db:" + result);
        return result;
    }

    public boolean update(LocalDb db) {
        // The update condition is a bare "id = n", while the query fragments begin with And.
        String sql = "id = " + db.getId();
        return dal.updateLocalDb(sql, db);
    }


}

/*
 * Wraps the localdal CollectDao to clear or rebuild the collect table and to list, insert and
 * update Collect rows.
 */
package com.taltetro.angui.dao;

import android.content.Context;

import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;


public class CollectDao {

    private com.taltetro.angui.localdal.general.CollectDao dal;

    public CollectDao(Context context, SQLiteHelper helper) {
        this.dal = new com.taltetro.angui.localdal.general.CollectDao(context, helper);
    }

    //clearAll
    public void clearAll() {

        dal.clearAll();
    }

    public void resetTable() {
        // The drop must come before the create. The table comes back empty, and every stored
        // collect is lost.
        dal.dropTable();
        dal.createTable();
    }

    public List<Collect> listByType(int type) {

        // Only rows of the given dbtype are returned, ordered by the class column.
        String sql = "and dbtype=" + type
                + " order by class";

        return dal.queryList(sql);
    }

    public boolean insert(Collect collect) {
        return dal.insertCollect(collect);
    }

    public boolean update(Collect c) {
        // Rows are matched on getnId(), so the Collect must already carry its stored id.
        String sql = "id = " + c.getnId();
        return dal.updateCollect(sql, c);
    }


}

/*
 * Wraps the localdal AnguidbDao to list, find by id, insert and update Anguidb rows. It builds
 * condition text from ids and logs each insert result.
 */
package com.taltetro.angui.dao;

import android.content.Context;

import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

import app.util.AppLog;

public class AnguidbDao {

    private com.taltetro.angui.localdal.general.AnguidbDao dal;

    public AnguidbDao(Context context, SQLiteHelper helper) {
        this.dal = new com.taltetro.angui.localdal.general.AnguidbDao(context, helper);
    }


    public List<Anguidb> query(String sql) {

        // The sql argument is a condition fragment handed unchanged to the dal, in the same form
        // as findById's " And id = n".
        return dal.queryList(sql);
    }

    public Anguidb findById(int id) {

        List<Anguidb> anguidbs = dal.queryList(" And id = " + id);

        // Both no match and duplicate matches return null.
        if (anguidbs.size() == 1) {
            return anguidbs.get(0);
        } else {
            return null;
        }
    }

    public boolean save(Anguidb anguidb) {
        boolean result = dal.insertAnguidb(anguidb);
        AppLog.info("insert Db:" + result);
        return result;
    }

    public boolean update(Anguidb db) {
        // The update condition is a bare "id = n", without the leading And that query fragments
        // use.
        String sql = "id = " + db.getId();
        return dal.updateAnguidb(sql, db);
    }


}

/*
 * Wraps AnguidbLocalDal to list, find by id, insert and update Anguidb rows, building the SQL
 * condition text from ids and logging each insert result.
 */
package com.taltetro.angui.dao;

import android.content.Context;

import com.taltetro.angui.localdal.general.AnguidbLocalDal;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

import app.util.AppLog;

public class AnguidbCacheDao {

    private AnguidbLocalDal dal;

    public AnguidbCacheDao(Context context, SQLiteHelper helper) {
        this.dal = new AnguidbLocalDal(context, helper);
    }


    public List<Anguidb> query(String sql) {

        // The sql argument is a condition fragment handed unchanged to the dal, written in the
        // same form as findById's " And id = n".
        return dal.queryByWhere(sql);
    }

    public Anguidb findById(int id) {

        List<Anguidb> anguidbs = dal.queryByWhere(" And id = " + id);

        // Both no match and more than one match return null.
        if (anguidbs.size() == 1) {
            return anguidbs.get(0);
        } else {
            return null;
        }
    }

    public boolean save(Anguidb anguidb) {
        boolean result = dal.saveAnguidb(anguidb);
        AppLog.info("insert Db:" + result);
        return result;
    }

    public boolean update(Anguidb db) {
        // The update condition is a bare "id = n" with no leading And, unlike the query fragments.
        String sql = "id = " + db.getId();
        return dal.updateAnguidb(sql, db);
    }


}

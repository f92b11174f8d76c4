/*
 * Wraps UserCollectLocalDal to list all UserCollect rows, insert them while logging the result,
 * and update them by id.
 */
package com.taltetro.angui.dao;

import android.content.Context;

import com.taltetro.angui.localdal.general.UserCollectLocalDal;
import com.taltetro.angui.model.net.UserCollect;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

import app.util.AppLog;

public class UserCollectDao {

    private UserCollectLocalDal dal;

    public UserCollectDao(Context context, SQLiteHelper helper) {
        this.dal = new UserCollectLocalDal(context, helper);
    }

    /**
     * A null condition passed to queryByWhere is used to list every row.
     */
    public List<UserCollect> listAll() {

        return dal.queryByWhere(null);
    }

    public boolean save(UserCollect userCollect) {
        // Returns the dal's insert result, which is also logged.
        boolean result = dal.saveUserCollect(userCollect);
        AppLog.info("insert Db:" + result);
        return result;
    }

    public boolean update(UserCollect u) {
        // Rows are matched on the entry's stored id.
        String sql = "id = " + u.getId();
        return dal.updateUserCollect(sql, u);
    }


}

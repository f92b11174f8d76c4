package com.taltetro.angui.dao;

import android.content.Context;

import com.taltetro.angui.localdal.general.UserCollectLocalDal;
import com.taltetro.angui.model.net.UserCollect;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

import lib.common.core.db.base.BaseDao;
import app.util.AppLog;

public class UserCollectDao extends BaseDao {

    private UserCollectLocalDal dal;

    public UserCollectDao(Context context, SQLiteHelper helper) {
        super(context);
        this.dal = new UserCollectLocalDal(context, helper);
    }

    /**
     * A null condition passed to queryList is used to list every row.
     */
    public List<UserCollect> listAll() {

        return dal.queryList(null);
    }

    public boolean save(UserCollect userCollect) {
        boolean result = dal.insertUserCollect(userCollect);
        AppLog.info("insert Db:" + result);
        return result;
    }

    /**
     * Updates the row whose id matches u.getId(). The result comes straight from the dal.
     */
    public boolean update(UserCollect u) {
        String sql = "id = " + u.getId();
        return dal.updateUserCollect(sql, u);
    }


}

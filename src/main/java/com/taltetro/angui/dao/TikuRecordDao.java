/*
 * Stores chapter progress records as Chapter rows through ScheduleDao. It lists them by type and
 * inserts or updates them by id.
 */
package com.taltetro.angui.dao;

import android.content.Context;

import com.taltetro.angui.localdal.general.ScheduleDao;
import com.taltetro.angui.model.tiku.Chapter;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;


public class TikuRecordDao {

    private ScheduleDao dal;

    public TikuRecordDao(Context context, SQLiteHelper helper) {
        this.dal = new ScheduleDao(context, helper);
    }


    public List<Chapter> listByType(int type) {

        // Only rows of the given dbtype are returned, ordered by classify.
        String sql = "and dbtype=" + type
                + " order by classify";

        return dal.queryList(sql);
    }

    public boolean insert(Chapter chapter) {
        return dal.insertSchedule(chapter);
    }

    public boolean update(Chapter chapter) {
        // Rows are matched on the chapter's stored id.
        String sql = "id = " + chapter.getId();
        return dal.updateSchedule(sql, chapter);
    }
}

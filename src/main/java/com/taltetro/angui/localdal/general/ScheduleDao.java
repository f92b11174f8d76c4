/*
 * Saves Chapter rows in the Schedule table. mapCursor reads id, dbtype, classify and the mode,
 * down, random and recite columns into a Chapter. toContentValues writes every field except id, so
 * SQLite assigns keys and updates never change them.
 */
package com.taltetro.angui.localdal.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltetro.angui.model.tiku.Chapter;
import com.taltetro.mystudiolib.database.base.BaseRepository;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

public class ScheduleDao extends BaseRepository {
    public ScheduleDao(Context ctx, SQLiteHelper sqlHelper) {
        super(ctx, sqlHelper);
    }

    @Override
    protected Object mapCursor(Cursor cs) {
        Chapter chapter = new Chapter();
        chapter.setId(cs.getInt(cs.getColumnIndex("id")));
        chapter.setDbType(cs.getInt(cs.getColumnIndex("dbtype")));
        chapter.setClassify(cs.getInt(cs.getColumnIndex("classify")));
        chapter.setMode(cs.getInt(cs.getColumnIndex("mode")));
        chapter.setDown(cs.getInt(cs.getColumnIndex("down")));
        chapter.setRandom(cs.getInt(cs.getColumnIndex("random")));
        chapter.setRecite(cs.getInt(cs.getColumnIndex("recite")));
        return chapter;
    }

    public ContentValues toContentValues(Chapter chapter) {
        ContentValues values = new ContentValues();
        values.put("classify", chapter.getClassify());
        values.put("dbtype", chapter.getDbType());
        values.put("mode", chapter.getMode());
        values.put("down", chapter.getDown());
        values.put("random", chapter.getRandom());
        values.put("recite", chapter.getRecite());
        return values;
    }

    public List<Chapter> queryList(String wherelSQL) {
        // A filter is appended after "Where 1=1 ", so it starts with AND, e.g. "AND dbtype=2 AND
        // classify=4"; null returns all rows.
        String sql = ((wherelSQL == null) ? "Select * From Schedule ORDER BY type" : "Select * From Schedule Where 1=1 " + wherelSQL);
        return super.queryList(sql);
    }

    protected String[] getTableInfo() {
        return new String[]{"Schedule", "id"};
    }

    public boolean insertSchedule(Chapter chapter) {
        ContentValues newValues = toContentValues(chapter);
        long index = getDatabase().insert(getTableInfo()[0], null, newValues);
        // The new row id is copied into the chapter so updateSchedule can target it later; -1
        // means the insert failed.
        chapter.setId((int) index);
        return (index > 0);
    }

    public boolean updateSchedule(String where, Chapter chapter) {
        ContentValues newValues = toContentValues(chapter);
        // where is applied as written, without "1=1", so it is a bare condition such as "id=3"; a
        // null where updates every row.
        return getDatabase().update(getTableInfo()[0], newValues, where, null) > 0;
    }
}

/*
 * Stores Collect records in the Collect table and can also clear, drop and recreate that table.
 * Rows are read through mapCursor and written through toContentValues. Because id is never
 * written, inserts always take a new AUTOINCREMENT key and updates leave keys unchanged. Calling
 * dropTable and then createTable rebuilds an empty table together with its dbtype index.
 */
package com.taltetro.angui.localdal.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.mystudiolib.database.base.BaseRepository;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

public class CollectDao extends BaseRepository {
    public CollectDao(Context ctx, SQLiteHelper sqlHelper) {
        super(ctx, sqlHelper);
    }

    @Override
    protected Object mapCursor(Cursor cs) {
        Collect collect = new Collect();
        collect.setnId(cs.getInt(cs.getColumnIndex("id")));
        collect.setnDbType(cs.getInt(cs.getColumnIndex("dbtype")));
        collect.setnClass(cs.getInt(cs.getColumnIndex("class")));
        collect.setnNum(cs.getInt(cs.getColumnIndex("num")));
        collect.setIsWrong(cs.getInt(cs.getColumnIndex("iswrong")));
        collect.setM_nIsHidden(cs.getInt(cs.getColumnIndex("ishidden")));
        collect.setIsCollect(cs.getInt(cs.getColumnIndex("iscollect")));
        collect.setWrongNum(cs.getInt(cs.getColumnIndex("wrongnum")));
        collect.setstrDoneRecord(cs.getString(cs.getColumnIndex("donerecord")));
        return collect;
    }

    public ContentValues toContentValues(Collect collect) {
        ContentValues values = new ContentValues();
        values.put("dbtype", collect.getnDbType());
        values.put("class", collect.getnClass());
        values.put("num", collect.getnNum());
        values.put("iswrong", collect.getIsWrong());
        values.put("iscollect", collect.getIsCollect());
        values.put("wrongnum", collect.getWrongNum());
        values.put("ishidden", collect.getM_nIsHidden());
        values.put("donerecord", collect.getstrDoneRecord());
        return values;
    }

    public List<Collect> queryList(String wherelSQL) {
        // Only the unfiltered query sorts by class. A caller's filter replaces the ORDER BY, so it
        // must add its own when order matters, e.g. "AND dbtype=2 ORDER BY class".
        String sql = ((wherelSQL == null) ? "Select * From Collect ORDER BY class" : "Select * From Collect Where 1=1 " + wherelSQL);
        return super.queryList(sql);
    }

    protected String[] getTableInfo() {
        return new String[]{"Collect", "id"};
    }

    public boolean insertCollect(Collect item) {
        ContentValues newValues = toContentValues(item);
        long index = getDatabase().insert(getTableInfo()[0], null, newValues);
        // The new row id is copied back into the item so later updates can target it; -1 means the
        // insert failed.
        item.setnId((int) index);
        return (index > 0);
    }

    public boolean updateCollect(String where, Collect collect) {
        ContentValues newValues = toContentValues(collect);
        return getDatabase().update(getTableInfo()[0], newValues, where, null) > 0;
    }

    public void clearAll() {
        // The rows are removed but the table and its AUTOINCREMENT counter stay, so ids after
        // clearAll continue above the highest one used before.
        getDatabase().execSQL("Delete From Collect");
    }

    public void dropTable() {
        getDatabase().execSQL("Drop Table If Exists Collect");
    }

    /**
     * The same table and index as MySqlHelper creates.
     */
    public void createTable() {
        // id is the primary key, and dbtype, class and num are NOT NULL; IF NOT EXISTS makes a
        // repeated call do nothing.
        getDatabase().execSQL("Create TABLE IF NOT EXISTS Collect ([id] integer PRIMARY KEY AUTOINCREMENT NOT NULL"
                + ",[dbtype] integer NOT NULL,[class] integer NOT NULL,[num] integer NOT NULL,[iswrong] integer"
                + ",[iscollect] integer,[ishidden] integer,[wrongnum] integer,[donerecord] varchar(50))");
        getDatabase().execSQL("CREATE INDEX IF NOT EXISTS db_type ON Collect (dbtype)");
    }
}

/*
 * Keeps LocalDb records in the localDbs table, which has the same columns as the loadedDbs table
 * handled by AnguidbDao plus net_id, share_flag and share_code. mapCursor and toContentValues
 * convert between rows and objects, and insertLocalDb and updateLocalDb write the converted values
 * to that table.
 */
package com.taltetro.angui.localdal.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.mystudiolib.database.base.BaseRepository;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

public class LocalDbDao extends BaseRepository {
    public LocalDbDao(Context ctx, SQLiteHelper sqlHelper) {
        super(ctx, sqlHelper);
    }

    @Override
    protected Object mapCursor(Cursor cs) {
        LocalDb obj = new LocalDb();
        // The integer id becomes text because LocalDb stores ids as strings; toContentValues
        // parses it back into an integer.
        obj.setId(String.valueOf(cs.getInt(cs.getColumnIndex("id"))));
        obj.setNetId(cs.getInt(cs.getColumnIndex("net_id")));
        obj.setName(cs.getString(cs.getColumnIndex("name")));
        obj.setVersion(cs.getString(cs.getColumnIndex("version")));
        obj.setContent(cs.getString(cs.getColumnIndex("content")));
        obj.setPwd(cs.getString(cs.getColumnIndex("pwd")));
        obj.setRes(cs.getString(cs.getColumnIndex("res")));
        obj.setDate(cs.getString(cs.getColumnIndex("date")));
        obj.setTextlink(cs.getString(cs.getColumnIndex("textlink")));
        // String.valueOf returns the text "null" when the isactive cell is NULL.
        obj.setIsactive(String.valueOf(cs.getString(cs.getColumnIndex("isactive"))));
        obj.setDiscription(cs.getString(cs.getColumnIndex("discription")));
        obj.setShareFlag(cs.getInt(cs.getColumnIndex("share_flag")));
        obj.setShareCode(cs.getString(cs.getColumnIndex("share_code")));
        return obj;
    }

    public ContentValues toContentValues(LocalDb obj) {
        ContentValues values = new ContentValues();
        // A null id is left out so SQLite assigns the key; any other id must be numeric text, so
        // "12" is written as 12.
        if (obj.getId() != null)
            values.put("id", Integer.valueOf(obj.getId()));
        values.put("net_id", obj.getNetId());
        values.put("name", obj.getName());
        values.put("version", obj.getVersion());
        values.put("content", obj.getContent());
        values.put("pwd", obj.getPwd());
        values.put("res", obj.getRes());
        values.put("date", obj.getDate());
        values.put("textlink", obj.getTextlink());
        // isactive must be numeric text; null or "null" makes Integer.valueOf throw
        // NumberFormatException.
        values.put("isactive", Integer.valueOf(obj.getIsactive()));
        values.put("discription", obj.getDiscription());
        values.put("share_flag", obj.getShareFlag());
        values.put("share_code", obj.getShareCode());
        return values;
    }

    public List<LocalDb> queryList(String wherelSQL) {
        String sql = ((wherelSQL == null) ? "Select * From localDbs" : "Select * From localDbs Where 1=1 " + wherelSQL);
        return super.queryList(sql);
    }

    protected String[] getTableInfo() {
        return new String[]{"localDbs", "id"};
    }

    public boolean insertLocalDb(LocalDb db) {
        ContentValues newValues = toContentValues(db);
        long index = getDatabase().insert(getTableInfo()[0], null, newValues);
        // The row id is stored back as text, so a failed insert leaves the id as "-1" and returns
        // false.
        db.setId(String.valueOf(index));
        return (index > 0);
    }

    public boolean updateLocalDb(String where, LocalDb db) {
        ContentValues newValues = toContentValues(db);
        // update returns the number of rows changed. where is a bare condition with no "1=1"
        // prefix, and a null where changes every row.
        int update = getDatabase().update(getTableInfo()[0], newValues, where, null);
        return update > 0;
    }
}

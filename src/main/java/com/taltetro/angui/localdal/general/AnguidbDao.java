/*
 * Maps Anguidb objects to and from rows of the loadedDbs table on top of BaseRepository. mapCursor
 * builds an object from the current cursor row, and toContentValues turns an object into column
 * values. The insert and update methods write those values through getDatabase into the table
 * named by getTableInfo.
 */
package com.taltetro.angui.localdal.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.mystudiolib.database.base.BaseRepository;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

public class AnguidbDao extends BaseRepository {
    public AnguidbDao(Context ctx, SQLiteHelper sqlHelper) {
        super(ctx, sqlHelper);
    }

    @Override
    protected Object mapCursor(Cursor cs) {
        Anguidb anguidb = new Anguidb();
        anguidb.setId(String.valueOf(cs.getInt(cs.getColumnIndex("id"))));
        anguidb.setName(cs.getString(cs.getColumnIndex("name")));
        anguidb.setVersion(cs.getString(cs.getColumnIndex("version")));
        anguidb.setContent(cs.getString(cs.getColumnIndex("content")));
        anguidb.setPwd(cs.getString(cs.getColumnIndex("pwd")));
        anguidb.setRes(cs.getString(cs.getColumnIndex("res")));
        anguidb.setDate(cs.getString(cs.getColumnIndex("date")));
        anguidb.setTextlink(cs.getString(cs.getColumnIndex("textlink")));
        anguidb.setIsactive(String.valueOf(cs.getString(cs.getColumnIndex("isactive"))));
        anguidb.setDiscription(cs.getString(cs.getColumnIndex("discription")));
        return anguidb;
    }

    public ContentValues toContentValues(Anguidb anguidb) {
        ContentValues values = new ContentValues();
        // The id is written only when it is set, so inserting a fresh object lets SQLite pick the
        // key; a set id must be numeric text, or Integer.valueOf throws NumberFormatException.
        if (anguidb.getId() != null)
            values.put("id", Integer.valueOf(anguidb.getId()));
        values.put("name", anguidb.getName());
        values.put("version", anguidb.getVersion());
        values.put("content", anguidb.getContent());
        values.put("pwd", anguidb.getPwd());
        values.put("res", anguidb.getRes());
        values.put("date", anguidb.getDate());
        values.put("textlink", anguidb.getTextlink());
        // isactive is stored as an integer, so its text must be digits: "1" becomes 1, while null
        // or "null" throws NumberFormatException.
        values.put("isactive", Integer.valueOf(anguidb.getIsactive()));
        values.put("discription", anguidb.getDiscription());
        return values;
    }

    public List<Anguidb> queryList(String wherelSQL) {
        // Conditions are appended after "Where 1=1 ", so they start with AND: "AND name='x'" gives
        // "Select * From loadedDbs Where 1=1 AND name='x'". Null selects every row.
        String sql = ((wherelSQL == null) ? "Select * From loadedDbs" : "Select * From loadedDbs Where 1=1 " + wherelSQL);
        return super.queryList(sql);
    }

    protected String[] getTableInfo() {
        return new String[]{"loadedDbs", "id"};
    }

    public boolean insertAnguidb(Anguidb anguidb) {
        ContentValues newValues = toContentValues(anguidb);
        // insert returns the new row id, or -1 on failure; that value is written back as text, so
        // a failed insert leaves the id as "-1" and returns false.
        long index = getDatabase().insert(getTableInfo()[0], null, newValues);
        anguidb.setId(String.valueOf(index));
        return (index > 0);
    }

    public boolean updateAnguidb(String where, Anguidb anguidb) {
        ContentValues newValues = toContentValues(anguidb);
        return getDatabase().update(getTableInfo()[0], newValues, where, null) > 0;
    }

}

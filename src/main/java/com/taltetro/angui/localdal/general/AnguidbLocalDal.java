/*
 * Maps rows of the searchDbs SQLite table to Anguidb objects and back, on top of BaseRepository.
 * Reads go through queryByWhere, which builds a SELECT and hands it to the inherited queryList,
 * while mapCursor turns one cursor row into an Anguidb. Writes go through toContentValues, which
 * feeds both saveAnguidb and updateAnguidb. Both write paths take the table name from
 * getTableInfo, so they always target the same table.
 */
package com.taltetro.angui.localdal.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.mystudiolib.database.base.BaseRepository;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

public class AnguidbLocalDal extends BaseRepository {

    public AnguidbLocalDal(Context ctx,SQLiteHelper db) {
        super(ctx,db);
    }

    @Override
    protected Object mapCursor(Cursor cursor) {
        Anguidb anguidb =new Anguidb();
        anguidb.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("id"))));
        anguidb.setName(cursor.getString(cursor.getColumnIndex("name")));
        anguidb.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        anguidb.setContent(cursor.getString(cursor.getColumnIndex("content")));
        anguidb.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
        anguidb.setRes(cursor.getString(cursor.getColumnIndex("res")));
        anguidb.setDate(cursor.getString(cursor.getColumnIndex("date")));
        anguidb.setTextlink(cursor.getString(cursor.getColumnIndex("textlink")));
        anguidb.setIsactive(String.valueOf(cursor.getString(cursor.getColumnIndex("isactive"))));
        anguidb.setDiscription(cursor.getString(cursor.getColumnIndex("discription")));

        return anguidb;
    }

    /**
     * Builds the column values for insert and update. The id and isactive values must hold decimal
     * integer text, because Integer.valueOf throws NumberFormatException on null or other text.
     * Only id may be null, and then its column is left out of the values.
     */
    public ContentValues toContentValues(Anguidb anguidb) {
        ContentValues contentValues = new ContentValues();
        if(anguidb.getId()!=null) {
            contentValues.put("id",Integer.valueOf(anguidb.getId()));
        }
        contentValues.put("name",anguidb.getName());
        contentValues.put("version",anguidb.getVersion());
        contentValues.put("content",anguidb.getContent());
        contentValues.put("pwd",anguidb.getPwd());
        contentValues.put("res",anguidb.getRes());
        contentValues.put("date",anguidb.getDate());
        contentValues.put("textlink",anguidb.getTextlink());
        contentValues.put("isactive",Integer.valueOf(anguidb.getIsactive()));
        contentValues.put("discription",anguidb.getDiscription());

        return contentValues;
    }

    /**
     * The where text is appended after a fixed 1=1 condition, so it must start with a connector:
     * "and name='x'" yields Select * From searchDbs Where 1=1 and name='x'. A null where selects
     * every row, and so does an empty one.
     */
    public List<Anguidb> queryByWhere(String where) {
        String sql = "Select * From searchDbs";
        if(where!=null)
            sql+=" Where 1=1 "+where;
        return queryList(sql);
    }

    /**
     * Element 0 is the table name used by saveAnguidb and updateAnguidb; element 1 names the key
     * column.
     */
    protected String[] getTableInfo() {
        return new String[] { "searchDbs", "id" };
    }

    /**
     * Inserts the entity and writes the value returned by insert back into its id as text, even
     * when that value is not positive. Only a positive value is reported as success.
     */
    public boolean saveAnguidb(Anguidb anguidb)
    {
        ContentValues contentValues = toContentValues(anguidb);
        long ret = getDatabase().insert(getTableInfo()[0], null,contentValues);
        anguidb.setId(String.valueOf(ret));
        return ret > 0;
    }

    /**
     * Unlike in queryByWhere, where is a bare clause here, such as id=3, with no leading
     * connector. Every column from toContentValues is rewritten, including id when it is set, and
     * true means at least one row changed.
     */
    public boolean updateAnguidb(String where,Anguidb anguidb)
    {
        ContentValues contentValues = toContentValues(anguidb);
        return getDatabase().update(getTableInfo()[0],contentValues,where,null) > 0;
    }
}

/*
 * Stores Note records in the Note table and can clear, drop and recreate that table. Unlike the
 * other DAOs here, toContentValues always writes the id and insertNote does not copy a row id
 * back. A note therefore keeps the id it already has, and that id becomes the row key.
 */
package com.taltetro.angui.localdal.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltetro.angui.model.net.Note;
import com.taltetro.mystudiolib.database.base.BaseRepository;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

public class NoteDao extends BaseRepository {
    public NoteDao(Context ctx, SQLiteHelper sqlHelper) {
        super(ctx, sqlHelper);
    }

    @Override
    protected Object mapCursor(Cursor cs) {
        Note note = new Note();
        note.setId(cs.getInt(cs.getColumnIndex("id")));
        note.setDbtype(cs.getInt(cs.getColumnIndex("dbtype")));
        note.setClassify(cs.getInt(cs.getColumnIndex("classify")));
        note.setThumbnum(cs.getInt(cs.getColumnIndex("thumbnum")));
        note.setQid(cs.getInt(cs.getColumnIndex("qid")));
        note.setUid(cs.getInt(cs.getColumnIndex("uid")));
        note.setUname(cs.getString(cs.getColumnIndex("uname")));
        note.setUportrait(cs.getString(cs.getColumnIndex("uportrait")));
        note.setContent(cs.getString(cs.getColumnIndex("content")));
        note.setDate(cs.getString(cs.getColumnIndex("date")));
        // A null dbtype from the getter falls back to 1, so returned notes carry dbtype 1 instead
        // of null.
        if (note.getDbtype() == null) {
            note.setDbtype(1);
        }
        return note;
    }

    public ContentValues toContentValues(Note note) {
        ContentValues values = new ContentValues();
        // The id is written even when it is unset, so two inserts with the same id clash on the
        // primary key and the second one returns false.
        values.put("id", note.getId());
        values.put("qid", note.getQid());
        values.put("classify", note.getClassify());
        values.put("dbtype", note.getDbtype());
        values.put("uid", note.getUid());
        values.put("uname", note.getUname());
        values.put("uportrait", note.getUportrait());
        values.put("content", note.getContent());
        values.put("thumbnum", note.getThumbnum());
        values.put("date", note.getDate());
        return values;
    }

    public List<Note> queryList(String wherelSQL) {
        // The unfiltered query sorts by date as text because date is a varchar column. A filter
        // replaces the ORDER BY and starts with AND after "Where 1=1 ".
        String sql = ((wherelSQL == null) ? "Select * From Note ORDER BY date" : "Select * From Note Where 1=1 " + wherelSQL);
        return super.queryList(sql);
    }

    protected String[] getTableInfo() {
        return new String[]{"Note", "id"};
    }

    public boolean insertNote(Note note) {
        ContentValues newValues = toContentValues(note);
        long index = getDatabase().insert(getTableInfo()[0], null, newValues);
        return (index > 0);
    }

    public boolean updateNote(String where, Note note) {
        ContentValues newValues = toContentValues(note);
        int update = getDatabase().update(getTableInfo()[0], newValues, where, null);
        return (update > 0);
    }

    public void clearAll() {
        getDatabase().execSQL("Delete From Note");
    }

    public void dropTable() {
        getDatabase().execSQL("Drop Table If Exists Note");
    }

    /**
     * The same table as MySqlHelper creates.
     */
    public void createTable() {
        // qid, uid, uname, dbtype, classify and content are NOT NULL, so a note with a null uname
        // or content fails to insert and insertNote returns false.
        getDatabase().execSQL("Create TABLE IF NOT EXISTS Note([id] integer PRIMARY KEY NOT NULL,[qid] integer NOT NULL"
                + ",[uid] integer NOT NULL,[uname] varchar(255) NOT NULL,[uportrait] varchar(255)"
                + ",[dbtype] integer NOT NULL,[classify] integer NOT NULL,[content] varchar(255) NOT NULL"
                + ",[thumbnum] integer,[date] varchar(255))");
    }
}

/*
 * Wraps the localdal NoteDao to clear or rebuild the note table and to list, insert and update
 * notes filtered by type and user.
 */
package com.taltetro.angui.dao;

import android.content.Context;

import com.taltetro.angui.model.net.Note;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;


public class NoteDao {

    private com.taltetro.angui.localdal.general.NoteDao dal;

    public NoteDao(Context context, SQLiteHelper helper) {
        this.dal = new com.taltetro.angui.localdal.general.NoteDao(context, helper);
    }

    //clearAll
    public void clearAll() {

        dal.clearAll();
    }

    public void resetTable() {
        // The table is dropped before it is recreated, so every stored note is lost.
        dal.dropTable();
        dal.createTable();
    }

    public List<Note> listByTypeAndUser(int type, String uid) {

        // A non-null uid is quoted, with any single quotes doubled. A null uid is appended as the
        // bare word null. Results are ordered by classify.
        String sql = "and dbtype=" + type
                + " and uid=" + (uid == null ? null : "'" + uid.replace("'", "''") + "'")
                + " order by classify";

        return dal.queryList(sql);
    }

    public boolean insert(Note n) {
        return dal.insertNote(n);
    }

    public boolean update(Note n) {
        // Rows are matched on the note's own id.
        String sql = "id = " + n.getId();
        return dal.updateNote(sql, n);
    }

}

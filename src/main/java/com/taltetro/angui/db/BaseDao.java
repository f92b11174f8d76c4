package com.taltetro.angui.db;

import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Table access on a question-bank database. The database is opened on the first getDatabase call
 * with the empty password: the banks are written and read as plain files.
 */
public abstract class BaseDao {

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public BaseDao(Context context, SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public SQLiteOpenHelper getHelper() {
        return helper;
    }

    public SQLiteDatabase getDatabase() {
        if (database == null) {
            database = helper.getWritableDatabase("");
        }
        return database;
    }

    protected abstract Object fromCursor(Cursor cursor);

    protected List queryList(String sql) {
        List list = new ArrayList();
        Cursor cursor = getDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            list.add(fromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * options follows "Where 1=1", so it begins with "and".
     */
    protected boolean exists(String table, String options) {
        Cursor cursor = getDatabase().rawQuery("Select 1 From " + table + " Where 1=1 " + options, null);
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }
}

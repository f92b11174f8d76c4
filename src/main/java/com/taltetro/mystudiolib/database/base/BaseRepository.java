/*
 * Base for repositories over an SQLiteHelper: the writable database opens on first use and is
 * reused, subclasses turn each cursor row into an object through mapCursor, and queryList runs raw
 * SQL into a list.
 */
package com.taltetro.mystudiolib.database.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRepository {
	
	private SQLiteDatabase database;
	private SQLiteHelper helper;

	public BaseRepository(Context context, SQLiteHelper helper) {
		this.helper=helper;

		
	}
	


	/**
	 * Pair with setTransactionSuccessful and endTransaction; ending without the success call
	 * rolls the transaction back.
	 */
	public void beginTransaction() {
		getDatabase().beginTransaction();
	}

	



    protected List cursorToList(Cursor cursor) {
        List list = new ArrayList();
        // Reads every row and then closes the cursor, so callers must not use it afterward.
        while (cursor.moveToNext()) {
            Object element = mapCursor(cursor);
            list.add(element);
        }
        cursor.close();
        return list;
    }
    


    protected Boolean deleteWhere(String tableName, String whereClause) {
        // whereClause is appended after " 1=1 ", so it should begin with a connective such as "
        // AND id=5"; an empty clause deletes every row. The result is true even when no row
        // matched.
        return getDatabase().delete(tableName, " 1=1 " + whereClause, null) >= 0;
    }

	public void endTransaction() {
		getDatabase().endTransaction();
	}
	
	protected abstract Object mapCursor(Cursor cursor);

	
	public Cursor rawQuery(String sql) {
		return getDatabase().rawQuery(sql, null);
	}

	


    public SQLiteDatabase getDatabase() {
        if (database == null) {
           database = helper.getWritableDatabase();
        }
        return database;
    }

    protected List queryList(String sql) {
        return cursorToList(rawQuery(sql));
    }

	public void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();		
	}

}

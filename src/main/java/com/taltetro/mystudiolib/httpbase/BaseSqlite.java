/*
 * Base for one-table SQLite stores: subclasses supply the table name, column list and create and
 * drop SQL, and the inner DbHelper builds the schema from them. Each public operation opens the
 * database, makes one call and closes it in finally, printing exceptions instead of throwing them.
 */
package com.taltetro.mystudiolib.httpbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public abstract class BaseSqlite {

	private SQLiteDatabase database;


	protected abstract String  getTableName();
	
	protected abstract String  getDropTableSql();
	protected abstract String  getCreateTableSql();
	
	protected abstract String[] getColumnNames();
	
	
	protected class DbHelper extends SQLiteOpenHelper
	{

		/**
		 * The outer instance whose abstract SQL methods the helper calls.
		 */
		BaseSqlite owner = BaseSqlite.this;

		protected DbHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(owner.getCreateTableSql());
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// Any version increase drops the table and recreates it empty, so stored rows do not
			// survive an upgrade.
			db.execSQL(owner.getDropTableSql());
			onCreate(db);
			
		}
		
	}
	
	private DbHelper dbHelper;
	private Cursor cursor;

	/**
	 * name is the database file in the app's databases folder; version starts at 1.
	 */
	protected BaseSqlite(Context context, String name, int version) {
		// The database file is not opened here; that happens on the first operation.
		dbHelper = new DbHelper(context, name, version);
	}
	
	public void delete(String whereClause, String[] whereArgs) {
		try{
			database = dbHelper.getWritableDatabase();
			database.delete(getTableName(), whereClause, whereArgs);
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			database.close();
		}
		
	}
	

	
	public ArrayList<ArrayList<String>>  query(String selection, String[] selectionArgs) {
		
		ArrayList<ArrayList<String>> results=new ArrayList<ArrayList<String>>();
		// Reset first so the finally block closes only what this call opened.
		cursor = null;
		database = null;
		
		try {
			database = dbHelper.getReadableDatabase();

			cursor = database.query(getTableName(), getColumnNames(), selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				ArrayList<String> item=new ArrayList<String>();
				// Each row becomes a list of column values read as strings in getColumnNames
				// order; a failure mid-read returns the rows gathered so far.
				for (int col = 0; col < cursor.getColumnCount(); col++) {
					item.add(cursor.getString(col));
				}
				
				results.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		
		
		return results;
		
	}
	
	public void update(ContentValues values, String where, String[] whereArgs) {
		
		try {
			database = dbHelper.getWritableDatabase();
			database.update(getTableName(), values, where, whereArgs);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			database.close();
		}
		
	}
}

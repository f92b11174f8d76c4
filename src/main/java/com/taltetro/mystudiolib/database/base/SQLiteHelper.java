/*
 * Logs around database creation and upgrade and hands the work to the subclass's createTables and
 * upgradeTables; SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored
 * version is lower than the one given.
 */
package com.taltetro.mystudiolib.database.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppLog;

public abstract class SQLiteHelper extends SQLiteOpenHelper {

	protected SQLiteHelper(Context context, String name, int version) {
		// Passing null selects the default cursor factory.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		AppLog.info("sqlitehelper oncreate start");
		createTables(db);
		AppLog.info("sqlitehelper oncreate stop");
	}

	protected abstract void createTables(SQLiteDatabase db);

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLog.info("sqlitehelper onupgrade start");
		upgradeTables(db, oldVersion, newVersion);
		AppLog.info("sqlitehelper onupgrade stop");
	}

	protected abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

}

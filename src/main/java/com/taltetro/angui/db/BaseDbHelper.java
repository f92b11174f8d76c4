/*
 * Opens a question-bank database through SQLCipher with the default cursor factory. Creating and
 * upgrading its tables is left to subclasses; onCreate and onUpgrade forward to them unchanged.
 */
package com.taltetro.angui.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Helper of a question-bank database, opened through SQLCipher; subclasses create and upgrade the
 * tables.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

    /**
     * The version given here decides whether onUpgradeTables runs.
     */
    public BaseDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onCreateTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgradeTables(db, oldVersion, newVersion);
    }

    protected abstract void onCreateTables(SQLiteDatabase db);

    protected abstract void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);
}

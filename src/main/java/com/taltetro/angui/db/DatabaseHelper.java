/*
 * Holds one shared SQLite database for the legacy quiz, opened by name and given the three error
 * tables. init must run before getInstance, and open before getDatabase, or each returns null.
 */
package com.taltetro.angui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The legacy quiz's database: one instance per application context, opened once by name. It holds
 * the error tables of the three majors.
 */
public class DatabaseHelper {
    private static DatabaseHelper instance;

    private final Context context;
    private SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Contexts are compared by identity, so a different context gets a new instance whose
        // database is not yet open.
        if (instance == null || instance.context != context) {
            instance = new DatabaseHelper(context);
        }
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    public void open(String name) {
        if (database != null && database.isOpen()) {
            return;
        }
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        // IF NOT EXISTS keeps existing rows across opens.
        for (String table : new String[]{"bderror", "xlerror", "pderror"}) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + table
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, number INTEGER)");
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}

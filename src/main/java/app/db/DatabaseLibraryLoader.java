package app.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Loads the libraries of the encrypted database engine that the question banks are opened with;
 * runs once at start, before the first bank is read.
 */
public class DatabaseLibraryLoader {

    private final Context context;

    public DatabaseLibraryLoader(Context context) {
        this.context = context;
    }

    public void loadLibs() {
        SQLiteDatabase.loadLibs(context);
    }
}

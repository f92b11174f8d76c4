/*
 * Copies a named SQLite database file into the app's databases directory on first use, and records
 * the copy in SharedPreferences so that later calls skip it. init must run first, because
 * getInstance returns null until then and prepareDatabase needs the stored context.
 * prepareDatabase builds the target path from the application data directory and checks a
 * per-database flag. It creates the directory when it is missing, then calls copyFile, which
 * prefers a file in StoragePaths.facesDir over the bundled asset of the same name.
 */
package app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import app.util.AppLog;
import com.taltetro.mystudiolib.httpbase.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class DatabaseManager
{
    /**
     * Stays null until init is called.
     */
    private static DatabaseManager instance = null;
    private Context context = null;
    private HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
    /**
     * The data directory fills the placeholder, giving <dataDir>/databases.
     */
    private static String DATABASES_PATH_FORMAT = "%s/databases";

    private String getDatabasesDirectory()
    {
        return String.format(DATABASES_PATH_FORMAT, this.context.getApplicationInfo().dataDir);
    }

    /**
     * Joins the parts with a plain slash, so a name such as "a.db" becomes
     * <dataDir>/databases/a.db.
     */
    private String getDatabasePath(String database)
    {
        String directory = this.getDatabasesDirectory();
        return directory + "/" + database;
    }

    private DatabaseManager(Context context)
    {
        this.context = context;
    }

    /**
     * Later calls with the same context keep the instance; another context (a new Application,
     * as each Robolectric test has) gets a new one.
     */
    public static void init(Context context) {
        if (DatabaseManager.instance==null || DatabaseManager.instance.context!=context) DatabaseManager.instance = new DatabaseManager(context);
    }
    public static DatabaseManager getInstance() { return DatabaseManager.instance; }

    /**
     * The source is the file in facesDir, else the asset of that name (the built-in test bank).
     * Returns false when neither exists or any read or write throws; true only after both streams
     * close without error.
     */
    private boolean copyFile(String fileName, String dbPath) {
        AppLog.debug("Copy " + fileName + " to " + dbPath);

        InputStream is = null;
        OutputStream os = null;
        try {
            String path = StoragePaths.facesDir + "/" + fileName;
            File sqlFile = new File(path);
            is = sqlFile.exists() ? new FileInputStream(sqlFile) : context.getAssets().open(fileName);
            os = new FileOutputStream(dbPath);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop. Each pass writes only
            // the bytes actually read, not the whole 1024-byte buffer.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            is.close();
            os.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception; it closes whichever streams were opened.
        try {
            if (is != null) is.close();
            if (os != null) os.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    public boolean prepareDatabase(String database)
    {
        if (this.context==null) return false;

        AppLog.debug(String.format("judge database %s exist", database));
        String directory = this.getDatabasesDirectory();
        String outFileName = this.getDatabasePath(database);
        File outFile = new File(outFileName);

        // The preferences file is named by Class.toString, which is "class
        // app.database.DatabaseManager", and holds one boolean key per database name.
        SharedPreferences sp = this.context.getSharedPreferences(DatabaseManager.class.toString(), Context.MODE_PRIVATE);
        // Both checks are needed. The flag alone would skip the copy after the file was deleted,
        // and the file alone could be a partial copy left by a failed run, since the flag is set
        // only on success.
        if (sp.getBoolean(database, false) && outFile.exists())
        {
            //database 已存在，并且之前已经copy过
            return true;
        }

        File fd = new File(directory);
        boolean ret = true;
        if(!fd.exists()) {
            ret = fd.mkdirs();
        }

        if(!ret) {
            AppLog.debug("Create \"" + directory + "\" fail!");
            return false;
        }

        boolean r = this.copyFile(database, outFileName);
        if (r) {
            // commit writes synchronously, so the flag is stored before true is returned.
            sp.edit().putBoolean(database, true).commit();
        } else {
            AppLog.debug(String.format("Copy %s to %s fail!", database, outFileName));
        }
        return r;
    }
}

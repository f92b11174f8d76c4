/*
 * Robolectric tests for the app's local SQLite helper at schema version 11. One checks that a
 * fresh database gets the expected tables; the other checks that a database marked as version 10
 * without searchDbs gets that table back on upgrade. tables reads sqlite_master without SQLite's
 * and Android's bookkeeping tables, so the sorted list can be compared as one string.
 */
package com.taltetro.angui.localdal.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySqlHelperTest {

    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        // Order By name uses SQLite's binary collation, so capitalised names sort before
        // lower-case ones; that is why check_detail follows Schedule in the expected list.
        Cursor c = db.rawQuery("Select name From sqlite_master Where type='table'"
                + " And name Not In ('android_metadata','sqlite_sequence') Order By name", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    @Test
    public void createsItsThirteenTables() {
        // Each test uses its own database file, so the two tests share no state.
        MySqlHelper helper = new MySqlHelper(RuntimeEnvironment.getApplication(), "tables.db", 11);
        assertEquals("[BookMsg, Collect, Note, Recommand, Schedule, check_detail, comment, loadedDbs, localDbs,"
                + " news_comment_like, news_like, searchDbs, user_collects]", tables(helper.getWritableDatabase()).toString());
        helper.close();
    }

    @Test
    public void upgradeFromVersion10AddsTheUnionSearchTable() {
        Context context = RuntimeEnvironment.getApplication();
        MySqlHelper helper = new MySqlHelper(context, "upgrade.db", 11);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Fakes a version-10 database by dropping searchDbs and lowering the stored version.
        // Closing it means the next open sees 10 < 11 and runs the helper's upgrade.
        db.execSQL("Drop Table searchDbs");
        db.setVersion(10);
        helper.close();

        helper = new MySqlHelper(context, "upgrade.db", 11);
        db = helper.getWritableDatabase();
        assertTrue(tables(db).contains("searchDbs"));
        // The upgrade stamps the database with the helper's version, 11.
        assertEquals(11, db.getVersion());
        helper.close();
    }
}

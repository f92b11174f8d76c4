/*
 * Robolectric tests of BaseSqlite through Scores, a subclass that only supplies its table name,
 * the SQL to drop and create the table, and its column names. Rows come back from query as lists
 * of strings in column order. The first test seeds rows straight into the database file, then
 * checks that update and delete touch only the rows their selections match; the second shows that
 * a selection on a missing column returns no rows.
 */
package com.taltetro.mystudiolib.httpbase;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseSqliteTest {

    static class Scores extends BaseSqlite {
        Scores(Context context) {
            super(context, "sqlite_test.db", 1);
        }

        @Override
        protected String getTableName() {
            return "scores";
        }

        @Override
        protected String getDropTableSql() {
            return "DROP TABLE IF EXISTS scores";
        }

        @Override
        protected String getCreateTableSql() {
            return "CREATE TABLE scores (name TEXT, score TEXT)";
        }

        @Override
        protected String[] getColumnNames() {
            return new String[]{"name", "score"};
        }
    }

    @Test
    public void updateAndDeleteChangeOnlyTheSelectedRows() {
        Context context = RuntimeEnvironment.getApplication();
        Scores scores = new Scores(context);
        // BaseSqlite writes no new rows: the first query makes the table, the rows go in directly
        assertEquals(0, scores.query(null, null).size());
        // Opens the same file Scores was constructed with, by that database name.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("sqlite_test.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO scores VALUES ('ann', '10'), ('bob', '20'), ('cid', '30')");
        db.close();

        ContentValues values = new ContentValues();
        values.put("score", "25");
        scores.update(values, "name = ?", new String[]{"bob"});
        scores.delete("name = ?", new String[]{"ann"});

        // Both columns are TEXT, so score > '0' compares strings; '25' and '30' both sort after
        // '0'.
        ArrayList<ArrayList<String>> rows = scores.query("score > ?", new String[]{"0"});
        assertEquals(Arrays.asList(Arrays.asList("bob", "25"), Arrays.asList("cid", "30")), rows);
    }

    @Test
    public void aFirstQueryOnAWrongColumnGivesNoRows() {
        Scores scores = new Scores(RuntimeEnvironment.getApplication());
        // grade is not a column of scores, yet the call gives an empty list rather than throwing.
        assertEquals(0, scores.query("grade > ?", new String[]{"0"}).size());
    }
}

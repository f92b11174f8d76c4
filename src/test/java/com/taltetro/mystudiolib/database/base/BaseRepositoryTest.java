/*
 * Robolectric tests of BaseRepository through a minimal subclass: NotesHelper supplies a one-table
 * schema and NotesRepository maps each row to its text column. The tests check that rows written
 * in a committed transaction come back in id order, that deleteWhere removes only the matching
 * row, and that a transaction ended without being marked successful leaves the table empty.
 */
package com.taltetro.mystudiolib.database.base;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseRepositoryTest {

    static class NotesHelper extends SQLiteHelper {
        NotesHelper(Context context) {
            super(context, "repo_test.db", 1);
        }

        @Override
        protected void createTables(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY, text TEXT)");
        }

        /**
         * Left empty because the helper only ever has version 1.
         */
        @Override
        protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    static class NotesRepository extends BaseRepository {
        NotesRepository(Context context) {
            super(context, new NotesHelper(context));
        }

        void insert(String text) {
            ContentValues values = new ContentValues();
            values.put("text", text);
            // Writes through the repository's own database, so the insert joins any transaction
            // the repository has begun.
            getDatabase().insert("notes", null, values);
        }

        @Override
        protected Object mapCursor(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndexOrThrow("text"));
        }
    }

    private NotesRepository repository;

    @Before
    public void setUp() {
        repository = new NotesRepository(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Closes the database the repository opened so no test ends with an open handle.
        repository.getDatabase().close();
    }

    @Test
    public void committedRowsAreReadBackAndDeleteWhereKeepsTheOthers() {
        repository.beginTransaction();
        repository.insert("first");
        repository.insert("second");
        repository.insert("third");
        repository.setTransactionSuccessful();
        repository.endTransaction();

        // The condition is given as a fragment that starts with AND, not as a full WHERE clause.
        repository.deleteWhere("notes", " AND text = 'second'");

        List<?> texts = repository.queryList("SELECT text FROM notes ORDER BY id");
        assertEquals(Arrays.asList("first", "third"), texts);
    }

    @Test
    public void transactionEndedWithoutSuccessStoresNothing() {
        repository.beginTransaction();
        repository.insert("lost");
        // Ended without setTransactionSuccessful, so SQLite rolls the insert back.
        repository.endTransaction();

        assertEquals(0, repository.queryList("SELECT text FROM notes").size());
    }
}

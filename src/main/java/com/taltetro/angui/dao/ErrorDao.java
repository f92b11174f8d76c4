/*
 * Stores and lists the error records of one major in a single table of the database that
 * DatabaseHelper holds; subclasses only pick the table name. Each record keeps a type and a
 * question number. DatabaseHelper.open must have run before any call.
 */
package com.taltetro.angui.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltetro.angui.db.DatabaseHelper;
import com.taltetro.angui.model.ErrorModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The error list of one major in the legacy database that DatabaseHelper has opened.
 */
public abstract class ErrorDao {
    private final String table;

    protected ErrorDao(String table) {
        this.table = table;
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance().getDatabase();
    }

    // Stores the entry and gives it the id of its row.
    public void insert(ErrorModel model) {
        ContentValues values = new ContentValues();
        values.put("type", model.getType());
        values.put("number", model.getNumber());
        // insert returns the new row id, or -1 when the row could not be written. That value
        // becomes the model's id, which delete later uses to find the row.
        model.setId((int) getDatabase().insert(table, null, values));
    }

    public void delete(int id) {
        getDatabase().delete(table, "id = ?", new String[]{String.valueOf(id)});
    }

    public List<ErrorModel> queryAll() {
        List<ErrorModel> models = new ArrayList<ErrorModel>();
        // Ordering by id lists records in the order they were inserted.
        Cursor cursor = getDatabase().rawQuery("SELECT id, type, number FROM " + table + " ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                ErrorModel model = new ErrorModel();
                model.setId(cursor.getInt(0));
                model.setType(cursor.getInt(1));
                model.setNumber(cursor.getInt(2));
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }
}

/*
 * Applies the question mapping plus a dbId column to the questions table that SearchDbHelper
 * creates. hasMatch hands the table name and a condition to the inherited exists check.
 */
package com.taltetro.angui.db;

import android.content.ContentValues;
import android.content.Context;

import com.taltetro.angui.model.tiku.SearchModel;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 搜索题目表操作
 */
public class SearchDao extends BaseDao {


    public SearchDao(Context context, SQLiteOpenHelper dbOpenHelper) {
        super(context, dbOpenHelper);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        SearchModel question = new SearchModel();
        question.setId(cursor.getInt(cursor.getColumnIndex("id")));
        // dbId has its own column, which SearchDbHelper declares NOT NULL, so every inserted model
        // must carry it.
        question.setDbId(cursor.getInt(cursor.getColumnIndex("dbId")));
        question.setClassify(cursor.getInt(cursor.getColumnIndex("classify")));
        question.setQuestion(cursor.getString(cursor.getColumnIndex("name")));
        question.setOptionA(cursor.getString(cursor.getColumnIndex("sela")));
        question.setOptionB(cursor.getString(cursor.getColumnIndex("selb")));
        question.setOptionC(cursor.getString(cursor.getColumnIndex("selc")));
        question.setOptionD(cursor.getString(cursor.getColumnIndex("seld")));
        question.setOptionE(cursor.getString(cursor.getColumnIndex("sele")));
        question.setOptionF(cursor.getString(cursor.getColumnIndex("self")));
        question.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
        question.setPictures(cursor.getString(cursor.getColumnIndex("pics")));
        question.setExplain(cursor.getString(cursor.getColumnIndex("origin")));

        question.setPinyinFirst(cursor.getString(cursor.getColumnIndex("pinyin")));
        return question;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return super.getDatabase();
    }

    public ContentValues toContentValues(SearchModel q) {
        ContentValues values = new ContentValues();
        // dbId is written but id is not, so each search row keeps its model's dbId while id comes
        // from AUTOINCREMENT.
        values.put("dbId", q.getDbId());
        values.put("classify", q.getClassify());
        values.put("name", q.getQuestion());
        values.put("sela", q.getOptionA());
        values.put("selb", q.getOptionB());
        values.put("selc", q.getOptionC());
        values.put("seld", q.getOptionD());
        values.put("sele", q.getOptionE());
        values.put("self", q.getOptionF());

        values.put("answer", q.getAnswer());
        values.put("origin", q.getExplain());
        values.put("pics", q.getPictures());
        values.put("pinyin", q.getPinyinFirst());
        return values;
    }

    public boolean hasMatch(String options) {
        // Passes the questions table name and the raw condition to the inherited exists.
        return exists(getTableInfo()[0], options);
    }

    public List<SearchModel> querySearch(String options) {
        StringBuilder sb = new StringBuilder();
        if (null == options) {
            sb.append("Select * From ");
            sb.append("questions");
        } else {
            sb.append("Select * From ");
            sb.append("questions");
            // options follows 1=1 directly and needs a leading connector, for example "and
            // classify=1"; null returns all rows.
            sb.append(" Where 1=1 ");
            sb.append(options);
        }
        return queryList(sb.toString());
    }

    protected String[] getTableInfo() {
        return new String[]{"questions", "id"};
    }

    /**
     * 插入一道题目
     */
    public boolean insertModel(SearchModel q) {
        ContentValues values = toContentValues(q);
        // The new row id, or -1 on failure, overwrites the model's id.
        long row = getDatabase().insert(getTableInfo()[0], null, values);
        q.setId((int)row);
        return row > 0;
    }

    /**
     * Inserts the list in one transaction without deleting existing rows.
     */
    public void replaceAll(List<SearchModel> list) {
        beginTransaction();
        for (SearchModel q : list) {
            insertModel(q);
        }
        setTransactionSuccessful();
        endTransaction();
    }

}

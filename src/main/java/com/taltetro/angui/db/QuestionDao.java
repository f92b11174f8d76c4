/*
 * Reads and writes the questions table of the question bank as GeneralModel objects, using the
 * BaseDao database and transaction helpers. Queries take an optional SQL suffix, and single rows
 * are inserted or updated through toContentValues. countQuestions reads the row count with a raw
 * query, and replaceAll inserts a list inside one transaction.
 */
package com.taltetro.angui.db;

import android.content.ContentValues;
import android.content.Context;

import com.taltetro.angui.model.tiku.GeneralModel;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 题目表操作
 */
public class QuestionDao extends BaseDao {


    public QuestionDao(Context context, SQLiteOpenHelper dbOpenHelper) {
        super(context, dbOpenHelper);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        GeneralModel question = new GeneralModel();
        // id is looked up with getColumnIndexOrThrow, so a result set without an id column fails
        // here; the other columns use getColumnIndex. name maps to question, sela through self to
        // options A to F, origin to explain and pinyin to pinyinFirst.
        question.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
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

    public ContentValues toContentValues(GeneralModel q) {
        ContentValues values = new ContentValues();
        // id is left out, so inserts get an AUTOINCREMENT id and updates never change a row's id.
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

    public List<GeneralModel> queryQuestions(String options) {
        StringBuilder sb = new StringBuilder();
        if (null == options) {
            sb.append("Select * From ");
            sb.append("questions");
        } else {
            sb.append("Select * From ");
            sb.append("questions");
            // options is appended after 1=1 and must start with a connector, such as "and
            // classify=2"; null selects all rows.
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
    public boolean insertModel(GeneralModel q) {
        ContentValues values = toContentValues(q);
        // The returned row id, or -1 on failure, is written back into the model's id.
        long row = getDatabase().insert(getTableInfo()[0], null, values);
        q.setId((int)row);
        return row > 0;
    }

    /**
     * 更新题目
     */
    public boolean updateModel(String whereClause, GeneralModel q) {
        ContentValues values = toContentValues(q);
        // whereClause is used as complete SQL with no bound arguments, for example "id=5". The
        // method returns true when at least one row changed.
        return getDatabase().update(getTableInfo()[0], values, whereClause, null) > 0;
    }

    public int countQuestions() {
        android.database.Cursor cursor = getDatabase().rawQuery("select count(*) from questions", null);
        if (null == cursor) {
            return 0;
        }

        int count = 0;
        // The count query yields one row, and its value is read by the column label "count(*)".
        // Any read error is printed and leaves count at 0.
        if (1 == cursor.getCount()) {
            if (cursor.moveToNext()) {
                try {
                    count = cursor.getInt(cursor.getColumnIndexOrThrow("count(*)"));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Only inserts: existing rows are not removed before the list is added in one transaction.
     */
    public void replaceAll(List<GeneralModel> list) {
        beginTransaction();
        for (GeneralModel q : list) {
            insertModel(q);
        }
        setTransactionSuccessful();
        endTransaction();
    }

}

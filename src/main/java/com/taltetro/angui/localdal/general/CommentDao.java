/*
 * Maps Comment objects to and from the comment table on top of BaseRepository. mapCursor copies
 * each column of the current cursor row into a new Comment, and toContentValues copies the fields
 * back under the same column names. insertComment and updateComment write those values to the
 * table named in getTableInfo. Both conversions list the same columns, so a new field needs an
 * entry in each.
 */
package com.taltetro.angui.localdal.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltetro.angui.model.net.Comment;
import com.taltetro.mystudiolib.database.base.BaseRepository;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

public class CommentDao extends BaseRepository {
    public CommentDao(Context ctx, SQLiteHelper sqlHelper) {
        super(ctx, sqlHelper);
    }

    @Override
    protected Object mapCursor(Cursor cs) {
        Comment entity = new Comment();
        // NULL integer columns read as 0 through getInt, so a missing parent_id or tc_id cannot be
        // told apart from 0.
        entity.setId(cs.getInt(cs.getColumnIndex("id")));
        entity.setCid(cs.getInt(cs.getColumnIndex("cid")));
        entity.setTag(cs.getInt(cs.getColumnIndex("tag")));
        entity.setArticleId(cs.getInt(cs.getColumnIndex("article_id")));
        entity.setUserId(cs.getInt(cs.getColumnIndex("user_id")));
        entity.setUserName(cs.getString(cs.getColumnIndex("user_name")));
        entity.setUserPortrait(cs.getString(cs.getColumnIndex("user_portrait")));
        entity.setParentId(cs.getInt(cs.getColumnIndex("parent_id")));
        entity.setContent(cs.getString(cs.getColumnIndex("content")));
        entity.setTuId(cs.getInt(cs.getColumnIndex("tu_id")));
        entity.setTuName(cs.getString(cs.getColumnIndex("tu_name")));
        entity.setTcId(cs.getInt(cs.getColumnIndex("tc_id")));
        entity.setTcContent(cs.getString(cs.getColumnIndex("tc_content")));
        entity.setSonNum(cs.getInt(cs.getColumnIndex("son_num")));
        entity.setThumbNum(cs.getInt(cs.getColumnIndex("thumb_num")));
        entity.setAuthorId(cs.getInt(cs.getColumnIndex("author_id")));
        entity.setArticleTitle(cs.getString(cs.getColumnIndex("article_title")));
        entity.setType(cs.getInt(cs.getColumnIndex("type")));
        entity.setIsRead(cs.getInt(cs.getColumnIndex("is_read")));
        entity.setDate(cs.getString(cs.getColumnIndex("date")));
        return entity;
    }

    public ContentValues toContentValues(Comment obj) {
        ContentValues values = new ContentValues();
        // A zero id is treated as unsaved and left out, which lets SQLite choose the key on
        // insert.
        if (obj.getId() != 0)
            values.put("id", obj.getId());
        values.put("cid", obj.getCid());
        values.put("tag", obj.getTag());
        values.put("article_id", obj.getArticleId());
        values.put("user_id", obj.getUserId());
        values.put("user_name", obj.getUserName());
        values.put("user_portrait", obj.getUserPortrait());
        values.put("parent_id", obj.getParentId());
        values.put("content", obj.getContent());
        values.put("tu_id", obj.getTuId());
        values.put("tu_name", obj.getTuName());
        values.put("tc_id", obj.getTcId());
        values.put("tc_content", obj.getTcContent());
        values.put("son_num", obj.getSonNum());
        values.put("thumb_num", obj.getThumbNum());
        values.put("author_id", obj.getAuthorId());
        values.put("article_title", obj.getArticleTitle());
        values.put("type", obj.getType());
        values.put("is_read", obj.getIsRead());
        values.put("date", obj.getDate());
        return values;
    }

    public List<Comment> queryList(String wherelSQL) {
        // Filters are appended after "Where 1=1 ", so they begin with AND; for example "AND
        // article_id=7" selects one article's comments. Null returns the whole table.
        String sql = ((wherelSQL == null) ? "Select * From comment" : "Select * From comment Where 1=1 " + wherelSQL);
        return super.queryList(sql);
    }

    protected String[] getTableInfo() {
        return new String[]{"comment", "id"};
    }

    public boolean insertComment(Comment comment) {
        ContentValues newValues = toContentValues(comment);
        long index = getDatabase().insert(getTableInfo()[0], null, newValues);
        // The row id from insert is narrowed to int and stored on the comment; -1 marks a failed
        // insert and yields false.
        comment.setId((int) index);
        return index > 0;
    }

    public boolean updateComment(String where, Comment comment) {
        ContentValues newValues = toContentValues(comment);
        // where is used as given, with no "1=1" prefix, so it needs a bare condition like "id=7";
        // null updates every row, and the result is true when any row changed.
        return getDatabase().update(getTableInfo()[0], newValues, where, null) > 0;
    }
}

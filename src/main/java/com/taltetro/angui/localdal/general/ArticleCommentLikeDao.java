/*
 * Reads and writes like records in the news_comment_like table: mapCursor turns a row into an
 * ArticleCommentLike, toContentValues does the reverse, and insertLike, queryList and deleteWhere
 * run against the table named by getTableInfo.
 */
package com.taltetro.angui.localdal.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltetro.angui.model.net.ArticleCommentLike;
import com.taltetro.mystudiolib.database.base.BaseRepository;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

public class ArticleCommentLikeDao extends BaseRepository {
    public ArticleCommentLikeDao(Context ctx, SQLiteHelper sqlHelper) {
        super(ctx, sqlHelper);
    }

    @Override
    protected Object mapCursor(Cursor cs) {
        ArticleCommentLike entity = new ArticleCommentLike();
        entity.setId(cs.getInt(cs.getColumnIndex("id")));
        entity.setType(cs.getInt(cs.getColumnIndex("type")));
        entity.setArticleType(cs.getInt(cs.getColumnIndex("article_type")));
        entity.setArticleId(cs.getInt(cs.getColumnIndex("article_id")));
        entity.setCommentId(cs.getInt(cs.getColumnIndex("comment_id")));
        entity.setDate(cs.getString(cs.getColumnIndex("date")));
        return entity;
    }

    public ContentValues toContentValues(ArticleCommentLike obj) {
        ContentValues values = new ContentValues();
        // An id of 0 means the like has not been stored yet, so the id is left out and SQLite
        // assigns the key on insert.
        if (obj.getId() != 0)
            values.put("id", obj.getId());
        values.put("type", obj.getType());
        values.put("article_type", obj.getArticleType());
        values.put("article_id", obj.getArticleId());
        values.put("comment_id", obj.getCommentId());
        values.put("date", obj.getDate());
        return values;
    }

    public boolean deleteWhere(String where) {
        // Deletes rows matching where in news_comment_like; where follows "1=1", so it starts with AND.
        return deleteWhere(getTableInfo()[0], where);
    }


    public List<ArticleCommentLike> queryList(String wherelSQL) {
        // Null returns every like row; an empty string leaves just "Where 1=1 ", which also
        // matches all rows.
        String sql = ((wherelSQL == null) ? "Select * From news_comment_like" : "Select * From news_comment_like Where 1=1 " + wherelSQL);
        return super.queryList(sql);
    }

    protected String[] getTableInfo() {
        return new String[]{"news_comment_like", "id"};
    }

    public boolean insertLike(ArticleCommentLike like) {
        ContentValues newValues = toContentValues(like);
        long index = getDatabase().insert(getTableInfo()[0], null, newValues);
        // The long row id is narrowed to int for the entity; a failed insert gives -1, so the like
        // keeps id -1 and false is returned.
        like.setId((int) index);
        return index > 0;
    }
}

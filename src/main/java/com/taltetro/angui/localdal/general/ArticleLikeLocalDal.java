package com.taltetro.angui.localdal.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltetro.angui.model.net.ArticleLike;
import com.taltetro.mystudiolib.database.base.BaseRepository;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

public class ArticleLikeLocalDal extends BaseRepository
{
    public ArticleLikeLocalDal(Context context, SQLiteHelper db){
        super(context, db);
    }

    @Override
    protected Object mapCursor(Cursor cursor)
    {
        ArticleLike col = new ArticleLike();
        col.setId(cursor.getInt(cursor.getColumnIndex("id")));
        col.setType(cursor.getInt(cursor.getColumnIndex("type")));
        col.setArticleType(cursor.getInt(cursor.getColumnIndex("article_type")));
        col.setArticleId(cursor.getInt(cursor.getColumnIndex("article_id")));
        col.setDate(cursor.getString(cursor.getColumnIndex("date")));
        return col;
    }

    public ContentValues toContentValues(ArticleLike col)
    {
        ContentValues values = new ContentValues();
        if(col.getId()!=0)
            values.put("id", col.getId());
        values.put("type", col.getType());
        values.put("article_type", col.getArticleType());
        values.put("article_id", col.getArticleId());
        values.put("date", col.getDate());
        return values;
    }

    public boolean deleteById(String id){
        return deleteWhere(getTableInfo()[0], id);
    }

    public List<ArticleLike> queryLikes(String where)
    {
        StringBuilder sb = new StringBuilder();
        if (where == null) {
            sb.append("Select * From ");
            sb.append("news_like");
        } else {
            sb.append("Select * From ");
            sb.append("news_like");
            sb.append(" Where 1=1 ");
            sb.append(where);
        }

        return queryList(sb.toString());
    }

    protected String[] getTableInfo()
    {
        String[] info = new String[2];
        info[0] = "news_like";
        info[1] = "id";
        return info;
    }

    public boolean insertLike(ArticleLike col)
    {
        ContentValues values = toContentValues(col);
        long result = getDatabase().insert(getTableInfo()[0], null, values);
        col.setId((int)result); //set inserted id to object
        return result>0;
    }
}

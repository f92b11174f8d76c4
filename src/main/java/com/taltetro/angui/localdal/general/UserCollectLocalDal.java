/*
 * Stores UserCollect records in the user_collects table through BaseRepository, pairing mapCursor
 * for reading rows with toContentValues for writing them. queryByWhere builds the SELECT passed to
 * the inherited queryList, and saveUserCollect and updateUserCollect both take their table name
 * from getTableInfo. Unlike the text ids of Anguidb, ids here are ints, and 0 stands for unset.
 */
package com.taltetro.angui.localdal.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltetro.angui.model.net.UserCollect;
import com.taltetro.mystudiolib.database.base.BaseRepository;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

public class UserCollectLocalDal extends BaseRepository {

    public UserCollectLocalDal(Context ctx, SQLiteHelper db) {
        super(ctx,db);
    }

    @Override
    protected Object mapCursor(Cursor cursor) {
        UserCollect userCollect =new UserCollect();
        userCollect.setId(cursor.getInt(cursor.getColumnIndex("id")));
        userCollect.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        userCollect.setCollectType(cursor.getInt(cursor.getColumnIndex("collect_type")));
        userCollect.setArticleId(cursor.getInt(cursor.getColumnIndex("article_id")));
        userCollect.setGoodsId(cursor.getInt(cursor.getColumnIndex("goods_id")));
        userCollect.setInterestId(cursor.getInt(cursor.getColumnIndex("interest_id")));
        userCollect.setIsDel(cursor.getInt(cursor.getColumnIndex("is_del")));
        userCollect.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        userCollect.setDate(cursor.getString(cursor.getColumnIndex("date")));

        return userCollect;
    }

    /**
     * The id is added only when it is nonzero. A new UserCollect with the default 0 is therefore
     * inserted without an id column, and an update from such an object leaves the stored id
     * unchanged.
     */
    public ContentValues toContentValues(UserCollect userCollect) {
        ContentValues contentValues = new ContentValues();
        if(userCollect.getId()!=0){
            contentValues.put("id",Integer.valueOf(userCollect.getId()));
        }
        contentValues.put("user_id",userCollect.getUserId());
        contentValues.put("collect_type",userCollect.getCollectType());
        contentValues.put("article_id",userCollect.getArticleId());
        contentValues.put("goods_id",userCollect.getGoodsId());
        contentValues.put("interest_id",userCollect.getInterestId());
        contentValues.put("is_del",userCollect.getIsDel());
        contentValues.put("title",userCollect.getTitle());
        contentValues.put("date",userCollect.getDate());

        return contentValues;
    }

    /**
     * The where text follows Where 1=1, so it needs a leading connector, for example "and
     * user_id=5". A null or empty where selects every row.
     */
    public List<UserCollect> queryByWhere(String where) {
        String sql = "Select * From user_collects";
        if(where!=null)
            sql+=" Where 1=1 "+where;
        return queryList(sql);
    }

    protected String[] getTableInfo() {
        return new String[] { "user_collects", "id" };
    }

    /**
     * The value returned by insert is narrowed with an int cast, which keeps only its low 32 bits,
     * and is stored as the id. Success means that value was positive.
     */
    public boolean saveUserCollect(UserCollect userCollect)
    {
        ContentValues contentValues = toContentValues(userCollect);
        long ret = getDatabase().insert(getTableInfo()[0], null,contentValues);
        userCollect.setId((int) ret);
        return ret > 0;
    }

    /**
     * Here where is a bare clause such as is_del=0, without the Where keyword. Returns true when
     * at least one row changed.
     */
    public boolean updateUserCollect(String where,UserCollect userCollect)
    {
        ContentValues contentValues = toContentValues(userCollect);
        return getDatabase().update(getTableInfo()[0],contentValues,where,null) > 0;
    }
}

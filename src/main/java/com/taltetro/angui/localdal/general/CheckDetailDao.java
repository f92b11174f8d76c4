/*
 * Persists CheckDetail records in the check_detail table through BaseRepository. mapCursor turns
 * each row into an entity, and toContentValues turns each entity into the column values that
 * insertDetail and updateDetail write. Dates are stored as epoch milliseconds in a long column.
 */
package com.taltetro.angui.localdal.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltetro.angui.model.net.CheckDetail;
import com.taltetro.mystudiolib.database.base.BaseRepository;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.Date;
import java.util.List;

public class CheckDetailDao extends BaseRepository {
    public CheckDetailDao(Context ctx, SQLiteHelper sqlHelper) {
        super(ctx, sqlHelper);
    }

    @Override
    protected Object mapCursor(Cursor cs) {
        CheckDetail entity = new CheckDetail();
        entity.setId(cs.getInt(cs.getColumnIndex("id")));
        entity.setUserId(cs.getInt(cs.getColumnIndex("user_id")));
        entity.setType(cs.getInt(cs.getColumnIndex("type")));
        entity.setObjectId(cs.getInt(cs.getColumnIndex("object_id")));
        entity.setObjectType(cs.getInt(cs.getColumnIndex("object_type")));
        entity.setObjectTitle(cs.getString(cs.getColumnIndex("object_title")));
        entity.setOpinion(cs.getString(cs.getColumnIndex("opinion")));
        entity.setResult(cs.getInt(cs.getColumnIndex("result")));
        entity.setAdminName(cs.getString(cs.getColumnIndex("admin_name")));
        entity.setIsRead(cs.getInt(cs.getColumnIndex("is_read")));
        // The date column holds milliseconds since the epoch; a NULL cell reads as 0 and so
        // becomes the epoch itself.
        entity.setDate(new Date(cs.getLong(cs.getColumnIndex("date"))));
        return entity;
    }

    public ContentValues toContentValues(CheckDetail obj) {
        ContentValues values = new ContentValues();
        // An id of 0 is left out so SQLite picks the key on insert; a nonzero id is written, so an
        // update also sets the id column to that value.
        if (obj.getId() != 0)
            values.put("id", obj.getId());
        values.put("user_id", obj.getUserId());
        values.put("type", obj.getType());
        values.put("object_id", obj.getObjectId());
        values.put("object_type", obj.getObjectType());
        values.put("object_title", obj.getObjectTitle());
        values.put("opinion", obj.getOpinion());
        values.put("result", obj.getResult());
        values.put("admin_name", obj.getAdminName());
        values.put("is_read", obj.getIsRead());
        // getDate must not be null here, or getTime throws NullPointerException; a Date 1500 ms
        // after the epoch is stored as 1500.
        values.put("date", obj.getDate().getTime());
        return values;
    }

    public List<CheckDetail> queryList(String wherelSQL) {
        String sql = ((wherelSQL == null) ? "Select * From check_detail" : "Select * From check_detail Where 1=1 " + wherelSQL);
        return super.queryList(sql);
    }

    protected String[] getTableInfo() {
        return new String[]{"check_detail", "id"};
    }

    public boolean insertDetail(CheckDetail detail) {
        ContentValues newValues = toContentValues(detail);
        long index = getDatabase().insert(getTableInfo()[0], null, newValues);
        detail.setId((int) index);
        return index > 0;
    }

    public boolean updateDetail(String where, CheckDetail detail) {
        ContentValues newValues = toContentValues(detail);
        // where is passed without the "1=1" prefix, so it must be a bare condition such as "id=5";
        // a null where updates every row, and true means at least one row changed.
        return getDatabase().update(getTableInfo()[0], newValues, where, null) > 0;
    }
}

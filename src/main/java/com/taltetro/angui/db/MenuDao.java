/*
 * Maps rows of the menus table to Category objects and back, using the inherited BaseDao database
 * and transaction calls. Reads build SQL from an optional condition suffix, writes go through
 * toContentValues, and bulk loads run one insert per item inside a single transaction.
 */
package com.taltetro.angui.db;

import android.content.ContentValues;
import android.content.Context;

import com.taltetro.angui.model.tiku.Category;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 菜单表操作
 */
public class MenuDao extends BaseDao {


    public MenuDao(Context context, SQLiteOpenHelper dbOpenHelper) {
        super(context, dbOpenHelper);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        // Column-to-field mapping: dbtype goes to total, dbversion to done, menuname to name,
        // menuid to type and menuicon to remark. toContentValues writes the same pairs back, so
        // the two methods must change together.
        Category menu = new Category();
        menu.setId(cursor.getInt(cursor.getColumnIndex("id")));
        menu.setTotal(cursor.getInt(cursor.getColumnIndex("dbtype")));
        menu.setDone(cursor.getInt(cursor.getColumnIndex("dbversion")));
        menu.setName(cursor.getString(cursor.getColumnIndex("menuname")));
        menu.setType(cursor.getInt(cursor.getColumnIndex("menuid")));
        menu.setRemark(cursor.getString(cursor.getColumnIndex("menuicon")));
        return menu;
    }


    public ContentValues toContentValues(Category menu) {
        ContentValues values = new ContentValues();
        // The id column is written from the model, so the inserted row takes the model's id rather
        // than a generated one.
        values.put("id", menu.getId());
        values.put("dbtype", menu.getTotal());
        values.put("dbversion", menu.getDone());
        values.put("menuname", menu.getName());
        values.put("menuid", menu.getType());
        values.put("menuicon", menu.getRemark());
        return values;
    }

    public List<Category> queryMenus(String options) {
        StringBuilder sb = new StringBuilder();
        if (null == options) {
            sb.append("Select * From ");
            sb.append("menus");
        } else {
            sb.append("Select * From ");
            sb.append("menus");
            // options is appended raw after 1=1 and must begin with a connector. For example, "and
            // menuid=3" gives "Select * From menus Where 1=1 and menuid=3", and null selects every
            // row.
            sb.append(" Where 1=1 ");
            sb.append(options);
        }
        return queryList(sb.toString());
    }

    protected String[] getTableInfo() {
        return new String[]{"menus", "id"};
    }

    /**
     * 插入一条菜单
     */
    public boolean insertMenu(Category menu) {
        ContentValues values = toContentValues(menu);
        // insert returns the new row id, or -1 when the row cannot be inserted, and that value is
        // copied into the model's id.
        long row = getDatabase().insert(getTableInfo()[0], null, values);
        menu.setId((int) row);
        return row > 0;
    }

    /**
     * Inserts each item in one transaction; nothing is deleted first, so existing rows stay.
     */
    public void replaceAll(List<Category> list) {
        beginTransaction();
        for (Category menu : list) {
            insertMenu(menu);
        }
        setTransactionSuccessful();
        endTransaction();
    }

}

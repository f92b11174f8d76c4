package com.taltetro.angui.localdal.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltetro.angui.model.net.Bookmsg;
import com.taltetro.mystudiolib.database.base.BaseRepository;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

public class BookmsgDao extends BaseRepository {
    public BookmsgDao(Context context, SQLiteHelper db){
        super(context, db);
    }
    @Override
    protected Object mapCursor(Cursor cursor){
        Bookmsg msg = new Bookmsg();
        msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
        msg.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        msg.setConvid(cursor.getString(cursor.getColumnIndex("convid")));
        msg.setType(cursor.getString(cursor.getColumnIndex("type")));
        msg.setFuid(cursor.getString(cursor.getColumnIndex("fuid")));
        msg.setFuname(cursor.getString(cursor.getColumnIndex("funame")));
        msg.setFuportrait(cursor.getString(cursor.getColumnIndex("fuportrait")));
        msg.setTuid(cursor.getString(cursor.getColumnIndex("tuid")));
        msg.setTuname(cursor.getString(cursor.getColumnIndex("tuname")));
        msg.setTuportrait(cursor.getString(cursor.getColumnIndex("tuportrait")));
        msg.setContype(cursor.getString(cursor.getColumnIndex("contype")));
        msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
        msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
        return msg;
    }
    public ContentValues toContentValues(Bookmsg msg){
        ContentValues values = new ContentValues();
        values.put("convid", msg.getConvid());
        values.put("uid", msg.getUid());
        values.put("fuid", msg.getFuid());
        values.put("type", Integer.valueOf(msg.getType()));
        values.put("funame", msg.getFuname());
        values.put("fuportrait", msg.getFuportrait());
        values.put("tuid", msg.getTuid());
        values.put("tuname", msg.getTuname());
        values.put("tuportrait", msg.getTuportrait());
        values.put("contype", msg.getContype());
        values.put("content", msg.getContent());
        values.put("date", msg.getDate());
        return values;
    }

    public List<Bookmsg> queryMsgs(String where){
        StringBuilder sb = new StringBuilder();
        if(where==null) {
            sb.append("Select * From ");
            sb.append(getTableInfo()[0]);
        }
        else{
            sb.append("Select * From ");
            sb.append(getTableInfo()[0]);
            sb.append(" Where 1=1 ");
            sb.append(where);
        }
        return queryList(sb.toString());
    }

    protected String[] getTableInfo(){
        String[] info = new String[2];
        info[0] = "BookMsg";
        info[1] = "id";
        return info;
    }

    public boolean insertMsg(Bookmsg msg){
        ContentValues values = toContentValues(msg);
        long result = getDatabase().insert(getTableInfo()[0], null, values);
        msg.setId((int)result); //set inserted id
        return result>0;
    }

    public boolean updateMsg(String where, Bookmsg msg){
        ContentValues values = toContentValues(msg);
        int rows = getDatabase().update(getTableInfo()[0], values, where, null);
        return rows > 0;
    }
}

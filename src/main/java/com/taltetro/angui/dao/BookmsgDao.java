/*
 * Pages through stored messages of one conversation, newest first, ten rows at a time, and inserts
 * new messages while logging each result.
 */
package com.taltetro.angui.dao;

import android.content.Context;

import com.taltetro.angui.model.net.Bookmsg;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

import app.util.AppLog;

public class BookmsgDao {

    private com.taltetro.angui.localdal.general.BookmsgDao dal;
    /**
     * Rows per page, used as the LIMIT count.
     */
    private int pageSize = 10;

    public BookmsgDao(Context context, SQLiteHelper helper) {
        this.dal = new com.taltetro.angui.localdal.general.BookmsgDao(context, helper);
    }

    /**
     * The pos argument is a row offset, not a page number. A pos of 20 builds "limit 20,10", which
     * returns the 21st to 30th newest messages.
     */
    public List<Bookmsg> queryPage(String cid, int pos) {
        StringBuilder sb = new StringBuilder();
        // quotes in the id are doubled so it stays inside the SQL literal
        sb.append("and ")
                .append("convid='").append(cid == null ? null : cid.replace("'", "''")).append("' ")
                .append("order by date desc ")
                .append("limit ").append(pos).append(",")
                .append(pageSize)

        ;

        AppLog.debug("sql get conv:" + sb.toString());
        return dal.queryMsgs(sb.toString());
    }


    public boolean save(Bookmsg bookmsg) {
        boolean result = dal.insertMsg(bookmsg);
        AppLog.info("insert Msg:" + result);
        return result;
    }


}
